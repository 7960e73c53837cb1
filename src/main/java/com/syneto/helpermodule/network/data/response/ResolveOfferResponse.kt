/*
 * Maps a JSON reply with a single integer status.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, which gives the class a no-argument constructor that Gson can
 * use, so a missing status stays -2.
 */
data class ResolveOfferResponse(
    @SerializedName("status") val status: Int = -2
)
