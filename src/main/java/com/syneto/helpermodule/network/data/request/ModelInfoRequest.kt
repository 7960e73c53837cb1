/*
 * Describes a device's model identity and optional hardware figures as a Gson request body, with
 * each property sent under its snake_case JSON key.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * The first four properties have no default and must be passed, though any may be null; every
 * property from hardwareId on defaults to null, so callers set only what they know.
 */
data class ModelInfoRequest(
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("model_code") val modelCode: String?,
    @SerializedName("hw_id") val hwId: String?,
    @SerializedName("model_name_or_code") val modelNameOrCode: String?,
    @SerializedName("hardware_id") val hardwareId: String? = null,
    @SerializedName("storage") val storage: Int? = null,
    @SerializedName("ram") val ram: Int? = null,
    @SerializedName("screen_x") val screenX: Int? = null,
    @SerializedName("screen_y") val screenY: Int? = null,
    @SerializedName("nfc") val nfc: Boolean? = null,
    @SerializedName("battery_size") val batterySize: Int? = null,
    @SerializedName("screen_ppi") val screenPpi: Int? = null,
    @SerializedName("product_code") val productCode: String? = null,
    @SerializedName("tac") val tac: String? = null
)
