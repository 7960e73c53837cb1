/*
 * Pairs a status code with a raw Gson JsonObject, so callers read the json_data payload
 * themselves.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

data class SessionDataResponse(
    @SerializedName("status") val status: Int,
    @SerializedName("json_data") val jsonData: JsonObject
)
