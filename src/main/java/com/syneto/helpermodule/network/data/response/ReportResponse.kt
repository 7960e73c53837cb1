/*
 * Pairs a nullable status with non-null reportId and link strings from report_id and link.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class ReportResponse(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("report_id")
    val reportId: String,
    @SerializedName("link")
    val link: String
)
