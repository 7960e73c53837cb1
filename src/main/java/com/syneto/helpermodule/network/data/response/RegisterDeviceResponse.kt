/*
 * Reduces a JSON reply to its single nullable integer status.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class RegisterDeviceResponse(
    @SerializedName("status")
    val status: Int?
)
