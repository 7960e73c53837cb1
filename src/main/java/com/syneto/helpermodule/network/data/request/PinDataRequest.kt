/*
 * Wraps a PIN string, which may not be null, under the key pin.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class PinDataRequest(
    @SerializedName("pin")
    val pin: String
)
