/*
 * Describes an email for Gson: sender name and address, recipient, subject and body, all non-null
 * and read-only.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName

data class ReportEmailRequest(

    @SerializedName("from_name")
    val fromName: String,
    @SerializedName("from_email")
    val fromEmail: String,

    @SerializedName("to")
    val to: String,

    @SerializedName("subject")
    val subject: String,

    @SerializedName("body")
    val body: String
)
