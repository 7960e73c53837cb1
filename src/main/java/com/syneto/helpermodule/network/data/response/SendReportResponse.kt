/*
 * Maps a report reply with an optional integer status and an error_details string.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class SendReportResponse(
    @SerializedName("status")  val status:Int?,
    @SerializedName("error_details") val errorDetails: String
)
