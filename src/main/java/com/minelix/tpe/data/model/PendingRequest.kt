/*
 * Gson-mapped pair of the optional date and uid JSON fields.
 */
package com.minelix.tpe.data.model

import com.google.gson.annotations.SerializedName

data class PendingRequest(
    @SerializedName("date") val date: String?,
    @SerializedName("uid") val uid: String?
)
