/*
 * Identifies a source device by device_id, tid and fid, all nullable strings mapped through Gson.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class SourceDevice(
    @SerializedName("device_id")
    val deviceId: String?,
    @SerializedName("tid")
    val tid: String?,
    @SerializedName("fid")
    val fid: String?,
)
