/*
 * Wraps a Default under the JSON key "default", which defaults to a new Default() rather than
 * null.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class DefaultObject(
    @SerializedName("default")
    val default: Default? = Default()
)
