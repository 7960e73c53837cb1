/*
 * Holds request data describing a system, which Gson maps to JSON through the key in each
 * @SerializedName annotation.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * All seven properties are nullable and have no defaults.
 */
data class SystemData(
    @SerializedName("os") val os: String?,
    @SerializedName("tid") val tid: String?,
    @SerializedName("fid") val fid: String?,
    @SerializedName("osName") val osName: String?,
    @SerializedName("osVersion") val osVersion: String?,
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("systemId") val systemId: String?
)
