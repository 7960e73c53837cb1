/*
 * Describes a device model by manufacturer, name and RAM, using snake_case keys.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * Only manufacturer must be passed, and the other two default to null.
 */
data class Model(
    @SerializedName("manufacturer") val manufacturer: String?,
    @SerializedName("model_name") val modelName: String? = null,
    @SerializedName("memory_ram") val memoryRam: Int? = null
)
