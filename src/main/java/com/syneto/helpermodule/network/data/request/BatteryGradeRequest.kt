/*
 * Describes the JSON body of a battery grade request, binding each property by @SerializedName to
 * a snake_case key, with options, device and test data nested as typed objects.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Application and license are typed non-null and get a fresh empty JsonObject when a Kotlin caller
 * omits them, unlike the other properties.
 */
data class BatteryGradeRequest(
    @SerializedName("version")
    val version: Double?,
    @SerializedName("timestamp")
    val timestamp: String?,
    @SerializedName("report_uid")
    val reportUid: String?,
    @SerializedName("application")
    val application: JsonObject = JsonObject(),
    @SerializedName("license")
    val license: JsonObject = JsonObject(),
    @SerializedName("options")
    val options: Options?,
    @SerializedName("device")
    val device: Device?,
    @SerializedName("test_data")
    val testData: BatteryGradeTestData?
)
