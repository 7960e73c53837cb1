/*
 * Holds the single model code that Gson writes under the JSON key model_code.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class SecurityUpdateVariant(
    @SerializedName("model_code")
    val modelCode: String,
)
