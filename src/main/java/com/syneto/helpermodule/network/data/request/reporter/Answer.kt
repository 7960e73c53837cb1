/*
 * Gson request model for one answer: an id, a string value and a stop flag, also
 * Java-serializable.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Answer(
    @SerializedName("id")
    var id: String,
    @SerializedName("value")
    var value: String,
    @SerializedName("stop")
    var stop: Boolean
): Serializable
