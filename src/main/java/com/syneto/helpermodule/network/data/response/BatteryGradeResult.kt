/*
 * Holds a battery grade read from JSON: the grade with its accuracy, algorithm, percentage and
 * comment, plus an optional graph and an optional list of issues.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class BatteryGradeResult(
    @SerializedName("grade")
    val grade: Int,
    @SerializedName("grade_accuracy")
    val gradeAccuracy: Int,
    @SerializedName("grade_algorithm")
    val gradeAlgorithm: Int,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("grade_percentage")
    val gradePercentage: Int,
    @SerializedName("graph")
    val graph: GraphData?,
    @SerializedName("issues")
    val issues: List<GradeIssue>?
)
