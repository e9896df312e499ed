package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

/**
 * Client pour facture.
 */
data class ClientDto(
    @SerializedName("ifu")
    val ifu: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("contact")
    val contact: String? = null,

    @SerializedName("address")
    val address: String? = null
)
