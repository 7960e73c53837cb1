/*
 * Maps one feature from a server reply: its id and the property details listed under it, either
 * possibly null.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class AppFeature(
    @SerializedName("feature_id")
    val featureId: String?,
    @SerializedName("details")
    val details: List<AppFeatureDetails>?
)
