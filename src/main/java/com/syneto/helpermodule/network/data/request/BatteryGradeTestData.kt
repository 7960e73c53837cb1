/*
 * Holds the battery test payload: start and end info as JSON objects around an untyped JSON array
 * of battery values.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class BatteryGradeTestData(
    @SerializedName("start_info")
    val startInfo: JsonObject?,
    @SerializedName("battery_values")
    val batteryValues: JsonArray?,
    @SerializedName("end_info")
    val endInfo: JsonObject?
)
