package com.minelix.tpe.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Article / ligne de facture.
 */
@Parcelize
data class InvoiceArticle(
    @SerializedName("code")
    val code: String? = null,

    @SerializedName("name")
    val name: String,

    @SerializedName("price")
    val price: Double,

    @SerializedName("quantity")
    val quantity: Int,

    /**
     * Groupe de taxation.
     */
    @SerializedName("taxGroup")
    val taxGroup: String,

    /** Taxe spécifique (nullable). */
    @SerializedName("taxSpecific")
    val taxSpecific: Double? = null,

    /** Prix original (nullable). */
    @SerializedName("originalPrice")
    val originalPrice: Double? = null,

    @SerializedName("priceModification")
    val priceModification: String? = null
) : Parcelable
