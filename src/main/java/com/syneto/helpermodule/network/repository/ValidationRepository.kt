/*
 * Requests a validation token for one kind of API and wraps the outcome in a Result. Each
 * ValidationType maps to an interface name, which is sent together with the flavor's validation
 * key. The result is a success only when the HTTP call succeeds and the body's status is 0. Every
 * other outcome becomes a validation, network or server error.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.PiceaFlavorUtils
import com.syneto.helpermodule.network.api.ValidationApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.response.TokenInfo
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

/**
 * Repository for request token validation
 * 
 * @property api instance of [ValidationApi]
 */
class ValidationRepository @Inject constructor(private val api: ValidationApi) {
    private val TAG: String = ValidationRepository::class.java.name

    suspend fun getValidToken(validationType: ValidationType): Result<TokenInfo> {
        Log.d(TAG, "getValidToken(${validationType.name})")
        // The when is exhaustive over the enum, so adding a ValidationType constant without a
        // branch here stops compilation.
        val interfaceName = when (validationType) {
            ValidationType.DEVICE_INFO_API -> "<DEVICE_INFO_API_ID>"
            ValidationType.REPORT_API -> "<REPORT_API_ID>"
            ValidationType.GRAPH_API -> "<GRAPH_API_ID>"
            ValidationType.SESSION_API -> "<SESSION_API_ID>"
            ValidationType.ONLINE_API -> "<ONLINE_API_ID>"
            ValidationType.WORKFLOW_API -> "<WORKFLOW_API_ID>"
            ValidationType.GRADING_API -> "<GRADING_API_ID>"
            ValidationType.LICENSE_API -> "<LICENSE_API_ID>"
        }
        val validationKey: String = PiceaFlavorUtils.getValidationKey()

        return try {
            val response = api.getValidationToken(interfaceName, validationKey)
            if (response.isSuccessful) {
                Log.d(TAG, "getValidToken","Success")
                // A successful HTTP response with a null body is treated the same as a nonzero
                // status: both give validationError.
                response.body()?.let {
                    if (it.status == 0) {
                        Result.success(it)
                    }
                    else {
                        Result.failure(ResultError.validationError)
                    }
                } ?: Result.failure(ResultError.validationError)
            } else {
                // A non-2xx response returned normally, such as 503, yields networkError; only a
                // thrown HttpException is split by status code.
                Log.e(TAG, "getValidToken","Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            // any failure of the request maps to a server error (5xx) or a network error
            Log.e(TAG, "getValidToken","request failed", e)
            if (e is HttpException) {
                val code = e.code()
                Log.e(TAG, "getValidToken","request failed with code: $code")
                // For example, a thrown HttpException with code 503 gives serverError, and one
                // with 404 gives networkError.
                if (code in 500..599) {
                    Result.failure(ResultError.serverError)
                } else {
                    Result.failure(ResultError.networkError)
                }
            } else {
                // Exceptions other than HttpException, such as I/O failures, also give
                // networkError.
                Result.failure(ResultError.networkError)
            }
        }

    }
}
