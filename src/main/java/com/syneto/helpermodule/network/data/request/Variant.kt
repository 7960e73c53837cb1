/*
 * Pairs a model code with a ROM memory size that defaults to null, so modelCode alone is enough to
 * build one.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class Variant(
    @SerializedName("model_code") val modelCode: String?,
    @SerializedName("memory_rom") val memoryRom: Int? = null,
)
