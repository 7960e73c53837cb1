/*
 * Describes the device nested inside SoftwareUpdateRequest. Gson writes each property under its
 * @SerializedName key, and buildTs is the only field that may be null.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class SoftwareUpdateDevice(
    @SerializedName("build_ts")
    val buildTs: String?,
    @SerializedName("hw_id")
    val hwId: String,
    @SerializedName("product_code")
    val productCode: String,
    @SerializedName("sw_version")
    val swVersion: String,
    @SerializedName("tac")
    val tac: String,
)
