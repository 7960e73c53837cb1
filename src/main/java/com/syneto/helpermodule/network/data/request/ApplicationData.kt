/*
 * Gson-mapped application details where every field is nullable and the id key is the camelCase
 * applicationId, unlike Application's application_id.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class ApplicationData(
    @SerializedName("applicationId") val applicationId: String?,
    @SerializedName("language") val language: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("version") val version: String?,
    @SerializedName("type") val type:String?
)
