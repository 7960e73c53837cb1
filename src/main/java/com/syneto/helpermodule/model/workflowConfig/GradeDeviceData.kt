/*
 * Carries one grading outcome as Gson maps it. The grading result and the reporting file ids stay
 * raw JSON arrays, alongside a numeric image grade and the graded device.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.network.data.request.Device

/**
 * Every field is nullable, so a response that leaves out a key still parses, with that field set
 * to null.
 */
data class GradeDeviceData(
    @SerializedName("grading_result")
    val gradingResult: JsonArray?,
    @SerializedName("image_grade")
    val imageGrade: Int?,
    @SerializedName("grading_device")
    val gradingDevice: Device?,
    @SerializedName("reporting_file_ids")
    val reportingFileIds: JsonArray?,
)
