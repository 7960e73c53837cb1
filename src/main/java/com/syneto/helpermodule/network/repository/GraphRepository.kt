/*
 * Turns a battery-grade request into a Result by first getting a GRAPH_API token from
 * ValidationRepository and then calling GraphApi with it as a Bearer header. A token failure is
 * returned untouched, and a 2xx response with a body becomes the success value. A missing body
 * gives getBatteryGradeError and a non-2xx response gives networkError. A thrown HttpException
 * gives serverError for 5xx codes and networkError otherwise.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.GraphApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.BatteryGradeRequest
import com.syneto.helpermodule.network.data.response.BatteryGradeResponse
import javax.inject.Inject

class GraphRepository @Inject constructor(
    private val validationRepository: ValidationRepository,
    private val api: GraphApi,
) {

    suspend fun getBatteryGrade(
        batteryGradeRequest: BatteryGradeRequest
    ): Result<BatteryGradeResponse> {
        Log.d(this::class.java.name, "getBatteryGrade()")

        // A fresh token lookup runs before each request, and if it fails the API is never called.
        val validationResult = validationRepository.getValidToken(ValidationType.GRAPH_API)
        validationResult.getOrNull().let { tokenInfo ->
            if (validationResult.isFailure) {
                Log.e(this::class.java.name, "getBatteryGrade", "Network Error")
                return Result.failure(validationResult.exceptionOrNull()!!)
            } else {
                return try {
                    val gradeResponse = api.getBatteryGrade(
                        request = batteryGradeRequest,
                        token = "Bearer " + tokenInfo!!.token
                    )
                    // Status is checked on the returned Response, so a 503 arriving this way maps
                    // to networkError; serverError can come only from the catch block.
                    if (gradeResponse.isSuccessful) {
                        Log.d(
                            this::class.java.name,
                            "getBatteryGrade",
                            "Success: ${gradeResponse.body()}"
                        )
                        val gradeResBody = gradeResponse.body()
                        if (gradeResBody != null) {
                            Result.success(value = gradeResBody)
                        } else {
                            // For example, a 204 reply with no content lands here.
                            Result.failure(exception = ResultError.getBatteryGradeError)
                        }
                    } else {
                        Log.e(
                            this::class.java.name,
                            "getBatteryGrade",
                            "Error: ${gradeResponse.message()} Code: ${gradeResponse.code()}"
                        )
                        Result.failure(exception = ResultError.networkError)
                    }
                } catch (e: Exception) {
                    Log.e(this::class.java.name, "getBatteryGrade", "request failed", e)
                    // Exceptions without a status code, such as a connection failure, skip the
                    // range check and give networkError.
                    if (e is retrofit2.HttpException) {
                        val code = e.code()
                        Log.e(
                            this::class.java.name,
                            "getBatteryGrade",
                            "request failed with code: $code"
                        )
                        // Bounds are inclusive, so 500 and 599 map to serverError while 499 and
                        // 600 do not.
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
