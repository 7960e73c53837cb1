/*
 * Pairs an issue id with its severity, both parsed by Gson.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class GradeIssue(
    @SerializedName("id") val id: Int,
    @SerializedName("severity") val severity: Int
)
