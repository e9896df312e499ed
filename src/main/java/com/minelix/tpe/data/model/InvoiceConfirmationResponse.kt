/*
 * Holds the reply to an invoice confirmation: Gson fills each property from the JSON key named in
 * its @SerializedName, and the object can be passed between Android components as a Parcelable.
 */
package com.minelix.tpe.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class InvoiceConfirmationResponse (
    @SerializedName("dateTime")
    val dateTime: String?,

    @SerializedName("qrCode")
    val qrCode: String?,

    @SerializedName("codeMECeFDGI")
    val codeMECeFDGI: String?,

    @SerializedName("counters")
    val counters: String?,

    @SerializedName("nim")
    val nim: String?,

    // Champs optionnels, tous nullables et null par defaut.
    @SerializedName("refundWithAibPayment")
    val refundWithAibPayment: Boolean? = null,

    @SerializedName("status")
    val status: Boolean? = null,

    @SerializedName("uid")
    val uid: String? = null,

    @SerializedName("code")
    val code: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("errorCode")
    val errorCode: String? = null,

    @SerializedName("errorDesc")
    val errorDesc: String? = null,
) : Parcelable
