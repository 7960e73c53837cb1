/*
 * Request body for a report, written by Gson with each property under its snake_case
 * @SerializedName key.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class ReportRequest(
    @SerializedName("data")
    val data: ReportData?,
    @SerializedName("time_stamp")
    val timeStamp: String?,
    @SerializedName("env")
    val env: String?,
    @SerializedName("send_mail")
    val sendMail: Boolean,
    @SerializedName("report_type")
    val reportType: String?
)
