/*
 * Pairs a session ID with a key, which Gson writes as session_id and key.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class SessionDataRequest(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("key")
    val key: String,
)
