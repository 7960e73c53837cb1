/*
 * Pairs an integer id with an untyped, nullable result for Gson.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class ResultObject(
    @SerializedName("id")
    val id: Int,
    @SerializedName("result")
    val result: Any?
)
