/*
 * Keeps status as a nullable string and results as a raw JsonArray, so callers must parse each
 * element themselves.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class StolenCheckResponse(
    @SerializedName("status")val status: String?,
    @SerializedName("results")val results: JsonArray?
)
