/*
 * Holds a name paired with a decimal amount as an immutable value.
 */
package com.minelix.tpe.data.model

data class PaymentInfo(
    val name: String,
    val amount: Double
)
