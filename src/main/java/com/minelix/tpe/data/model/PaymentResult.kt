/*
 * Models a payment outcome as four sealed variants, so a when over them can be exhaustive.
 */
package com.minelix.tpe.data.model

// ========== RÉSULTAT DU PAIEMENT ==========

sealed class PaymentResult {
    data class Success(
        val reference: String,
        val amount: Int,
        val phone: String
    ) : PaymentResult()

    /**
     * Reference may be null here, unlike Success and Pending.
     */
    data class Failed(
        val reference: String?,
        val message: String
    ) : PaymentResult()

    /**
     * Also records the Network used.
     */
    data class Pending(
        val reference: String,
        val amount: Int,
        val phone: String,
        val network: Network
    ) : PaymentResult()

    data class Error(
        val message: String
    ) : PaymentResult()
}
