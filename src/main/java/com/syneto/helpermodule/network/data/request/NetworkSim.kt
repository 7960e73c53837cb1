/*
 * Holds one SIM's identifiers and network state as a mutable Gson request object under snake_case
 * JSON keys.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class NetworkSim(
    @JvmField @SerializedName("operator_name") var operatorName: String?,
    @JvmField @SerializedName("iccid") var iccid: String?,
    @JvmField @SerializedName("imsi") var imsi: String?,
    @JvmField @SerializedName("sim_state") var simState: Int?,
    @JvmField @SerializedName("sim_mccmnc") var simMccmnc: Int?,
    @JvmField @SerializedName("is_embedded") var isEmbedded: Boolean?,
    @JvmField @SerializedName("network_type") var networkType: Int?,
    @JvmField @SerializedName("sim_data_state") var simDataState: Int?,
    @JvmField @SerializedName("imei") var imei: String?
)
