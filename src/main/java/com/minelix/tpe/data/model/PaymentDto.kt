/*
 * Pairs a payment type with a whole-number amount for JSON through Gson.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class PaymentDto(
    @SerializedName("name") val name: PaymentTypeEnum,
    @SerializedName("amount") val amount: Int
)
