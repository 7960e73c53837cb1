/*
 * Carries just the nullable integer read from the JSON status key.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class NCDNotificationResponse(
    @SerializedName("status")
    val status: Int?,
)
