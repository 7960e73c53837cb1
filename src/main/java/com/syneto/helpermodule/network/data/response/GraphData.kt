/*
 * Pairs a value string with its format string, both nullable.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class GraphData(
    @SerializedName("format") val format: String?,
    @SerializedName("value") val value: String?
)
