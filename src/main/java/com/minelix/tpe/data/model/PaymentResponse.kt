package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

// ========== MODÈLES API ==========

/**
 * Réponse de l'API : status, reference, message
 */
data class PaymentResponse(
    @SerializedName("status") val status: String,
    @SerializedName("reference") val reference: String?,
    @SerializedName("message") val message: String?
)
