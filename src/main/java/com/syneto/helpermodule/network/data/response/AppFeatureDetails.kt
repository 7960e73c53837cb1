/*
 * One feature property read from JSON: a string id and a string value, either of which may be
 * null.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class AppFeatureDetails(
    @SerializedName("prop_id")
    val propId: String?,
    @SerializedName("value")
    val value: String?
)
