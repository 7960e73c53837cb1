/*
 * Sends report payloads to the report endpoints and wraps each outcome in a Kotlin Result. Each of
 * the three suspend methods first asks ValidationRepository for a REPORT_API token and stops there
 * if that fails. Otherwise it sends its request with a "Bearer <token>" header and maps the reply
 * to shared ResultError values. A failed HTTP response becomes networkError, a thrown
 * HttpException with a 5xx code becomes serverError, and a missing body becomes uploadReportError.
 * Apart from the two injected dependencies the class keeps no state, so calls do not depend on
 * each other.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.ReportApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.ReportRequest
import com.syneto.helpermodule.network.data.request.reporter.ReportDataRequest
import com.syneto.helpermodule.network.data.request.reporter.ReportEmailRequest
import com.syneto.helpermodule.network.data.response.ReportResponse
import com.syneto.helpermodule.network.data.response.SendReportResponse
import com.syneto.helpermodule.network.data.response.TokenInfo
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

/**
 * Repository for the report endpoints. Every public call first resolves a
 * valid token via [ValidationRepository.getValidToken] with `REPORT_API`.
 *
 * @param validationRepository used to fetch a bearer token.
 * @param api Retrofit service for the report endpoints.
 */
class ReportRepository @Inject constructor(
    private val validationRepository: ValidationRepository,
    private val api: ReportApi,
) {
    /**
     * Upload a [ReportRequest].
     *
     * @param reportData pre-built report payload.
     * @return success with `true` when the server reports status 0, otherwise a failure.
     */
    suspend fun uploadReport(reportData: ReportRequest): Result<Boolean> {
        Log.d(javaClass.name, "uploadReport()")
        val tokenResult = validationRepository.getValidToken(ValidationType.REPORT_API)
        // getOrNull yields null on failure, so reading it before the success check is harmless;
        // the !! below relies on a successful Result carrying a non-null TokenInfo.
        val info: TokenInfo? = tokenResult.getOrNull()
        if (!tokenResult.isSuccess) {
            Log.e(javaClass.name, "uploadReport", "Network Error")
            // The token lookup's own exception is passed through unchanged, so callers can see
            // validation errors that are not ResultError values.
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }
        val token = info!!.token

        return try {
            // The token is fetched again on every call rather than cached here, so expiry handling
            // is left to getValidToken.
            val response: Response<ReportResponse> = api.uploadReport(reportData, "Bearer $token")
            if (response.isSuccessful) {
                Log.d(javaClass.name, "uploadReport", "Success: ${response.body()}")
                val body: ReportResponse? = response.body()
                if (body != null) {
                    // Only status 0 counts as success; for example a 2xx reply whose body has
                    // status 1 is logged and returned as uploadReportError.
                    if (body.status == 0) {
                        Result.success(true)
                    } else {
                        Log.d(javaClass.name, "uploadReport", "Wrong status: ${body.status}")
                        Result.failure(ResultError.uploadReportError)
                    }
                } else {
                    // A 2xx reply with no body is still treated as a failed upload.
                    Result.failure(ResultError.uploadReportError)
                }
            } else {
                Log.e(javaClass.name, "uploadReport", "Error: ${response.message()} Code: ${response.code()}")
                // Any non-2xx status that arrives as a Response, including 500 to 599, is mapped
                // here to networkError rather than serverError.
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "uploadReport", "request failed", e)
            // Only a thrown HttpException is split by status code; for example 503 gives
            // serverError and 404 falls through to networkError.
            if (e is HttpException) {
                val code = e.code()
                Log.e(javaClass.name, "registerDevice", "request failed with code: $code")
                if (code in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            // Every other exception, such as an IOException from a dropped connection, is reported
            // as networkError.
            Result.failure(ResultError.networkError)
        }
    }

    /**
     * Submit a [ReportDataRequest].
     *
     * @param reportData report payload.
     * @return the server's [SendReportResponse] on success, otherwise a failure.
     */
    suspend fun report(reportData: ReportDataRequest): Result<SendReportResponse> {
        Log.d(javaClass.name, "report()")
        val tokenResult = validationRepository.getValidToken(ValidationType.REPORT_API)
        val info: TokenInfo? = tokenResult.getOrNull()
        // The failure is returned before the request is built, so the API is never called without
        // a token.
        if (!tokenResult.isSuccess) {
            Log.e(javaClass.name, "report", "Network Error")
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }
        val token = info!!.token

        return try {
            val response: Response<SendReportResponse> = api.report(reportData, "Bearer $token")
            if (response.isSuccessful) {
                Log.d(javaClass.name, "report", "Success: ${response.body()}")
                // Unlike uploadReport, there is no status check here; any non-null body is handed
                // back to the caller as is.
                val body: SendReportResponse? = response.body()
                if (body != null) {
                    Result.success(body)
                } else {
                    // A successful reply with an empty body reuses uploadReportError, so callers
                    // cannot tell which of the three calls produced it.
                    Result.failure(ResultError.uploadReportError)
                }
            } else {
                Log.e(javaClass.name, "report", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "report", "request failed", e)
            if (e is HttpException) {
                val code = e.code()
                Log.e(javaClass.name, "registerDevice", "request failed with code: $code")
                // Same mapping as in uploadReport: only codes 500 through 599 become serverError.
                if (code in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            Result.failure(ResultError.networkError)
        }
    }

    /**
     * Send a [ReportEmailRequest].
     *
     * @param reportData email payload.
     * @return the server's [SendReportResponse] on success, otherwise a failure.
     */
    suspend fun emailReport(reportData: ReportEmailRequest): Result<SendReportResponse> {
        Log.d(javaClass.name, "emailReport()")
        val tokenResult = validationRepository.getValidToken(ValidationType.REPORT_API)
        val info: TokenInfo? = tokenResult.getOrNull()
        // Same token gate as the other two methods; a failed lookup skips the request entirely.
        if (!tokenResult.isSuccess) {
            Log.e(javaClass.name, "emailReport", "Network Error")
            return Result.failure(tokenResult.exceptionOrNull()!!)
        }
        val token = info!!.token

        return try {
            // Only the endpoint differs from report(): both take a bearer token and return a
            // SendReportResponse, and their result mapping is the same.
            val response: Response<SendReportResponse> = api.sendEmail(reportData, "Bearer $token")
            if (response.isSuccessful) {
                Log.d(javaClass.name, "emailReport", "Success: ${response.body()}")
                val body: SendReportResponse? = response.body()
                if (body != null) {
                    // The SendReportResponse is returned without any check on its contents.
                    Result.success(body)
                } else {
                    Result.failure(ResultError.uploadReportError)
                }
            } else {
                Log.e(javaClass.name, "emailReport", "Error: ${response.message()} Code: ${response.code()}")
                Result.failure(ResultError.networkError)
            }
        } catch (e: Exception) {
            Log.e(javaClass.name, "emailReport", "request failed", e)
            if (e is HttpException) {
                val code = e.code()
                Log.e(javaClass.name, "registerDevice", "request failed with code: $code")
                if (code in 500..599) {
                    return Result.failure(ResultError.serverError)
                }
            }
            // Non-HTTP failures and HttpExceptions whose codes are outside 500 to 599 end here as
            // networkError.
            Result.failure(ResultError.networkError)
        }
    }
}
