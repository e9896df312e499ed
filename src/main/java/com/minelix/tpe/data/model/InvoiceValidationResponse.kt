/*
 * Holds the JSON reply to an invoice validation request, read by Gson. Only status is a required
 * flag, the text fields may be null, and pending requests come as a count plus a list.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class InvoiceValidationResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("version") val version: String?,
    @SerializedName("ifu") val ifu: String?,
    @SerializedName("nim") val nim: String?,
    @SerializedName("tokenValid") val tokenValid: String?,
    @SerializedName("serverDateTime") val serverDateTime: String?,
    @SerializedName("pendingRequestsCount") val pendingRequestsCount: Int = 0,
    @SerializedName("pendingRequestsList") val pendingRequestsList: List<PendingRequest> = emptyList()
)
