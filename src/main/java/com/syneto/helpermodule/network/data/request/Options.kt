/*
 * Carries an optional language setting under the JSON key language.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class Options(
    @SerializedName("language")
    val language: String?
)
