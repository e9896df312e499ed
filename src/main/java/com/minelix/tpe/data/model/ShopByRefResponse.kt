package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

/**
 * Structure :
 * {
 *   "token": "...",
 *   "shopId": "...",
 *   "name": "..."
 * }
 */
data class ShopByRefResponse(
    @SerializedName("token") val token: String,
    @SerializedName("shopId") val shopId: String,
    @SerializedName("name") val name: String? = null
)
