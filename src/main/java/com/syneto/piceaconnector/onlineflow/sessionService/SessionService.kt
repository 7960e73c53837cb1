/*
 * Holds the current session's id, room id and key as process-wide state, and fetches that
 * session's data from a session service over HTTPS. startSession sets all three together only when
 * each is non-empty, closeSession clears them, and isSessionStarted reports whether all three are
 * present; NCDService reads these values after checking it. getSessionData needs both a started
 * session and a token from TokenService, and it posts the session id and key with a bearer token
 * on a new thread. It hands the json_data part of a status-0 reply to its callback.
 */
package com.syneto.piceaconnector.onlineflow.sessionService

import android.content.Context
import com.syneto.piceaconnector.onlineflow.validationToken.TokenService
import logging.Logger
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

object SessionService {

    private const val CLASS_NAME = "SessionService"

    private const val GET_SESSION_SERVICE = "get_session_data"
    private const val SEND_SESSION_SERVICE = "send_session_service"

    private var serviceURL: URL? = null

    /**
     * The setters are private, so only startSession and closeSession change these three fields.
     */
    var sessionId: String? = null
        private set

    var roomId: String? = null
        private set

    var key: String? = null
        private set

    @JvmStatic
    fun startSession(sessionId: String, roomId: String, key: String): Boolean {
        Logger.logInfo(CLASS_NAME, "startSession()", "Starting session")

        // The checks run in order and return before any assignment, so a rejected call leaves any
        // earlier session untouched; for example, startSession("s1", "", "k") returns false at the
        // room check and keeps the previous values. isEmpty rejects only zero-length strings, so
        // whitespace is accepted.
        if (sessionId.isEmpty()) {
            Logger.logInfo(CLASS_NAME, "startSession()", "session ID is empty")
            return false
        }
        if (roomId.isEmpty()) {
            Logger.logInfo(CLASS_NAME, "startSession()", "Room Id is empty")
            return false
        }
        if (key.isEmpty()) {
            Logger.logInfo(CLASS_NAME, "startSession()", "key Id is empty")
            return false
        }
        this.sessionId = sessionId
        this.roomId = roomId
        this.key = key

        return true
    }

    @JvmStatic
    fun closeSession() {
        Logger.logInfo(CLASS_NAME, "closeSession()", "Closing session.")
        // Clearing every field makes isSessionStarted false, so later NCDService and
        // getSessionData calls stop early with a null callback.
        this.sessionId = null
        this.roomId = null
        this.serviceURL = null
        this.key = null
    }

    @Throws(MalformedURLException::class)
    private fun getServiceURL(context: Context, endPoint: String): URL {
        // The endpoint name is appended to a fixed base path; for example, GET_SESSION_SERVICE
        // selects the get_session_data endpoint.
        return URL("https://api.service.example/session/v1/" + endPoint)
    }

    /**
     * The token is obtained on the calling thread; when there is no session or no token, the
     * callback receives null at once on that thread, and otherwise it is called from the worker
     * thread.
     */
    @JvmStatic
    @Throws(IOException::class, JSONException::class)
    fun getSessionData(context: Context, callback: (data: JSONObject?) -> Unit) {
        Logger.logInfo(CLASS_NAME, "getSessionData()", "getting session data")

        val validToken = TokenService.getValidToken(context)

        // The request proceeds only when a session is started and a token exists, so a missing
        // token does not reach the !! below.
        if (!isSessionStarted() || validToken == null) {
            callback(null)
            return
        }

        Thread {
            val serviceURL = this.getServiceURL(context, GET_SESSION_SERVICE)

            if (serviceURL != null) {
                val jsonData = JSONObject()
                // sessionId and key are read when the worker runs, not when getSessionData was
                // called, so a session closed in between changes the body.
                jsonData.put("session_id", sessionId)
                jsonData.put("key", key)

                Logger.logInfo(
                    CLASS_NAME,
                    "getSessionData()",
                    "request data : " + jsonData
                )
                val response = this.sendRequest(serviceURL, jsonData.toString(), validToken!!)
                Logger.logInfo(
                    CLASS_NAME,
                    "getSessionData()",
                    "response data : " + response
                )

                // sendRequest returns any JSON for HTTP 200, so the status field is checked here;
                // only status 0 passes the nested json_data object on, and anything else yields
                // null.
                if (response != null && response.getInt("status") == 0) {
                    callback(response.getJSONObject("json_data"))
                } else {
                    callback(null)
                }
            }
        }.start()
    }

    @JvmStatic
    fun isSessionStarted(): Boolean {
        Logger.logInfo(CLASS_NAME, "isSessionStarted()", "")
        return sessionId != null && roomId != null && key != null
    }

    // Returns the parsed response for HTTP 200, otherwise null.
    private fun sendRequest(url: URL, requestBody: String, validToken: String): JSONObject? {
        try {
            var responseData: JSONObject? = null

            Logger.logInfo(CLASS_NAME, "sendRequest()", "Sending request: $requestBody")
            Logger.logInfo(CLASS_NAME, "sendRequest()", "Request URL: $url")
            // The token itself is masked in the log, while the body and URL are written in full.
            Logger.logInfo(CLASS_NAME, "sendRequest()", "Request token: ***")

            val connection = url.openConnection() as HttpURLConnection

            connection.doInput = true
            connection.doOutput = true
            connection.connectTimeout = 10000

            connection.setRequestProperty("Content-Type", "application/json")
            // The token goes in a standard bearer Authorization header; the reply's status field
            // is not examined here but by the caller.
            connection.setRequestProperty("Authorization", "Bearer $validToken")

            connection.requestMethod = "POST"
            val outputStreamWriter = OutputStreamWriter(connection.outputStream)
            // Closing the writer completes the request body before responseCode triggers reading
            // the reply.
            outputStreamWriter.use {
                it.write(requestBody)
                it.flush()
            }

            val responseCode = connection.responseCode

            Logger.logInfo(CLASS_NAME, "sendRequest()", "HTTP status code: $responseCode")

            // Non-200 replies are read from errorStream only for logging; a null errorStream makes
            // the reader throw, which the catch turns into null.
            val inputStream = if (responseCode == 200) {
                connection.inputStream
            } else {
                Logger.logError(CLASS_NAME, "sendRequest()", "Failed to send request to server! HTTP status code: $responseCode")
                connection.errorStream
            }

            val responseBody = InputStreamReader(inputStream).buffered().use { it.readText() }
            Logger.logInfo(CLASS_NAME, "sendRequest()", "Server response: $responseBody")

            // Only a 200 reply is parsed; a 200 body that is not JSON throws and is caught, giving
            // null.
            if (responseCode == 200) {
                responseData = JSONObject(responseBody)
            }

            return responseData
        } catch (ex: Exception) {
            Logger.logError(CLASS_NAME, "sendRequest()", "Failed to send request to server! Exception: $ex")
            ex.printStackTrace()
            return null
        }
    }
}
