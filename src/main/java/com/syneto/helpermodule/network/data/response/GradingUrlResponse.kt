/*
 * Holds a status code and a URL, both null if absent.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class GradingUrlResponse(
    @SerializedName("status") val status: Int?,
    @SerializedName("url") val url: String?
)
