package com.minelix.tpe.ui

import com.minelix.tpe.data.model.Network

/**
 * Data class holding the transaction information
 */
data class TransactionData(
    val amount: Int,
    val phone: String,
    val network: Network,
    val reference: String?
)
