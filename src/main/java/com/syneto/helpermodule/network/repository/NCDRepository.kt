/*
 * Sends device registrations and NCD result notifications to a backend, each as a suspend call
 * returning Result<Boolean>. Both public methods first ask sessionRepository whether a session is
 * started. If it is not, they return missingSessionData without any network call. If it is, they
 * read sessionId, roomId and key from appStateManager.sessionData, so sessionData must be non-null
 * whenever isSessionStarted() is true, or the !! reads throw. Responses are judged first on HTTP
 * success and then on a body status, where only 0 means success. Failures map to ResultError
 * values the same way in both methods.
 */
package com.syneto.helpermodule.network.repository

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.network.api.NCDApi
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.network.data.request.Application
import com.syneto.helpermodule.network.data.request.DeviceData
import com.syneto.helpermodule.network.data.request.JsonData
import com.syneto.helpermodule.network.data.request.NotificationData
import com.syneto.helpermodule.network.data.request.NotificationRequestData
import com.syneto.helpermodule.network.data.request.OperationData
import com.syneto.helpermodule.network.data.request.RegisterDeviceRequest
import com.syneto.helpermodule.network.data.request.System
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.helpermodule.utils.AppStateManager
import javax.inject.Inject
import retrofit2.HttpException

class NCDRepository @Inject constructor(
    private val api: NCDApi,
    private val sessionRepository: SessionRepository,
    val appStateManager: AppStateManager,
) {

    suspend fun registerDevice(
        fmcToken: String,
        device: DeviceData,
    ): Result<Boolean> {
        Log.d(javaClass.name, "registerDevice()")

        // The whole if/else is the returned expression, so each branch and each try/catch path
        // must end in a Result.
        return if (sessionRepository.isSessionStarted()) {
            // Arguments are positional (device, token, sessionId, roomId), so their order must
            // match the RegisterDeviceRequest constructor.
            val registerDeviceRequest = RegisterDeviceRequest(
                device,
                fmcToken,
                appStateManager.sessionData!!.sessionId,
                appStateManager.sessionData!!.roomId,
            )

            Log.d(javaClass.name, "registerDevice()", "registerDeviceRequest: $registerDeviceRequest}")

            try {
                val response = api.registerDevice(registerDeviceRequest)
                if (response.isSuccessful) {
                    Log.d(javaClass.name, "registerDevice", "Success: ${response.body()}")
                    response.body()?.let {
                        // Only status 0 counts as registered; for example status 1 yields
                        // registerDeviceError even though HTTP succeeded.
                        if (it.status == 0) {
                            Result.success(true)
                        } else {
                            Log.d(javaClass.name, "registerDevice", "Wrong status: ${it.status}")
                            Result.failure(ResultError.registerDeviceError)
                        }
                    } ?: run {
                        // A successful HTTP response with no body is treated like a wrong status,
                        // not as a network failure.
                        Result.failure(ResultError.registerDeviceError)
                    }
                } else {
                    Log.e(javaClass.name, "registerDevice", "Error: ${response.message()} Code: ${response.code()}")
                    // Any non-2xx response returned without throwing maps to networkError,
                    // whatever its code.
                    Result.failure(ResultError.networkError)
                }
            } catch (e: Exception) {
                Log.e(javaClass.name, "registerDevice", "request failed", e)
                if (e is HttpException) {
                    val code = e.code()
                    Log.e(javaClass.name, "registerDevice", "request failed with code: $code")
                    // For example, a thrown 500 yields serverError and a thrown 401 yields
                    // networkError.
                    if (code in 500..599) {
                        Result.failure(ResultError.serverError)
                    } else {
                        Result.failure(ResultError.networkError)
                    }
                } else {
                    Result.failure(ResultError.networkError)
                }
            }
        } else {
            Log.d(javaClass.name, "registerDevice() : ", "session not started")
            Result.failure(ResultError.missingSessionData)
        }
    }

    suspend fun sendNCDNotification(
        fcmToken: String,
        flowType: Int,
        operationData: ReportOperation,
        system: System,
        application: Application,
    ): Result<Boolean> {
        // The log label only tests for the verify code, so any flowType other than 4, not just 3,
        // is logged as "diagnostic".
        Log.d(
            javaClass.name,
            "sendNCDNotification() : ",
            "flowType : " + if (flowType == verifyType) "verify" else "diagnostic",
        )
        Log.d(javaClass.name, "sendNCDNotification() : ", "operationData : $operationData")

        // Same session gate as registerDevice; the payload is built only after it passes, because
        // constructNotificationData reads sessionData with !!.
        return if (sessionRepository.isSessionStarted()) {
            val notificationData = constructNotificationData(
                fcmToken,
                flowType,
                operationData,
                system,
                application,
            )

            Log.d(javaClass.name, "sendNCDNotification()", "notificationData: $notificationData}")

            try {
                val response = api.sendNCDNotification(notificationData)
                if (response.isSuccessful) {
                    Log.d(javaClass.name, "sendNCDNotification", "Success: ${response.body()}")
                    response.body()?.let {
                        // As with registration, only body status 0 is success; anything else
                        // yields sendNCDNotificationError.
                        if (it.status == 0) {
                            Result.success(true)
                        } else {
                            Log.d(javaClass.name, "sendNCDNotification", "Wrong status: ${it.status}")
                            Result.failure(ResultError.sendNCDNotificationError)
                        }
                    } ?: run {
                        Result.failure(ResultError.sendNCDNotificationError)
                    }
                } else {
                    Log.e(javaClass.name, "sendNCDNotification", "Error: ${response.message()} Code: ${response.code()}")
                    Result.failure(ResultError.networkError)
                }
            } catch (e: Exception) {
                Log.e(javaClass.name, "sendNCDNotification", "request failed", e)
                if (e is HttpException) {
                    val code = e.code()
                    Log.e(javaClass.name, "sendNCDNotification", "request failed with code: $code")
                    if (code in 500..599) {
                        Result.failure(ResultError.serverError)
                    } else {
                        Result.failure(ResultError.networkError)
                    }
                } else {
                    Result.failure(ResultError.networkError)
                }
            }
        } else {
            Log.d(javaClass.name, "sendNCDNotification() : ", "session not started")
            Result.failure(ResultError.missingSessionData)
        }
    }

    /**
     * flowType decides which detail fields are sent. With 3, only diagnosticsDetails is kept. With
     * 4, uid and verifyDetails are kept. With any other value, all three are null, while
     * operationType still carries the raw flowType.
     */
    private fun constructNotificationData(
        fcmToken: String,
        flowType: Int,
        testCaseData: ReportOperation,
        system: System,
        application: Application,
    ): NotificationRequestData {
        // Writes the token into the caller's own device object, so the caller's ReportOperation is
        // changed as well; a null device skips this, and the payload then carries no device.
        testCaseData.device?.fcmToken = fcmToken

        // The key is the session key with "_result" appended, for example "abc" becomes
        // "abc_result"; roomId and sessionId also come from the current session data.
        return NotificationRequestData(
            data = NotificationData(
                jsonData = JsonData(
                    application = application,
                    system = system,
                    operation = OperationData(
                        duration = testCaseData.duration,
                        errorCode = testCaseData.errorCode,
                        status = testCaseData.status,
                        timestamp = testCaseData.timestamp,
                        type = testCaseData.type,
                        utcOffset = testCaseData.utcOffset,
                        device = testCaseData.device,
                        diagnosticsDetails = if (flowType == diagnosticType) testCaseData.diagnosticsDetails else null,
                        uid = if (flowType == verifyType) testCaseData.uid else null,
                        verifyDetails = if (flowType == verifyType) testCaseData.verifyDetails else null,
                    ),
                    operationType = flowType,
                ),
                key = "${appStateManager.sessionData!!.key}_result",
                sessionId = appStateManager.sessionData!!.sessionId,
            ),
            notification = "on_session_results",
            roomId = appStateManager.sessionData!!.roomId,
        )
    }

    /**
     * Operation type codes shared by the logging in sendNCDNotification and the field selection in
     * constructNotificationData.
     */
    companion object {
        private const val diagnosticType = 3
        private const val verifyType = 4
    }
}
