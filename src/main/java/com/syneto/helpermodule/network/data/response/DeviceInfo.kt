/*
 * Groups a device's variant, model and device identifier, each parsed by Gson from a nested JSON
 * object and nullable when missing.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class DeviceInfo (
    @SerializedName("variant") val variant: DeviceInfoVariant?,
    @SerializedName("model") val model: ModelInfoResponse?,
    @SerializedName("device") val device: DeviceInfoResponse?,
)
