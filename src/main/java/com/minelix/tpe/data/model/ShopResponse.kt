package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

/**
 * Les données de la boutique sont dans le champ "data" :
 * {"success": true, "data": {"name": "...", "reference": "...", ...}}
 */
data class ShopResponse(
    @SerializedName("success") val success: Boolean?,
    @SerializedName("data") val data: ShopData?
) {
    // Propriétés de compatibilité pour accès direct aux données
    val name: String? get() = data?.name
}
