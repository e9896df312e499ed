/*
 * Names an operator in JSON, and its id may be absent, defaulting to null.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class OperatorDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String
)
