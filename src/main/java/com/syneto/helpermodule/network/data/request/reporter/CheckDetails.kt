package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Model for check logs to be sent to report engine
 *
 * @property checkId check id
 * @property status status of the last execution of the check
 * @property timestamp date / time of last execution of the check
 * @property duration check duration
 * @property errorCode specific error code if the check execution fails
 * @property errorMsg specific error message if the check execution fails
 * @property info additional information
 * @property data check data information
 *
 */
data class CheckDetails(
    @JvmField
    @SerializedName("check_id")
    val checkId: Int? = null,
    @JvmField
    @SerializedName("status")
    val status: Int? = null,
    @JvmField
    @SerializedName("timestamp")
    val timestamp: String? = null,
    @JvmField
    @SerializedName("duration")
    val duration: Int? = null,
    @JvmField
    @SerializedName("error_code")
    val errorCode: Int? = null,
    @JvmField
    @SerializedName("error_msg")
    val errorMsg: String? = null,
    @JvmField
    @SerializedName("info")
    val info: String? = null,
    @JvmField
    @SerializedName("data")
    val data: List<CheckData>? = null
): Serializable
