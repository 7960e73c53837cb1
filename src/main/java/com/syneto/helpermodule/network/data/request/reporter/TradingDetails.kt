/*
 * Holds the outcome of a trade as a request body, written to JSON under the snake_case keys given
 * in its annotations.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only dealAccepted must be given; the other fields start null and can be set later, and
 * priceDetails keeps its JSON as an untyped object.
 */
data class TradingDetails(
    @SerializedName("deal_accepted")
    val dealAccepted: Boolean,
    @SerializedName("trading_api_error_code")
    var tradingApiErrorCode: Int? = null,
    @SerializedName("cancel_reason")
    var cancelReason: Int? = null,
    @SerializedName("price_details")
    var priceDetails: JsonObject? = null,
    @SerializedName("highest_price_details")
    var highestPriceDetails: HighestOfferDetails? = null
) : Serializable
