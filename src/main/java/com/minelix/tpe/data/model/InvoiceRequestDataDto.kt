package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

/**
 * Corps de la requête de création de facture (POST api/invoice), tel que construit par
 * InvoiceRequestBuilder.
 *
 * Les noms JSON sont ceux de l'e-MECeF.
 */
data class InvoiceRequestDataDto(
    @SerializedName("ifu") val ifu: String,
    @SerializedName("type") val type: String,
    @SerializedName("items") val items: List<ItemDto>,
    @SerializedName("client") val client: ClientDto,
    @SerializedName("operator") val operator: OperatorDto,
    @SerializedName("payment") val payment: List<PaymentDto>
)
