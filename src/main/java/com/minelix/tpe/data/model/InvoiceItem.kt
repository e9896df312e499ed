/*
 * Describes one invoice line: its name, unit price, quantity and tax group.
 */
package com.minelix.tpe.data.model

data class InvoiceItem (
    val name: String,
    val price: Double,
    val quantity: Int,
    val taxGroup: String
)
