/*
 * Bundles a status code, an error_details message and a DeviceInfo object from one reply, each
 * nullable.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class RegisterDeviceInfoResponse(
    @SerializedName("status")
    val status: Int?,
    @SerializedName("error_details")
    val errorDetails: String?,
    @SerializedName("device_info")
    val deviceInfo: DeviceInfo?
)
