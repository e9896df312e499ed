package com.minelix.tpe.data.model

// Modèles spécifiques au TPE
data class PaymentType(
    val type: String,
    val description: String
)
