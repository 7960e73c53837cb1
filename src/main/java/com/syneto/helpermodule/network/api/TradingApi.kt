/*
 * Declares five suspend POST calls to the trading service. They authenticate with a vendor-id
 * header plus an optional signature header instead of Authorization. Four fixed endpoints return
 * the reply as an untyped JSONObject that callers must read key by key. resolveOffer takes its
 * endpoint name as a path segment and returns a typed ResolveOfferResponse. getHighestPrice and
 * getPriceUrl send the same GetPriceRequset model to different routes.
 */
package com.syneto.helpermodule.network.api

import com.syneto.helpermodule.network.data.request.AcceptOfferRequest
import com.syneto.helpermodule.network.data.request.CancelOfferRequest
import com.syneto.helpermodule.network.data.request.GetPriceRequset
import com.syneto.helpermodule.network.data.request.ResolvedOfferRequest
import com.syneto.helpermodule.network.data.response.ResolveOfferResponse
import org.json.JSONObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * signature is nullable, and Retrofit drops a Header whose value is null. Passing null therefore
 * sends the request with no signature header at all, not with an empty one.
 */
interface TradingApi {

    /**
     * Results come back as raw JSONObject, read by the org.json converter that NetworkModule
     * registers before Gson (the usual JSON converters cannot produce org.json types).
     */
    @POST("trading/v1/cancel_offer")
    suspend fun cancelOffer(
        @Body cancelOfferRequest: CancelOfferRequest,
        @Header("x-syneto-trading-vendor-id") vendorId: String,
        @Header("x-syneto-trading-signature") signature: String?,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<JSONObject>

    @POST("trading/v1/get_highest_price")
    suspend fun getHighestPrice(
        @Body highestPriceRequset: GetPriceRequset,
        @Header("x-syneto-trading-vendor-id") vendorId: String,
        @Header("x-syneto-trading-signature") signature: String?,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<JSONObject> // JSONObject - отримує як json відповідь

    @POST("trading/v1/get_price")
    suspend fun getPriceUrl(
        @Body getPriceRequest: GetPriceRequset,
        @Header("x-syneto-trading-vendor-id") vendorId: String,
        @Header("x-syneto-trading-signature") signature: String?,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<JSONObject> // JSONObject - отримує як json відповідь

    @POST("trading/v1/accept_offer")
    suspend fun acceptOffer(
        @Body acceptOfferRequest: AcceptOfferRequest,
        @Header("x-syneto-trading-vendor-id") vendorId: String,
        @Header("x-syneto-trading-signature") signature: String?,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<JSONObject>

    /**
     * The method string fills {method}, so "accept_offer" targets trading/v1/accept_offer.
     * Retrofit URL-encodes the value, so it must be a bare endpoint name, not a multi-segment
     * path.
     */
    @POST("trading/v1/{method}")
    suspend fun resolveOffer(
        @Path("method") method: String,
        @Body resolveOffer: ResolvedOfferRequest,
        @Header("x-syneto-trading-vendor-id") vendorId: String,
        @Header("x-syneto-trading-signature") signature: String?,
        @Header("Content-Type") contentType: String = "application/json",
    ): Response<ResolveOfferResponse>
}
