/*
 * Maps one graded result to JSON through Gson, each property bound to the snake_case key in its
 * SerializedName annotation.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Codes stay plain Int values; data holds an untyped, nullable JSON array.
 */
data class GradingItem(
    @SerializedName("grading_item_type")
    var gradingItemType: Int,
    @SerializedName("timestamp")
    var timestamp: String,
    @SerializedName("status")
    var status: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("grade")
    var grade: Int,
    @SerializedName("error_code")
    var errorCode: Int,
    @SerializedName("grade_source")
    var gradeSource: Int,
    @SerializedName("duration")
    var duration: Int,
    @SerializedName("data")
    var data: JsonArray?
    ) : Serializable
