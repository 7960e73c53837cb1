package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * Device information required for server registration.
 */
data class RegisterDevice(
    @SerializedName("imei")
    val imei: String?,
    @SerializedName("imei2")
    val imei2: String?,
    @SerializedName("meid")
    val meid: String?,
    @SerializedName("bt_address")
    val bt_address: String?,
    @SerializedName("serial")
    val serial: String?,
    @SerializedName("public_id")
    val public_id: String?,
    @SerializedName("device_name")
    val device_name: String?,
    @SerializedName("memory_size")
    val memory_size: Int?,
    @SerializedName("generation")
    val generation: Int?,
    @SerializedName("hw_id")
    val hw_id: String?,
    @SerializedName("model_code")
    val model_code: String?,
    @SerializedName("product_code")
    val product_code: String?,
    @SerializedName("sw_version")
    val sw_version: String?,
    @SerializedName("tac")
    val tac: String?,
    @SerializedName("app_id")
    val app_id: String?,
    @SerializedName("has_cdma")
    val has_cdma: Boolean?,
    @SerializedName("has_gsm")
    val has_gsm: Boolean?,
    @SerializedName("has_euicc")
    val has_euicc: Boolean?,
    @SerializedName("samsung_spsv")
    val samsung_spsv: String?
)
