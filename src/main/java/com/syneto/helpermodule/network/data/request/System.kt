/*
 * Carries descriptive fields about a system, each a nullable String that Gson maps to its
 * snake_case JSON key.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * None of the thirteen properties has a default value. Every one must therefore be passed to the
 * constructor, even if only as null.
 */
data class System(
    @SerializedName("system_id")
    val systemId: String?,
    @SerializedName("tid")
    val tid: String?,
    @SerializedName("tid_string")
    val tidString: String?,
    @SerializedName("fid")
    val fid: String?,
    @SerializedName("fid_string")
    val fidString: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("os")
    val os: String?,
    @SerializedName("os_name")
    val osName: String?,
    @SerializedName("os_version")
    val osVersion: String?,
    @SerializedName("sw_version")
    val swVersion: String?,
    @SerializedName("manufacturer")
    val manufacturer: String?,
    @SerializedName("model_name")
    val modelName: String?,
    @SerializedName("model_code")
    val modelCode: String?,
)
