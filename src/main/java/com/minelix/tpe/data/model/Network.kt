/*
 * Lists the Mobile Money operators by country. Each operator carries a label for display, a code
 * for the API, a logo resource name and whether its payments need polling. The companion object
 * finds operators by country, label or API code. Only the three MOOV entries turn polling off.
 */
package com.minelix.tpe.data.model

// ════════════════════════════════════════════════════════════
// ENUM NETWORK - Réseaux opérateurs Mobile Money
// ════════════════════════════════════════════════════════════
enum class Network(
    val displayName: String,
    val apiCode: String,
    val country: Country,
    val requiresPolling: Boolean,
    val logoResName: String
) {
    // 🇧🇯 Bénin
    MTN_BJ(
        displayName = "MTN",
        apiCode = "MTN",
        country = Country.BENIN,
        requiresPolling = true,
        logoResName = "logo_mtn"
    ),
    /**
     * The MOOV entries in all three countries share this label and the logo_moov resource, so
     * neither tells them apart.
     */
    MOOV_BJ(
        displayName = "MOOV",
        apiCode = "MOOV",
        country = Country.BENIN,
        requiresPolling = false,
        logoResName = "logo_moov"
    ),
    /**
     * An API code may contain a space, as in "CELTIIS BJ", and lookups compare it exactly.
     */
    CELTIIS_BJ(
        displayName = "Celtiis",
        apiCode = "CELTIIS BJ",
        country = Country.BENIN,
        requiresPolling = true,
        logoResName = "logo_celtiis"
    ),
    
    // 🇹🇬 Togo
    TOGOCOM_TG(
        displayName = "TOGOCOM",
        apiCode = "TOGOCOM TG",
        country = Country.TOGO,
        requiresPolling = true,
        logoResName = "logo_togocom"
    ),
    MOOV_TG(
        displayName = "MOOV",
        apiCode = "MOOV TG",
        country = Country.TOGO,
        requiresPolling = false,
        logoResName = "logo_moov"
    ),
    
    // 🇨🇮 Côte d'Ivoire
    MTN_CI(
        displayName = "MTN",
        apiCode = "MTN CI",
        country = Country.COTE_IVOIRE,
        requiresPolling = true,
        logoResName = "logo_mtn"
    ),
    MOOV_CI(
        displayName = "MOOV",
        apiCode = "MOOV CI",
        country = Country.COTE_IVOIRE,
        requiresPolling = false,
        logoResName = "logo_moov"
    ),
    WAVE_CI(
        displayName = "Wave",
        apiCode = "WAVE CI",
        country = Country.COTE_IVOIRE,
        requiresPolling = true,
        logoResName = "logo_wave"
    ),
    ORANGE_CI(
        displayName = "Orange",
        apiCode = "ORANGE CI",
        country = Country.COTE_IVOIRE,
        requiresPolling = true,
        logoResName = "logo_orange"
    ),
    
    // 🇨🇬 Congo
    MTN_CG(
        displayName = "MTN",
        apiCode = "MTN CG",
        country = Country.CONGO_BRAZZAVILLE,
        requiresPolling = true,
        logoResName = "logo_mtn"
    ),
    
    // 🇸🇳 Sénégal
    ORANGE_SN(
        displayName = "Orange",
        apiCode = "ORANGE SN",
        country = Country.SENEGAL,
        requiresPolling = true,
        logoResName = "logo_orange"
    ),
    FREE_SN(
        displayName = "Free",
        apiCode = "FREE SN",
        country = Country.SENEGAL,
        requiresPolling = true,
        logoResName = "logo_free"
    );
    
    companion object {
        /**
         * Returns the constants in declaration order, from Benin to Senegal.
         */
        fun all(): List<Network> = values().toList()
        /**
         * Keeps declaration order, and a country with no operator here gives an empty list.
         */
        fun byCountry(country: Country): List<Network> = values().filter { it.country == country }
        /**
         * Labels repeat across countries, with MTN and MOOV three times each and Orange twice, so
         * find returns the first declared match. For example, "MOOV" always gives MOOV_BJ.
         */
        fun fromDisplayName(displayName: String): Network? = values().find { it.displayName == displayName }
        /**
         * Every API code is distinct, so at most one constant matches. The match is exact and
         * case-sensitive, and an unknown code gives null.
         */
        fun fromApiCode(apiCode: String): Network? = values().find { it.apiCode == apiCode }
    }
}
