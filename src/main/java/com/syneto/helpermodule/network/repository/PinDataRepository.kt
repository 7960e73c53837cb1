/*
 * Fetches pin data for a pin from the online API and reports the outcome through callbacks.
 * getPinData launches on the IO dispatcher and returns at once, so the callbacks run off the
 * calling thread. A token from ValidationRepository is sent as a Bearer header, and each outcome
 * goes to onSuccess or to one ResultError passed to onError.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.PinDataApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.PinDataRequest
import com.syneto.helpermodule.network.data.response.PinDataResponse
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

class PinDataRepository @Inject constructor(
    private val api: PinDataApi,
    private val validationRepository: ValidationRepository
) {
    fun getPinData(
        pin: String,
        onSuccess: (PinDataResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // With no valid token, getOrNull() gives null and !! throws, which the catch
                // reports as networkError.
                val token = validationRepository.getValidToken(ValidationType.ONLINE_API)
                    .getOrNull()!!.token
                val request = PinDataRequest(pin)
                val response = api.getPinData(request, "Bearer $token")
                if (response.isSuccessful) {
                    Log.d(javaClass.name, "getPinData", "Success: ${response.body()}")
                    // A 2xx reply with an empty body is reported as getSolutionsError.
                    response.body()?.let {
                        // An exception thrown inside onSuccess is caught below, so onError would
                        // then be called as well.
                        onSuccess(it)
                        return@launch
                    } ?: run {
                        onError(ResultError.getSolutionsError)
                        return@launch
                    }
                } else {
                    Log.e(
                        javaClass.name,
                        "getPinData",
                        "Error: ${response.message()} Code: ${response.code()}"
                    )
                    onError(ResultError.networkError)
                    return@launch
                }
            } catch (e: Exception) {
                Log.e(javaClass.name, "getPinData", "request failed", e)
                // Only HttpException carries a status code: 503 falls in 500..599 and becomes
                // serverError, while 404 falls through to networkError.
                if (e is HttpException) {
                    val code = e.code()
                    Log.e(javaClass.name, "getPinData", "request failed with code: $code")
                    when (code) {
                        in 500..599 -> {
                            onError(ResultError.serverError)
                            return@launch
                        }
                    }
                }
                onError(ResultError.networkError)
            }
        }
    }
}
