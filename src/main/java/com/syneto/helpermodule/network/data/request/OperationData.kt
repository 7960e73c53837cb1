/*
 * Describes one operation as a JSON body, mapping each camelCase property to a snake_case key
 * through Gson's SerializedName. Timing, status and identity values sit beside nested verify
 * details, diagnostics details and device objects.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.network.data.request.reporter.DiagnosticsDetails
import com.syneto.helpermodule.network.data.request.reporter.VerifyDetails

/**
 * Every property is nullable, so callers can fill only what applies, and a default Gson instance
 * leaves unset properties out of the JSON.
 */
data class OperationData(
    @SerializedName("duration")
    val duration: Int?,
    @SerializedName("error_code")
    val errorCode: Int?,
    @SerializedName("status")
    val status: Int?,
    @SerializedName("timestamp")
    val timestamp: String?,
    @SerializedName("type")
    val type: Int?,
    @SerializedName("utc_offset")
    val utcOffset: Int?,
    @SerializedName("uid")
    val uid: String?,
    @SerializedName("verify_details")
    val verifyDetails: VerifyDetails?,
    @SerializedName("diagnostics_details")
    val diagnosticsDetails: DiagnosticsDetails?,
    @SerializedName("device")
    val device: Device?
)
