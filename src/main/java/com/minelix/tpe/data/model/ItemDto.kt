/*
 * Describes one invoice line item for JSON. Only name and price are required, prices are whole
 * numbers and quantity may be fractional.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

/**
 * When a caller omits them, quantity defaults to 1.0 and tax group to "A".
 */
data class ItemDto(
    @SerializedName("code") val code: String? = null,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: Int,
    @SerializedName("quantity") val quantity: Double = 1.0,
    @SerializedName("taxGroup") val taxGroup: String = "A",
    @SerializedName("taxSpecific") val taxSpecific: Int? = null,
    @SerializedName("originalPrice") val originalPrice: Int? = null,
    @SerializedName("priceModification") val priceModification: String? = null
)
