/*
 * Wraps the two grading calls of GradingApi so that each returns a Result instead of letting a
 * request exception escape. Each method first asks ValidationRepository for a GRAPH_API token. If
 * that lookup fails, the failure is returned unchanged; otherwise the request goes out with a
 * "Bearer " header built from the token. A 2xx response with a body becomes a success. A missing
 * body, a non-2xx status or a thrown exception each become one of the ResultError values. The two
 * methods share no mutable state and need no call order.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.GradingApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.GradeForDeviceRequest
import com.syneto.helpermodule.network.data.request.GradingUrlRequest
import com.syneto.helpermodule.network.data.response.GradeForDeviceResponse
import com.syneto.helpermodule.network.data.response.GradingUrlResponse
import javax.inject.Inject

/**
 * Both dependencies come in through injection, and the class keeps no other fields.
 */
class GradingRepository @Inject constructor(
    private val validationRepository: ValidationRepository,
    private val api: GradingApi,
) {

    /**
     * Result is decided by three checks in order (token, HTTP status, body), and the first one to
     * fail picks the error returned.
     */
    suspend fun getGradingUrl(
        gradingUrlRequest: GradingUrlRequest
    ): Result<GradingUrlResponse> {
        Log.d(this::class.java.name, "getGradingUrl()")

        // A token is looked up on every call, and nothing is cached in this class.
        val validationResult = validationRepository.getValidToken(ValidationType.GRAPH_API)
        validationResult.getOrNull().let { tokenInfo ->
            if (validationResult.isFailure) {
                // On failure exceptionOrNull() is non-null, so the validation exception reaches
                // the caller as is rather than being mapped to a ResultError.
                Log.e(this::class.java.name, "getGradingUrl", "Network Error")
                return Result.failure(validationResult.exceptionOrNull()!!)
            } else {
                // This branch runs only when validation succeeded, which is what the tokenInfo!!
                // below depends on.
                return try {
                    val gradingUrlResponse = api.getGradingUrl(
                        request = gradingUrlRequest,
                        token = "Bearer " + tokenInfo!!.token
                    )
                    // isSuccessful covers 2xx codes. Any other status arrives as a normal
                    // Response, not an exception, and ends at networkError whatever its value, so
                    // 500 and 404 give the same error here.
                    if (gradingUrlResponse.isSuccessful) {
                        Log.d(
                            this::class.java.name,
                            "getGradingUrl",
                            "Success: ${gradingUrlResponse.body()}"
                        )
                        val gradingUrlResBody = gradingUrlResponse.body()
                        // A 2xx reply without a body, such as 204, counts as a failure for this
                        // call rather than a success with no value.
                        if (gradingUrlResBody != null) {
                            Result.success(value = gradingUrlResBody)
                        } else {
                            Result.failure(exception = ResultError.getGradingUrlError)
                        }
                    } else {
                        Log.e(
                            this::class.java.name,
                            "getGradingUrl",
                            "Error: ${gradingUrlResponse.message()} Code: ${gradingUrlResponse.code()}"
                        )
                        Result.failure(exception = ResultError.networkError)
                    }
                } catch (e: Exception) {
                    Log.e(this::class.java.name, "getGradingUrl", "request failed", e)
                    // Only an HttpException carries a status code, and every other exception type
                    // falls through to networkError.
                    if (e is retrofit2.HttpException) {
                        val code = e.code()
                        Log.e(
                            this::class.java.name,
                            "getGradingUrl",
                            "request failed with code: $code"
                        )
                        // The range is inclusive, so 500 and 599 give serverError while 403 gives
                        // networkError.
                        if (code in 500..599) {
                            Result.failure(exception = ResultError.serverError)
                        } else {
                            Result.failure(exception = ResultError.networkError)
                        }
                    } else {
                        Result.failure(exception = ResultError.networkError)
                    }
                }
            }
        }
    }

    /**
     * Follows the same steps and error mapping as getGradingUrl with the same GRAPH_API token,
     * differing only in the API call and the body-missing error.
     */
    suspend fun getGradeForDevice(
        gradeForDeviceRequest: GradeForDeviceRequest
    ): Result<GradeForDeviceResponse> {
        Log.d(this::class.java.name, "getGradeForDevice()")

        val validationResult = validationRepository.getValidToken(ValidationType.GRAPH_API)
        validationResult.getOrNull().let { tokenInfo ->
            if (validationResult.isFailure) {
                Log.e(this::class.java.name, "getGradeForDevice", "Network Error")
                return Result.failure(validationResult.exceptionOrNull()!!)
            } else {
                return try {
                    val gradeResponse = api.getGradeForDevice(
                        request = gradeForDeviceRequest,
                        token = "Bearer " + tokenInfo!!.token
                    )
                    if (gradeResponse.isSuccessful) {
                        Log.d(
                            this::class.java.name,
                            "getGradeForDevice",
                            "Success: ${gradeResponse.body()}"
                        )
                        val gradeResBody = gradeResponse.body()
                        // An empty 2xx body gives getGradeForDeviceError, which the caller can
                        // tell apart from networkError and serverError.
                        if (gradeResBody != null) {
                            Result.success(value = gradeResBody)
                        } else {
                            Result.failure(exception = ResultError.getGradeForDeviceError)
                        }
                    } else {
                        Log.e(
                            this::class.java.name,
                            "getGradeForDevice",
                            "Error: ${gradeResponse.message()} Code: ${gradeResponse.code()}"
                        )
                        // A non-2xx status not thrown as an exception always lands here, even in
                        // the 5xx range.
                        Result.failure(exception = ResultError.networkError)
                    }
                } catch (e: Exception) {
                    Log.e(this::class.java.name, "getGradeForDevice", "request failed", e)
                    if (e is retrofit2.HttpException) {
                        val code = e.code()
                        Log.e(
                            this::class.java.name,
                            "getGradeForDevice",
                            "request failed with code: $code"
                        )
                        // As in getGradingUrl, 502 maps to serverError and 401 to networkError.
                        if (code in 500..599) {
                            Result.failure(exception = ResultError.serverError)
                        } else {
                            Result.failure(exception = ResultError.networkError)
                        }
                    } else {
                        Result.failure(exception = ResultError.networkError)
                    }
                }
            }
        }
    }
}
