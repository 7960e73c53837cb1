/*
 * Describes one device for a security-update query by hardware id, product code, software version
 * and a nullable update timestamp.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class SecurityUpdateDevice(
    @SerializedName("security_update_ts")
    val securityUpdateTs: String?,
    @SerializedName("hw_id")
    val hwId: String,
    @SerializedName("product_code")
    val productCode: String,
    @SerializedName("sw_version")
    val swVersion: String
)
