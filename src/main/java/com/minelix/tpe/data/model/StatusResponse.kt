/*
 * Holds a payment status reply whose reason code is turned into a French message for display.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class StatusResponse(
    @SerializedName("status") val status: String?,
    @SerializedName("reason") val reason: String?
) {
    /**
     * Known reason codes map to fixed texts by exact, case-sensitive match, and some codes share
     * one text: REJECTED and CANCELLED both give the cancel message. Any other non-null reason is
     * returned unchanged, and only a null reason gives the generic failure text.
     */
    fun getReadableFailureMessage(): String {
        return when (reason) {
            "TRANSACTION_REFUSED" -> "Transaction refusée par l'opérateur."
            "LOW_BALANCE_OR_PAYEE_LIMIT_REACHED_OR_NOT_ALLOWED" -> "Solde insuffisant pour effectuer cette opération."
            "PAYER_NOT_FOUND" -> "Numéro Mobile Money introuvable."
            "REJECTED" -> "Paiement annulé ou rejeté."
            "TIMEOUT" -> "Délai de validation dépassé."
            "SERVICE_UNAVAILABLE" -> "Service momentanément indisponible."
            "NOT_ENOUGH_BALANCE" -> "Solde insuffisant."
            "CANCELLED" -> "Paiement annulé ou rejeté."
            "EXPIRED" -> "Délai de validation dépassé."
            "INVALID_PHONE_NUMBER" -> "Numéro de téléphone invalide."
            else -> reason ?: "Paiement échoué"
        }
    }
}
