/*
 * Names a device's manufacturer and model, both non-nullable, under the keys manufacturer and
 * model_name.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class SecurityUpdateModel(
    @SerializedName("manufacturer")
    val manufacturer: String,
    @SerializedName("model_name")
    val modelName: String
)
