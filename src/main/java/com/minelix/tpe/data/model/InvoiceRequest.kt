/*
 * Gathers one invoice's lines, client, operator and payments; when no reference is given, it is
 * null.
 */
package com.minelix.tpe.data.model

data class InvoiceRequest (
    val ifu: String,
    val type : String,
    val items: List<InvoiceItem>,
    val client: ClientInfo,
    val operator : OperatorInfo,
    val payment: List<PaymentInfo>,
    val reference: String? = null
)
