/*
 * Describes an application by package name, display name, version and language for Gson
 * serialization, using snake_case keys such as package_name and application_id.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class Application(
    @SerializedName("package_name") val packageName: String,
    @SerializedName("name") val name: String,
    @SerializedName("version") val version: String,
    @SerializedName("application_id") val applicationId: String?,
    @SerializedName("type") val type:String?,
    @SerializedName("language") val language: String
)
