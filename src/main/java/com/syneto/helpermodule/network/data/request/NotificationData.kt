/*
 * Pairs a JsonData payload with a key and session id, all non-null.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class NotificationData(
    @SerializedName("json_data") val jsonData: JsonData,
    @SerializedName("key") val key: String,
    @SerializedName("session_id") val sessionId: String
)
