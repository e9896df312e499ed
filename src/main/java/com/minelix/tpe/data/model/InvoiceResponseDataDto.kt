package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

/**
 * Réponse de la création de facture (POST api/invoice).
 *
 * Tous les champs sont nullables : Gson laisse à null les clés absentes. `uid` identifie la
 * facture en attente (à confirmer ou annuler) et `total` est le montant calculé par le serveur.
 */
data class InvoiceResponseDataDto(
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("total") val total: Double? = null
)
