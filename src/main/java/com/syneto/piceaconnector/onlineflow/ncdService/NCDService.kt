/*
 * Sends two kinds of POST requests to a notification backend: a device registration carrying a
 * push token, and a session-results notification built from an operation's JSON. Both public
 * methods first require SessionService to report a started session, and they read its session id,
 * room id and key to fill the request body. They then make the network call on a new thread and
 * report through the callback. The shared sendRequest writes the JSON body, reads the reply and
 * turns every failure into null, so callbacks only ever receive true or null, never false, and
 * they run on that worker thread rather than the caller's.
 */
package com.syneto.piceaconnector.onlineflow.ncdService

import android.content.Context
import com.syneto.piceaconnector.onlineflow.OnlineFlowActivity
import com.syneto.piceaconnector.onlineflow.sessionService.SessionService
import logging.Logger
import device.DisplayUtils
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject
import sysinfo.SystemInfo

object NCDService {
    private const val registerURL = "https://api.service.example/ncd/v1/register"
    private const val serviceURL = "https://api.service.example/ncd/v1/notification"
    private const val CLASS_NAME = "NCDService"

    /**
     * The request body is built on the calling thread, so the device info and session values are
     * captured before the thread starts; a JSONException from building it reaches the caller,
     * while network failures arrive as callback(null).
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun registerDevice(context: Context, fmcToken: String, callback: (success: Boolean?) -> Unit) {
        Logger.logInfo(CLASS_NAME, "registerDevice() : ", "")

        if (!SessionService.isSessionStarted()) {
            Logger.logInfo(CLASS_NAME, "registerDevice() : ", "session not started")
            // Without a session there is no session id or room id to send, so the callback gets
            // null at once, on the calling thread, and no request is made.
            callback(null)
            return
        }

        val requestData = JSONObject()

        requestData.put("device", DisplayUtils.getDeviceInfo(context).toJson())
        // The parameter fmcToken is sent under the field name fcm_token.
        requestData.put("fcm_token", fmcToken)
        requestData.put("session_id", SessionService.sessionId)
        requestData.put("room_id", SessionService.roomId)

        // Each call starts a plain new thread for the network I/O, and the callback is invoked
        // from that thread, so any UI work in it has to be posted to the main thread by the
        // caller.
        Thread {
            Logger.logInfo(CLASS_NAME, "registerDevice() : ", "request data " + requestData)
            val response = this.sendRequest(URL(registerURL), requestData.toString())
            Logger.logInfo(CLASS_NAME, "registerDevice() : ", "response data " + response)
            // sendRequest already returns null unless the status is 0, so this check only confirms
            // it; a null response covers HTTP errors, unparseable bodies and exceptions alike.
            if (response != null && response.getInt("status") == 0) {
                callback(true)
            } else {
                callback(null)
            }
        }.start()
    }

    /**
     * The body comes from prepareNotificationData, which reads required fields from operationData;
     * a missing field throws JSONException on the calling thread before any thread is started.
     */
    @JvmStatic
    fun sendNCDNotification(
        flowType: OnlineFlowActivity.FlowType,
        operationData: JSONObject,
        context: Context,
        callback: (success: Boolean?) -> Unit
    ) {
        Logger.logInfo(CLASS_NAME, "sendNCDNotification() : ", "flowType : " + flowType.name)
        Logger.logInfo(CLASS_NAME, "sendNCDNotification() : ", "operationData : " + operationData)

        if (!SessionService.isSessionStarted()) {
            Logger.logInfo(CLASS_NAME, "sendNCDNotification() : ", "session not started")
            callback(null)
            return
        }

        val requestData = prepareNotificationData(flowType, operationData, context)

        Thread {
            val response = this.sendRequest(URL(serviceURL), requestData.toString())
            if (response != null && response.getInt("status") == 0) {
                callback(true)
            } else {
                callback(null)
            }
        }.start()
    }

