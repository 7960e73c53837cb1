/*
 * Identifies a target device for a request, and Gson writes deviceId under the key device_id.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class TargetDevice(
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("tid") val tid: String?,
    @SerializedName("fid") val fid: String?,
)
