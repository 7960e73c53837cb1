/*
 * Holds the body of a grading URL request, giving the device, the language and the
 * GradingOperation entries to run.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so callers can pass any subset by name. welcome and completion
 * default to a new DefaultObject instead of null.
 */
data class GradingUrlRequest(
    @SerializedName("type") val type: String? = null,
    @SerializedName("language") val language: String? = null,
    @SerializedName("product_id") val productId: String? = null,
    @SerializedName("target_device") val targetDevice: TargetDevice? = null,
    @SerializedName("welcome") val welcome: DefaultObject? = DefaultObject(),
    @SerializedName("completion") val completion: DefaultObject? = DefaultObject(),
    @SerializedName("operations") val operations: Array<GradingOperation>? = null
)
