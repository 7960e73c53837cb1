/*
 * Gson-serialized report that combines optional system and app log text with required application
 * and system data, plus optional device data.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class ReportData(
    @SerializedName("system_log") val systemLog: String?,
    @SerializedName("log") val log: String?,
    @SerializedName("application") val application: ApplicationData,
    @SerializedName("system") val system: SystemData,
    @SerializedName("device") val device: DeviceData?
)
