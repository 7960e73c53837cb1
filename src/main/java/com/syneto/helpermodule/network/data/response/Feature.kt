/*
 * Pairs an application id with its list of AppFeature entries, both nullable when omitted.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class Feature (
    @SerializedName("application_id") val applicationId: String?,
    @SerializedName("app_features") val appFeatures: List<AppFeature>?
)
