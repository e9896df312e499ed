/*
 * Turns status strings from the API into four fixed states, each carrying its own name as value.
 */
package com.minelix.tpe.data.model

/**
 * Statuts normalisés des transactions
 */
enum class TransactionStatus(val value: String) {
    PENDING("PENDING"),
    SUCCESSFUL("SUCCESSFUL"),
    FAILED("FAILED"),
    UNKNOWN("UNKNOWN");

    companion object {
        /**
         * Convertir un statut API en TransactionStatus
         */
        fun fromString(status: String?): TransactionStatus {
            // Null, empty or whitespace-only input yields UNKNOWN before any matching.
            if (status.isNullOrBlank()) return UNKNOWN
            
            // Input is uppercased and trimmed, so " completed " maps to SUCCESSFUL and
            // "Processing" to PENDING.
            return when (status.uppercase().trim()) {
                "PENDING", "INITIATED", "PROCESSING", "WAITING" -> PENDING
                "SUCCESS", "SUCCESSFUL", "COMPLETED" -> SUCCESSFUL
                "FAILED", "FAILURE", "CANCELLED", "REJECTED" -> FAILED
                else -> entries.find { it.value.equals(status, ignoreCase = true) } ?: UNKNOWN
            }
        }
    }
}
