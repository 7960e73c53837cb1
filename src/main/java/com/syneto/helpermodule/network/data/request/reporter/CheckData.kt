/*
 * Gson request model for one block of check data: a format, an optional numeric type and a raw
 * JSON array value.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only format has a non-null default, "json"; type and value stay null unless set.
 */
data class CheckData(
   @JvmField @SerializedName("format") var format: String? = "json",
   @JvmField @SerializedName("type") var type: Int? = null,
   @JvmField @SerializedName("value") var value: JsonArray? = null
): Serializable
