/*
 * Gson model of a shop record; every field is nullable, and the JSON key public_id fills publicId.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class ShopData(
    @SerializedName("name") val name: String?,
    @SerializedName("reference") val reference: String?,
    @SerializedName("public_id") val publicId: String?,
    @SerializedName("systemCardPay") val systemCardPay: String?
)