    // Returns the server response only for HTTP 200 with status 0, otherwise null.
    private fun sendRequest(url: URL, requestBody: String): JSONObject? {
        try {
            var responseData: JSONObject? = null

            Logger.logInfo(CLASS_NAME, "sendRequest()", "Sending request: $requestBody")
            Logger.logInfo(CLASS_NAME, "sendRequest()", "Request URL: $url")

            // A new connection is opened for every request; connectTimeout is 10000 ms, so setting
            // up the connection may take up to ten seconds.
            val connection = url.openConnection() as HttpURLConnection

            connection.doInput = true
            connection.doOutput = true
            connection.connectTimeout = 10000
            connection.setRequestProperty("Content-Type", "application/json")

            connection.requestMethod = "POST"
            val outputStreamWriter = OutputStreamWriter(connection.outputStream)
            // use closes the writer and with it the request stream, so the whole body is sent
            // before responseCode is read below.
            outputStreamWriter.use {
                it.write(requestBody)
                it.flush()
            }

            val responseCode = connection.responseCode

            Logger.logInfo(CLASS_NAME, "sendRequest()", "HTTP status code: $responseCode")

            // For non-200 codes the body comes from errorStream so the server's error text can
            // still be logged; if errorStream is null, building the reader throws and the catch
            // returns null.
            val inputStream = if (responseCode == 200) {
                connection.inputStream
            } else {
                Logger.logError(CLASS_NAME, "sendRequest()", "Failed to send request to server! HTTP status code: $responseCode")
                connection.errorStream
            }

            val responseBody = InputStreamReader(inputStream).buffered().use { it.readText() }
            Logger.logInfo(CLASS_NAME, "sendRequest()", "Server response: $responseBody")

            // The body is parsed for every status code; a body that is not JSON throws
            // JSONException, which the catch turns into null.
            val responseJSON = JSONObject(responseBody)

            // Example: HTTP 200 with {"status":1} parses but returns null, and HTTP 500 with
            // {"status":0} also returns null.
            if (responseCode == 200 && responseJSON.getInt("status") == 0) {
                responseData = responseJSON
            }

            return responseData
        } catch (ex: Exception) {
            Logger.logError(CLASS_NAME, "sendRequest()", "Failed to send request to server! Exception: $ex")
            ex.printStackTrace()
            return null
        }
    }

    /**
     * Builds three nested levels: the outer object with room_id and the fixed notification name
     * on_session_results, then a data object with session_id and the suffixed key, then json_data
     * holding application and system info, the operation fields and the flow's type value. getInt,
     * getString and getJSONObject throw JSONException when a field is missing or of the wrong
     * type, so operationData must carry all seven common fields.
     */
    private fun prepareNotificationData(
        flowType: OnlineFlowActivity.FlowType,
        operationData: JSONObject,
        context: Context
    ): JSONObject {
        val applicationInfo = SystemInfo.applicationInfo(context)
        val systemInfo = SystemInfo.systemInfo(context)
        val operationInfo = JSONObject()

        operationInfo.put("duration", operationData.getInt("duration"))
        operationInfo.put("error_code", operationData.getInt("error_code"))
        operationInfo.put("status", operationData.getInt("status"))
        operationInfo.put("timestamp", operationData.getString("timestamp"))
        operationInfo.put("type", operationData.getInt("type"))
        operationInfo.put("utc_offset", operationData.getInt("utc_offset"))
        operationInfo.put("device", operationData.getJSONObject("device"))

        // VERIFY adds uid and verify_details, DIAGNOSTIC adds diagnostics_details, and any other
        // flow type sends only the seven common fields.
        if (flowType == OnlineFlowActivity.FlowType.VERIFY) {
            operationInfo.put("uid", operationData.getString("uid"))
            operationInfo.put("verify_details", operationData.getJSONObject("verify_details"))
        } else if (flowType == OnlineFlowActivity.FlowType.DIAGNOSTIC) {
            operationInfo.put("diagnostics_details", operationData.getJSONObject("diagnostics_details"))
        }

        val jsonData = JSONObject()
        jsonData.put("application", applicationInfo)
        jsonData.put("system", systemInfo)
        jsonData.put("operation", operationInfo)
        jsonData.put("operation_type", flowType.type)

        val data = JSONObject()
        data.put("json_data", jsonData)
        // Example: with SessionService.key "abc" this sends "abc_result".
        data.put("key", SessionService.key + "_result")
        data.put("session_id", SessionService.sessionId)

        val requestData = JSONObject()
        requestData.put("data", data)
        requestData.put("notification", "on_session_results")
        requestData.put("room_id", SessionService.roomId)

        return requestData
    }
}
