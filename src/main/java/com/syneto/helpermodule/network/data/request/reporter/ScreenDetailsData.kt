/*
 * Carries one screen report's values, with Gson keys in snake_case; the whole class is
 * Java-serializable.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The first five values must be given, though null is allowed; state, orientation and
 * occlusionType default to null, and isSeparating defaults to false.
 */
data class ScreenDetailsData(
    @SerializedName("status") var status: Int?,
    @SerializedName("timestamp") var timestamp: String?,
    @SerializedName("result_source") var result_source: Int?,
    @SerializedName("duration") var duration: Int?,
    @SerializedName("screen_resolution") var screenResolution: String?,
    @SerializedName("state")  var state: String? = null,
    @SerializedName("orientation")  var orientation: String? = null,
    @SerializedName("occlusion_type")  var occlusionType: String? = null,
    @SerializedName("is_separating") var isSeparating: Boolean? = false,
) : Serializable
