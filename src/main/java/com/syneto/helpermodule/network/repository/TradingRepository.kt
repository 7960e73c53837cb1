/*
 * Wraps five signed trading calls to TradingApi and turns each reply into a Kotlin Result. Each
 * public method serializes its request with Utilities.toJsonString, signs that JSON together with
 * the caller's key and vendorId, then sends the request, vendorId and signature to the API. A 2xx
 * reply with a body becomes a success; a 2xx reply without a body gets an error specific to that
 * operation. A non-2xx reply or any exception becomes networkError, except a thrown HttpException
 * with a 5xx code, which becomes serverError. The class holds only the injected api, so the
 * methods share no state and need no call order.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.TradingApi
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.AcceptOfferRequest
import com.syneto.helpermodule.network.data.request.CancelOfferRequest
import com.syneto.helpermodule.network.data.request.GetPriceRequset
import com.syneto.helpermodule.network.data.request.ResolvedOfferRequest
import com.syneto.helpermodule.network.data.response.ResolveOfferResponse
import com.syneto.helpermodule.utils.Utilities

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * Holds no mutable fields, so one instance can serve concurrent coroutines as far as this class is
 * concerned.
 */
class TradingRepository @Inject constructor(private val api: TradingApi) {

    /**
     * Returns the parsed JSON body. The signature is built before the try block, so an exception
     * from serialization or hashing, other than the JSONException handled in generateSignature,
     * reaches the caller instead of becoming a Result.failure.
     */
    suspend fun getHighestPrice(highestPriceRequset: GetPriceRequset, vendorId: String, key: String): Result<JSONObject> {
        Log.d(javaClass.name, "getHighestPrice()")
        val signature = generateSignature(Utilities.toJsonString(highestPriceRequset), key, vendorId)
        try {
            val response = api.getHighestPrice(highestPriceRequset, vendorId, signature)
            // isSuccessful covers 2xx codes only. For example, a 204 reply with no body gives a
            // null body() and so falls through to getHighestPriceError.
            return if (response.isSuccessful) {
                Log.d(javaClass.name, "getHighestPrice", "Success: ${response.body()}")
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(ResultError.getHighestPriceError)
            } else {
                // A non-2xx reply returned as a Response always maps to networkError, even for
                // 5xx. For example, a 503 here yields networkError, while the same 503 thrown as
                // an HttpException yields serverError.
                Log.e(javaClass.name, "getHighestPrice", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "getHighestPrice", "request failed", e)
            if (e is HttpException) {
                val code = e.code()
                Log.e(javaClass.name, "getHighestPrice", "request failed with code: $code")
                // For example, 502 maps to serverError and 404 maps to networkError.
                return if (code in 500..599) {
                    Result.failure(ResultError.serverError)
                } else {
                    Result.failure(ResultError.networkError)
                }
            }
            // Timeouts, connection failures, body parsing errors and every other non-HTTP
            // exception end here.
            return Result.failure(ResultError.networkError)
        }
    }

    /**
     * Follows the same flow and error mapping as getHighestPrice, but calls getPriceUrl and
     * reports a missing body as getPriceError.
     */
    suspend fun getPrice(priceRequset: GetPriceRequset, vendorId: String, key: String): Result<JSONObject> {
        Log.d(javaClass.name, "getPrice()")
        val signature = generateSignature(Utilities.toJsonString(priceRequset), key, vendorId)
        try {
            val response = api.getPriceUrl(priceRequset, vendorId, signature)
            return if (response.isSuccessful) {
                Log.d(javaClass.name, "getPrice", "Success: ${response.body()}")
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(ResultError.getPriceError)
            } else {
                Log.e(javaClass.name, "getPrice", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "getPrice", "request failed", e)
            if (e is HttpException) {
                val code = e.code()
                Log.e(javaClass.name, "getPrice", "request failed with code: $code")
                return if (code in 500..599) {
                    Result.failure(ResultError.serverError)
                } else {
                    Result.failure(ResultError.networkError)
                }
            }
            return Result.failure(ResultError.networkError)
        }
    }

    /**
     * methodName goes to the API as given but is not part of the signed string. Only the key, the
     * vendorId and the request JSON are signed, so two calls that differ only in methodName carry
     * the same signature.
     */
    suspend fun resolveOffer(methodName: String, resolvedOfferRequest: ResolvedOfferRequest, vendorId: String, key: String): Result<ResolveOfferResponse> {
        Log.d(javaClass.name, "resolveOffer()")
        val signature = generateSignature(Utilities.toJsonString(resolvedOfferRequest), key, vendorId)
        try {
            val response = api.resolveOffer(methodName, resolvedOfferRequest, vendorId, signature)
            return if (response.isSuccessful) {
                Log.d(javaClass.name, "resolveOffer", "Success: ${response.body()}")
                // The body is already a typed ResolveOfferResponse rather than a raw JSONObject. A
                // null body maps to resolveOfferError.
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(ResultError.resolveOfferError)
            } else {
                Log.e(javaClass.name, "resolveOffer", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "resolveOffer", "request failed", e)
            if (e is HttpException) {
                val code = e.code()
                Log.e(javaClass.name, "resolveOffer", "request failed with code: $code")
                return if (code in 500..599) {
                    Result.failure(ResultError.serverError)
                } else {
                    Result.failure(ResultError.networkError)
                }
            }
            return Result.failure(ResultError.networkError)
        }
    }

    /**
     * Uses the same flow and error mapping as the other calls. A missing body maps to
     * acceptOfferError.
     */
    suspend fun acceptOffer(acceptOfferRequest: AcceptOfferRequest, vendorId: String, key: String): Result<JSONObject> {
        Log.d(javaClass.name, "acceptOffer()")
        val signature = generateSignature(Utilities.toJsonString(acceptOfferRequest), key, vendorId)
        try {
            val response = api.acceptOffer(acceptOfferRequest, vendorId, signature)
            return if (response.isSuccessful) {
                Log.d(javaClass.name, "acceptOffer", "Success: ${response.body()}")
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(ResultError.acceptOfferError)
            } else {
                Log.e(javaClass.name, "acceptOffer", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "acceptOffer", "request failed", e)
            if (e is HttpException) {
                val code = e.code()
                Log.e(javaClass.name, "acceptOffer", "request failed with code: $code")
                return if (code in 500..599) {
                    Result.failure(ResultError.serverError)
                } else {
                    Result.failure(ResultError.networkError)
                }
            }
            return Result.failure(ResultError.networkError)
        }
    }

    /**
     * Uses the same flow and error mapping as the other calls. A missing body maps to
     * cancelOfferError.
     */
    suspend fun cancelOffer(cancelOfferRequest: CancelOfferRequest, vendorId: String, key: String): Result<JSONObject> {
        Log.d(javaClass.name, "cancelOffer()")

        val signature = generateSignature(Utilities.toJsonString(cancelOfferRequest), key, vendorId)
        try {
            val response = api.cancelOffer(cancelOfferRequest, vendorId, signature)
            return if (response.isSuccessful) {
                Log.d(javaClass.name, "cancelOffer", "Success: ${response.body()}")
                response.body()?.let {
                    Result.success(it)
                } ?: Result.failure(ResultError.cancelOfferError)
            } else {
                Log.e(javaClass.name, "cancelOffer", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "cancelOffer", "request failed", e)
            if (e is HttpException) {
                val code = e.code()
                Log.e(javaClass.name, "cancelOffer", "request failed with code: $code")
                return if (code in 500..599) {
                    Result.failure(ResultError.serverError)
                } else {
                    Result.failure(ResultError.networkError)
                }
            }
            return Result.failure(ResultError.networkError)
        }
    }

    /**
     * The argument order matters: with key "k", id "v" and json "{}", the hashed string is "kv{}".
     * Swapping key and id would produce a different hash. Returns null only when a JSONException
     * is caught, and that null is still passed on to the API call by every caller.
     */
    private fun generateSignature(json: String, key: String, id: String): String? {
        try {
            // Signature is the SHA-256 of key, id and request JSON concatenated
            return NetworkUtils.sha256(key + id + json)
        } catch (e: JSONException) {
            // Prints the stack trace to standard error and also writes it to the module's Log, so
            // the failure shows in both places.
            e.printStackTrace()
            Log.e("Error: $e")
            return null
        }
    }
}
