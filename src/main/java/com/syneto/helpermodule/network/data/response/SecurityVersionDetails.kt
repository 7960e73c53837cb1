/*
 * Describes one version entry that Gson reads from snake_case JSON keys such as model_code and
 * sw_version.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so a key missing from the JSON comes through as null.
 */
data class SecurityVersionDetails(
    @SerializedName("model_code") val modelCode: String?,
    @SerializedName("tac") val tac: String?,
    @SerializedName("product_code") val productCode: String?,
    @SerializedName("hw_id") val hwId: String?,
    @SerializedName("sw_version") val swVersion: String?,
    @SerializedName("date") val date: String?,
    @SerializedName("count") val count: Int?
)
