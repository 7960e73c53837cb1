/*
 * Carries a device grading reply parsed by Gson; results and image_data stay raw JSON arrays for
 * callers to read.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class GradeForDeviceResponse(
    @SerializedName("status") val status: Int?,
    @SerializedName("results") val results: JsonArray,
    @SerializedName("image_grade") val imageGrade: Int,
    @SerializedName("image_data") val imageData: JsonArray
)
