/*
 * Holds a flat record of device identifiers, hardware and software details, SIM network entries
 * and radio capabilities, in a shape that Gson can turn to and from JSON. Each property is bound
 * to a snake_case JSON key through its annotation, so renaming a Kotlin property leaves the JSON
 * unchanged, while editing an annotation value changes the wire format.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so keys that are absent or null in JSON come through as null rather
 * than failing, and readers must null-check each value, including the entries inside networks.
 * JvmField makes the properties plain public fields for Java callers, with no getters or setters.
 * Only inventoryId and fcmToken have defaults, so a Kotlin constructor call must pass every other
 * argument, even if it is null. As a data class, equals and copy cover all thirty-four properties.
 */
data class Device(

        @JvmField
        @SerializedName("device_id")
        var deviceId: String?,

        @JvmField
        @SerializedName("tid")
        var tid: String?,

        @JvmField
        @SerializedName("tid_string")
        var tidString: String?,

        @JvmField
        @SerializedName("fid")
        var fid: String?,

        @JvmField
        @SerializedName("fid_string")
        var fidString: String?,

        @JvmField
        @SerializedName("name")
        var name: String?,

        @JvmField
        @SerializedName("manufacturer")
        var manufacturer: String?,

        @JvmField
        @SerializedName("model_name")
        var modelName: String?,

        @JvmField
        @SerializedName("model_code")
        var modelCode: String?,

        @JvmField
        @SerializedName("serial")
        var serial: String?,

        @JvmField
        @SerializedName("product_code")
        var productCode: String?,

        @JvmField
        @SerializedName("public_id")
        var publicId: String?,

        @JvmField
        @SerializedName("picea_id")
        var piceaId: String?,

        @JvmField
        @SerializedName("imei")
        var imei: String?,

        @JvmField
        @SerializedName("imei2")
        var imei2: String?,

        @JvmField
        @SerializedName("meid")
        var meid: String?,

        @JvmField
        @SerializedName("tac")
        var tac: String?,

        @JvmField
        @SerializedName("hardware_id")
        var hardwareId: String?,

        @JvmField
        @SerializedName("hw_id")
        var hwId: String?,

        @JvmField
        @SerializedName("sw_version")
        var swVersion: String?,

        @JvmField
        @SerializedName("os_version")
        var osVersion: String?,

        @JvmField
        @SerializedName("storage")
        var storage: Int?,

        @JvmField
        @SerializedName("memory_rom")
        var memoryRom: Int?,

        @JvmField
        @SerializedName("platform")
        var platform: String?,

        @JvmField
        @SerializedName("model_uid")
        var modelUid: String?,

        @JvmField
        @SerializedName("variant_uid")
        var variantUid: String?,

        @JvmField
        @SerializedName("networks")
        var networks: List<NetworkSim?>?,

        @JvmField
        @SerializedName("samsungcsc")
        var samsungcsc: String?,

        @JvmField
        @SerializedName("samsung_spsv")
        var samsungSpsv: String?,

        @JvmField
        @SerializedName("has_cdma")
        var hasCdma: Boolean?,

        @JvmField
        @SerializedName("has_gsm")
        var hasGsm: Boolean?,

        @JvmField
        @SerializedName("has_euicc")
        var hasEuicc: Boolean?,

        @JvmField
        @SerializedName("inventory_id")
        var inventoryId: String? = null,

        @JvmField
        @SerializedName("fcm_token")
        var fcmToken: String? = null
)
