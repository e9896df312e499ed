package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

/**
 * Requête de paiement
 */
data class PaymentRequest(
    @SerializedName("amount") val amount: Int,
    @SerializedName("phoneNumber") val phoneNumber: String,
    @SerializedName("reseau") val reseau: String,
    @SerializedName("country") val country: String,
    @SerializedName("currency") val currency: String = "XOF",
    @SerializedName("shop") val shop: String,
    @SerializedName("payment_interface") val paymentInterface: String = "TPE",
    @SerializedName("merchant_domain") val merchantDomain: String = "https://terminal.example",
    @SerializedName("merchant_ip") val merchantIp: String = "0.0.0.0",
    @SerializedName("otp") val otp: String = "",
    @SerializedName("email") val email: String? = null
)
