/*
 * Fetches the data for the current session from a remote session API and reports the outcome as a
 * Result. It first asks ValidationRepository for a SESSION_API token, then checks that
 * AppStateManager holds session data. Only then does it send the session id and key with the
 * token. Each outcome maps to a ResultError: missing session data, an invalid link, a server error
 * or a network error.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.SessionApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.SessionDataRequest
import com.syneto.helpermodule.utils.AppStateManager
import org.json.JSONObject
import retrofit2.HttpException
import javax.inject.Inject

class SessionRepository @Inject constructor(
    private val api: SessionApi,
    private val validationRepository: ValidationRepository,
    val appStateManager: AppStateManager,
) {

    fun isSessionStarted(): Boolean {
        Log.d(tag = this@SessionRepository.javaClass.name, "isSessionStarted()", "")
        // A session counts as started only while appStateManager holds non-null sessionData.
        return appStateManager.sessionData != null
    }

    suspend fun getSessionData(): Result<JSONObject> {
        val tag = this@SessionRepository.javaClass.name
        Log.d(tag = tag, msg = "getSessionData()")

        // Retrieve a token
        val validTokenResult = validationRepository.getValidToken(ValidationType.SESSION_API)
        val validToken = validTokenResult.getOrNull()

        // The token is requested before this check, so a token request is made even when no
        // session exists. A missing session is reported ahead of a token failure.
        if (!isSessionStarted()) {
            Log.e(tag, "getSessionData", "No Session Data")
            return Result.failure(ResultError.missingSessionData)
        } else if (validTokenResult.isFailure) {
            Log.e(tag, "getSessionData", "Network Error")
            return Result.failure(validTokenResult.exceptionOrNull()!!)
        } else {

            // Reaching this branch means the token result did not fail and sessionData was
            // non-null when it was checked.
            val token = validToken!!.token
            val sessionData = appStateManager.sessionData!!
            val sessionDataRequest = SessionDataRequest(
                sessionId = sessionData.sessionId,
                key = sessionData.key,
            )
            Log.d(tag, "getSessionData", "sessionDataRequest: $sessionDataRequest}")

            try {
                val response = api.getSessionData(
                    sessionDataRequest,
                    "Bearer $token",
                )
                if (response.isSuccessful) {
                    Log.d(tag, "getSessionData", "Success: ${response.body()}")
                    val body = response.body()

                    body?.run {
                        // Only status 0 counts as success. The body's jsonData is converted
                        // through its string form into a new JSONObject.
                        return if (status == 0) {
                            Result.success(JSONObject(body.jsonData.toString()))
                        } else {
                            Log.d(
                                tag = tag,
                                methodName = "getSessionData",
                                "Wrong status: $status",
                            )
                            Result.failure(ResultError.invalidLinkError)
                        }
                    }
                    // A successful response with a null body is also reported as an invalid link.
                    return Result.failure(ResultError.invalidLinkError)
                } else {
                    Log.e(
                        tag = tag,
                        methodName = "getSessionData",
                        "Error: ${response.message()} Code: ${response.code()}",
                    )
                    // Any non-successful response returned without an exception maps to
                    // networkError, whatever its code.
                    return Result.failure(ResultError.networkError)
                }
            } catch (e: Exception) {
                Log.e(tag, "getSessionData", "request failed", e)
                if (e is HttpException) {
                    val httpErrorCode = e.code()
                    Log.e(
                        tag = tag,
                        methodName = "getSessionData",
                        "request failed with code: $httpErrorCode",
                    )
                    // Only an HttpException with a code from 500 to 599, such as 503, becomes
                    // serverError. A 404 HttpException or any other exception falls through to
                    // networkError.
                    if (httpErrorCode in 500..599) {
                        return Result.failure(ResultError.serverError)
                    }
                }
                return Result.failure(ResultError.networkError)
            }
        }
    }
}
