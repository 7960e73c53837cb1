/*
 * Carries the device identifier that Gson reads from the JSON key device_id.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class DeviceInfoResponse (
    @SerializedName("device_id") val deviceId: String?
)
