/*
 * Pairs a campaign id with its input data, carried as an untyped JSON array.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class Campaign(
    @SerializedName("campaign_id")
    val campaignId: String?,
    @SerializedName("input_data")
    val inputData: JsonArray?
)
