/*
 * Fetches software update, security update and model details for the device, and registers the
 * device, through DeviceApi. Every call first asks ValidationRepository for a DEVICE_INFO_API
 * token and sends it as a Bearer header. The three suspend methods turn each outcome into a
 * Result, while the Java entry point reports through callbacks instead. The same error mapping is
 * used throughout: a token failure keeps its own exception, a missing body gives a call-specific
 * ResultError, a non-2xx Response gives networkError, and a thrown HttpException with a 5xx code
 * gives serverError. getModelInfo also stores a successful lookup in the shared CommonDataManager.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.CommonDataManager
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.DeviceApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.ModelInfoRequest
import com.syneto.helpermodule.network.data.request.RegisterDeviceInfoRequest
import com.syneto.helpermodule.network.data.request.SecurityUpdateInfoRequest
import com.syneto.helpermodule.network.data.request.SoftwareUpdateRequest
import com.syneto.helpermodule.network.data.response.ModelInfoResponse
import com.syneto.helpermodule.network.data.response.RegisterDeviceInfoResponse
import com.syneto.helpermodule.network.data.response.SecurityUpdateResponse
import com.syneto.helpermodule.network.data.response.SoftwareUpdateResponse
import com.syneto.helpermodule.network.data.response.TokenInfo

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.HttpException
import retrofit2.Response

class DeviceRepository @Inject constructor(
    private val validationRepository: ValidationRepository,
    private val api: DeviceApi
) {

    suspend fun getUpdateInfo(softwareUpdateRequest: SoftwareUpdateRequest): Result<SoftwareUpdateResponse> {
        Log.d(javaClass.name, "getUpdateInfo()")
        val tokenInfoResult: Result<TokenInfo> = validationRepository.getValidToken(ValidationType.DEVICE_INFO_API)

        // The token is read before the failure check, so it is null only on the failure path,
        // which returns before the header is built.
        val token = tokenInfoResult.getOrNull()?.token

        if (tokenInfoResult.isFailure) {
            Log.e(javaClass.name, "getUpdateInfo", "Network Error")
            // The `!!` cannot fail here, because a failed Result always carries an exception; the
            // caller gets the token error unchanged rather than a ResultError.
            return Result.failure(tokenInfoResult.exceptionOrNull()!!)
        }

        try {
            val response: Response<SoftwareUpdateResponse>
            response = api.getUpdateInfo(softwareUpdateRequest, "Bearer $token")

            if (response.isSuccessful) {
                Log.d(javaClass.name, "getUpdateInfo", "Success: ${response.body()}")
                // The Elvis `return` inside the argument exits the whole method, so a 2xx reply
                // with an empty body becomes getUpdateInfoError instead of a success wrapping
                // null.
                return Result.success(response.body() ?: return Result.failure(ResultError.getUpdateInfoError))
            } else {
                Log.e(javaClass.name, "getUpdateInfo", "Error: ${response.message()} Code: ${response.code()}")
                // A non-2xx status that arrives as a Response lands here whatever its code. For
                // example, a 503 read this way becomes networkError, not serverError.
                return Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "getUpdateInfo", "request failed", e)

            if (e is HttpException) {
                val statusCode = e.code()

                Log.e(javaClass.name, "getUpdateInfo", "request failed with code: $statusCode")

                // Only exceptions carrying an HTTP status are split by range. For example, 502
                // gives serverError, while 404 or any non-HTTP exception, such as a timeout, falls
                // through to networkError.
                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }

            return Result.failure(ResultError.networkError)
        }
    }

    /**
     * Follows the same token, request and error-mapping sequence as getUpdateInfo; only the
     * endpoint and the empty-body error, getSecurityUpdateInfoError, differ.
     */
    suspend fun getSecurityUpdateInfo(securityUpdateInfoRequest: SecurityUpdateInfoRequest): Result<SecurityUpdateResponse> {
        Log.d(javaClass.name, "getSecurityUpdateInfo()")
        val tokenInfoResult: Result<TokenInfo> = validationRepository.getValidToken(ValidationType.DEVICE_INFO_API)

        val token = tokenInfoResult.getOrNull()?.token

        if (tokenInfoResult.isFailure) {
            Log.e(javaClass.name, "getSecurityUpdateInfo", "Network Error")
            return Result.failure(tokenInfoResult.exceptionOrNull()!!)
        }

        try {
            val response: Response<SecurityUpdateResponse>
            response = api.getSecurityUpdateInfo(securityUpdateInfoRequest, "Bearer $token")

            if (response.isSuccessful) {
                Log.d(javaClass.name, "getSecurityUpdateInfo", "Success: ${response.body()}")
                return Result.success(response.body() ?: return Result.failure(ResultError.getSecurityUpdateInfoError))
            } else {
                Log.e(javaClass.name, "getSecurityUpdateInfo", "Error: ${response.message()} Code: ${response.code()}")
                return Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "getSecurityUpdateInfo", "request failed", e)

            if (e is HttpException) {
                val statusCode = e.code()

                Log.e(javaClass.name, "getSecurityUpdateInfo", "request failed with code: $statusCode")

                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }

            return Result.failure(ResultError.networkError)
        }
    }

    /**
     * Besides a 2xx reply with a body, success here also needs the body's status field to be 0.
     * Only then is the result cached.
     */
    suspend fun getModelInfo(modelInfoRequest: ModelInfoRequest): Result<ModelInfoResponse> {
        Log.d(javaClass.name, "getModelInfo()")
        val tokenInfoResult: Result<TokenInfo> = validationRepository.getValidToken(ValidationType.DEVICE_INFO_API)

        val token = tokenInfoResult.getOrNull()?.token

        if (tokenInfoResult.isFailure) {
            Log.e(javaClass.name, "getModelInfo", "Network Error")
            return Result.failure(tokenInfoResult.exceptionOrNull()!!)
        }

        try {
            val response: Response<ModelInfoResponse>
            response = api.getModelInfo(modelInfoRequest, "Bearer $token")

            if (response.isSuccessful()) {
                Log.d(javaClass.name, "getModelInfo", "Success: ${response.body()}")
                val modelInfo = response.body() ?: return Result.failure(ResultError.getModelInfoError)

                // a status of 0 marks a successful lookup
                if (modelInfo.status == 0) {
                    // The cache is written only on a confirmed lookup, so a failed or rejected
                    // request leaves any earlier modelInfo in CommonDataManager as it was.
                    CommonDataManager.modelInfo = modelInfo
                    return Result.success(modelInfo)
                } else {
                    // A body with a nonzero status, such as 1, is reported as the same error as an
                    // empty body, and the cache is not touched.
                    return Result.failure(ResultError.getModelInfoError)
                }
            } else {
                Log.e(javaClass.name, "getModelInfo", "Error: ${response.message()} Code: ${response.code()}")
                return Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "getModelInfo", "request failed", e)

            if (e is HttpException) {
                val statusCode = e.code()

                Log.e(javaClass.name, "getModelInfo", "request failed with code: $statusCode")

                if (statusCode in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }

            return Result.failure(ResultError.networkError)
        }
    }

    // java api
    fun registerDeviceInfoFromJava(
        registerDeviceInfoRequest: RegisterDeviceInfoRequest,
        onSuccess: (RegisterDeviceInfoResponse) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // This callback form of the register call returns at once. The work runs later on a
        // Dispatchers.IO thread, so onSuccess and onError are called on that thread, not the
        // caller's.
        Log.d(javaClass.name, "registerDeviceInfo()")

        // A fresh scope is created on each call and its Job is discarded, so the request cannot be
        // cancelled from outside.
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            val tokenInfoResult: Result<TokenInfo> = validationRepository.getValidToken(
                ValidationType.DEVICE_INFO_API
            )

            val token = tokenInfoResult.getOrNull()?.token

            if (tokenInfoResult.isFailure) {
                Log.e(javaClass.name, "registerDeviceInfo", "Network Error")
                onError(tokenInfoResult.exceptionOrNull()!!)
                return@launch
            }

            try {
                val response: Response<RegisterDeviceInfoResponse>
                response = api.registerDeviceInfo(registerDeviceInfoRequest, "Bearer $token")

                if (response.isSuccessful) {
                    Log.d(javaClass.name, "registerDeviceInfo", "Success: ${response.body()}")
                    // A missing body makes `return@launch` report registerDeviceInfoError and end
                    // the coroutine, so onSuccess is skipped. An exception thrown by onSuccess
                    // itself falls into the catch below and also reaches onError.
                    onSuccess(response.body() ?: return@launch onError(ResultError.registerDeviceInfoError))
                } else {
                    Log.e(javaClass.name, "registerDeviceInfo", "Error: ${response.message()} Code: ${response.code()}")
                    onError(ResultError.networkError)
                    return@launch
                }
            } catch (e: Exception) {
                Log.e(javaClass.name, "registerDeviceInfo", "request failed", e)

                if (e is HttpException) {
                    val statusCode = e.code()

                    Log.e(javaClass.name, "registerDeviceInfo", "request failed with code: $statusCode")

                    // This uses the same status mapping as the suspend methods. For example, 500
                    // gives serverError and returns, while any other failure reaches networkError
                    // below.
                    if (statusCode in 500..599) {
                        onError(ResultError.serverError)
                        return@launch
                    }
                }

                onError(ResultError.networkError)
            }
        }
    }
}
