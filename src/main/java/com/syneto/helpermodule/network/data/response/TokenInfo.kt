/*
 * Maps a token reply with an integer status, a nullable token and a nullable valid_until number
 * read as a Long.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class TokenInfo(
    @SerializedName("status") val status: Int,
    @SerializedName("token") val token: String?,
    @SerializedName("valid_until") val validUntil: Long?
)
