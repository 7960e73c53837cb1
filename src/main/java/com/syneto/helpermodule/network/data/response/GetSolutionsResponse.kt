/*
 * Holds one solution record that Gson parses from JSON, binding each property to its snake_case
 * key.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so any key absent from the JSON yields null and callers must check
 * it.
 */
data class GetSolutionsResponse(
    @SerializedName("issue_id") val issueId: Int?,
    @SerializedName("description") val description: String?,
    @SerializedName("solution") val solution: String?,
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("platform") val platform: String?,
    @SerializedName("app_id") val appId: String?,
    @SerializedName("test_case_id") val testCaseId: Int?,
    @SerializedName("http_link") val httpLink: String?,
    @SerializedName("creator_id") val creatorId: Int?,
    @SerializedName("localization") val localization: String?,
    @SerializedName("created_at") val createdAt: String?
)
