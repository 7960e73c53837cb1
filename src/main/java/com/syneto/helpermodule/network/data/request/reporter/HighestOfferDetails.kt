/*
 * Pairs a price with its currency code; both default to null, so an empty instance builds.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class HighestOfferDetails(

    @SerializedName("price")
    var price: Double? = null,

    @SerializedName("currency_code")
    var currencyCode: String? = null

    ) : Serializable
