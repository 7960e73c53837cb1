/*
 * Wraps an integer status code, declared with a default of -1, and a nullable list of Feature
 * entries.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class GetFeaturesResponse (
    @SerializedName("status") val status: Int = -1,
    @SerializedName("features") val features: List<Feature>?
)
