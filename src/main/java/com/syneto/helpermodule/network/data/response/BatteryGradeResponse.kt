/*
 * Wraps a battery grade reply: a status code, the result when one is sent, and an error text
 * otherwise.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class BatteryGradeResponse(
    @SerializedName("status")
    val status: Int = -1,
    @SerializedName("result")
    val result: BatteryGradeResult?,
    @SerializedName("error_details")
    val errorDetails: String?
)
