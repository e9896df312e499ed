/*
 * Pairs an invoice type code with its description, read from JSON by Gson.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class InvoiceType(
    @SerializedName("type") val type: String,
    @SerializedName("description") val description: String
)
