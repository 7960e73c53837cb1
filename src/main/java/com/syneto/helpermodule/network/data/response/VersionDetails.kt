/*
 * Gson model for a version-info JSON response; every field is nullable, so a key absent from the
 * JSON leaves that field null.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class VersionDetails(
    @SerializedName("manufacturer") val status: String?,
    @SerializedName("model_code") val modelCode: String?,
    @SerializedName("product_code") val productCode: String?,
    @SerializedName("hw_id") val hwId: String?,
    @SerializedName("sw_version") val swVersion: String?,
    @SerializedName("build_info") val buildInfo: String?,
    @SerializedName("date") val date: String?,
    @SerializedName("count") val count: Int?,
)
