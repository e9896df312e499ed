/*
 * Lists supported countries, each with a display name, a code and a currency that defaults to XOF,
 * and looks one up by code.
 */
package com.minelix.tpe.data.model

enum class Country(val displayName: String, val code: String, val currency: String = "XOF") {
    BENIN("Bénin", "229"),
    TOGO("Togo", "228"),
    COTE_IVOIRE("Côte d'Ivoire", "225"),
    CONGO_BRAZZAVILLE("Congo Brazzaville", "242"),
    SENEGAL("Sénégal", "221");

    companion object {
        fun all(): List<Country> = entries.toList()

        /**
         * Exact string match; an unknown code such as "999" returns null.
         */
        fun fromCode(code: String): Country? = entries.find { it.code == code }
    }
}
