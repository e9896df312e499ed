/*
 * Gson model of a shop status reply: a non-null Boolean status, several nullable strings, and an
 * optional list of EmcfInfo entries.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class ShopStatusResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("version") val version: String?,
    @SerializedName("ifu") val ifu: String?,
    @SerializedName("nim") val nim: String?,
    @SerializedName("tokenValid") val tokenValid: String?,
    @SerializedName("serverDateTime") val serverDateTime: String?,
    @SerializedName("emcfList") val emcfList: List<EmcfInfo>?
)
