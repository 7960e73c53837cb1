/*
 * Describes a device as request data, and Gson writes each property under the snake_case key named
 * in its @SerializedName annotation.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable but none has a default, so callers must pass all fifteen and use null
 * where a value is unknown; aka holds a list of strings.
 */
data class TradingDevice(
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("brand_name") val brandName: String?,
    @SerializedName("model_code") val modelCode: String?,
    @SerializedName("model_name") val modelName: String?,
    @SerializedName("memory_internal") val memoryInternal: Int?,
    @SerializedName("has_cellular") val hasCellular: Boolean?,
    @SerializedName("hw_id") val hwId: String?,
    @SerializedName("hw_model") val hwModel: String?,
    @SerializedName("imei") val imei: String?,
    @SerializedName("tac") val tac: String?,
    @SerializedName("serial") val serial: String?,
    @SerializedName("model_uid") val modelUid: String?,
    @SerializedName("variant_uid") val variantUid: String?,
    @SerializedName("inventory_id") val inventoryId: String?,
    @SerializedName("aka") val aka: List<String>?,
)
