/*
 * Gson model of integer values per key: a to d are non-null Ints, while e, f, aibA and aibB may be
 * null.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class TaxGroupsResponse(
    @SerializedName("a") val a: Int,
    @SerializedName("b") val b: Int,
    @SerializedName("c") val c: Int,
    @SerializedName("d") val d: Int,
    @SerializedName("e") val e: Int?,
    @SerializedName("f") val f: Int?,
    @SerializedName("aibA") val aibA: Int?,
    @SerializedName("aibB") val aibB: Int?
)
