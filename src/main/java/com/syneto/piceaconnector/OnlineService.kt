/*
 * Connects the device to a socket.io server over a websocket only, joins a room named by the
 * connection ID, and then answers JSON commands from that room. Commands arrive on the command
 * event, move to a five-thread pool, and are dispatched by their "command" string to handlers that
 * drive the trade-in, verify, diagnostics and device-information services. Every outgoing response
 * or notification goes through one FIFO queue, and the next message is emitted only after the
 * server acks the one in flight. Callbacks from the verify and diagnostics operations, from device
 * information and from the process lifecycle become notifications on that same queue. In grading
 * mode the class also relays room and chat events to GradingSocketListener. connect must run first
 * because it sets the lateinit configuration and connection type, and disconnect ends with
 * release, which clears the listeners and the queue.
 */
package com.syneto.piceaconnector

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.model.QuestionData
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.model.workflowConfig.OnlineOperation
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration
import com.syneto.helpermodule.model.workflowConfig.TestCaseConfig
import com.syneto.helpermodule.model.workflowConfig.TestSetOptions
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.helpermodule.utils.Utilities
import com.syneto.licenseservice.LICService
import com.syneto.mmrservice.DeviceInformation
import com.syneto.reportingservice.Report
import com.syneto.tradeinservice.TradeInOffer
import com.syneto.tradeinservice.TradeInWorkflowService
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.configs.VerifySessionConfig
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.engineio.client.Transport
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * The context feeds the device-information, verify and trade-in singletons, the report objects and
 * the license query. The diagnostics service passed in is shared with the trade-in workflow
 * service, receives this class's operation listener, and is started directly when a trade-in
 * session opens.
 */
class OnlineService(private val context: Context, private val diagnosticsService: DiagnosticsService) {
    companion object {
        private const val TAG = "OnlineService"

        // The setting picea.online.url (a system property) points the connector at another server.
        private val BASE_URL: String get() = System.getProperty("picea.online.url") ?: "https://api.connector.example"

        /**
         * Field read from the payload of the grading room-joined event. Only a count of exactly
         * two fires onBothDevicesInRoom.
         */
        private const val CLIENT_AMOUNT_IN_ROOM = "clients"

        const val OPERATION_STATUS = "operation_status"
        const val OPERATION_STATUS_RESULTS_RECEIVED = "operation_status_results_received"
        const val OPERATION_STATUS_FINISH = "operation_status_finish"
        const val DUT_APPLICATION_ID = "dut_application_id"

        /**
         * Public error text sent as the error description by the get_highest_price, get_price and
         * finalize_offer handlers when the trade-in service reports no open session.
         */
        const val ERROR_TRADEIN_SESSION_NOT_OPEN = "Trade-in session not open"

        /**
         * Socket event names. This class emits joinRoom and leaveRoom. The two room events are
         * listened to only on grading connections, "new message" is both listened to there and
         * emitted by sendMessageToAssistant, and the last three are the JSON channels for
         * responses, notifications and commands.
         */
        private const val JOIN_ROOM = "joinRoom"
        private const val LEAVE_ROOM = "leaveRoom"
        private const val ON_SOCKET_JOINED_ROOM = "onSocketJoinedRoom"
        private const val ON_SOCKET_DISCONNECTED = "onSocketDisconnected"
        private const val ON_NEW_MESSAGE = "new message"
        private const val NEW_STATUS = "new_status"
        private const val RESPONSE = "jsonResponse"
        private const val NOTIFICATION = "jsonNotification"
        private const val COMMAND = "jsonCommand"
    }

    /**
     * onConnected fires only after the room join is acknowledged, and for ONLINE connections only
     * when the device reports itself supported. onConnecting fires on reconnect events,
     * onDisconnected on disconnect or reconnect_failed, and onConnectFailed only when socket setup
     * in connect throws.
     */
    interface OnlineServiceListener {
        fun onConnected()
        fun onConnecting()
        fun onDisconnected()
        fun onConnectFailed()
    }

    /**
     * The Boolean from onStartSessionRequested decides between a success and an error response.
     * onStartOperationRequested must return a Status value: SUCCESS, APPLICATION_NOT_READY, or
     * anything else, which is answered as an error.
     */
    interface OnlineVerifyListener {
        fun onStartSessionRequested(verifySessionConfig: VerifySessionConfig): Boolean
        fun onCloseSessionRequested()
        fun onStartOperationRequested(verifyOperationConfig: OperationConfigurationDetails): Int
        fun onStopOperationRequested(operationID: UUID)
    }

    /**
     * Same contract as the verify listener. Before onStartSessionRequested is called, the session
     * config has its session ID and the wireless diagnostics type set.
     */
    interface OnlineDiagnosticsListener {
        fun onStartSessionRequested(diagnosticsSessionConfig: DiagnosticsSessionConfig): Boolean
        fun onCloseSessionRequested()
        fun onStartOperationRequested(diagnosticsOperationConfig: OperationConfigurationDetails): Int
        fun onStopOperationRequested(operationID: UUID)
    }

    /**
     * A false result from onDeviceInfoInputRequested is answered with an "Active operation" error.
     * onErrorMessagesRequested receives an empty list that it may fill, and only a true result
     * sends that list's text as the error description.
     */
    interface OnlineDeviceInfoListener {
        fun onDeviceInfoInputRequested(identifiers: List<String>): Boolean
        fun onSetDeviceInfoRequested(values: Map<String, String>): Boolean
        fun onErrorMessagesRequested(errorMessages: ArrayList<String>): Boolean
    }

    /**
     * Called after a trade-in session opens or closes, after the highest-price reply is built, and
     * after every finalize attempt whether it succeeded or not.
     */
    interface OnlineTradeInListener {
        fun onOpenTradeinSession()
        fun onCloseSessionRequested()
        fun onHighestPriceRequested()
        fun onOfferFinalized()
    }

    /**
     * Invoked for the close_device_session command. Without this listener that command is answered
     * with an error.
     */
    interface OnlineGenericListener {
        fun onCloseDeviceSessionRequested()
    }

    /**
     * Grading callbacks. onBothDevicesInRoom fires when the room-joined payload counts two
     * clients, and onBothDevicesNotInRoom on the socket-disconnected event. onGradingItemProgress
     * receives the new_status value, and onGradingResults receives the whole message JSON as a
     * string.
     */
    interface GradingSocketListener {
        fun onBothDevicesInRoom()
        fun onBothDevicesNotInRoom()
        fun onGradingItemProgress(newStatus: String)
        fun onGradingResults(results: String)
    }

    /**
     * Chosen in connect from whether a grading operation config is present. It selects the socket
     * path, the extra grading listeners, what happens after the room join is acknowledged, and how
     * leaveRoom disconnects.
     */
    private enum class ConnectionType {
        ONLINE,
        GRADING
    }

    /**
     * Values written into the "status" field of response data, and also compared against the Int
     * returned by the start-operation listeners.
     */
    object Status {
        const val SUCCESS = 0
        const val ERROR = -1
        const val APPLICATION_NOT_READY = -2
    }

    /**
     * Accepted values of the "service" field in open_session, close_session and
     * is_service_supported command data.
     */
    private object Service {
        const val VERIFY = "verify"
        const val DIAGNOSTICS = "diagnostics"
        const val TRADEIN = "tradein"
    }

    /**
     * JSON field names shared by incoming commands, outgoing responses and notifications.
     */
    private object Key {
        const val STATUS = "status"
        const val MESSAGE = "message"
        const val ERROR = "error"
        const val DATA = "data"
        const val SUPPORTED = "supported"
        const val COMMAND = "command"
        const val NOTIFICATION = "notification"
        const val SENDER = "sender"
        const val RECEIVER = "receiver"
        const val TRANSACTION_ID = "transaction_id"
        const val USE_SESSION_API = "use_session_api"
        const val WORKFLOW_TYPE = "workflow_type"
        const val OPERATION_REPORT = "operation"
        const val APPLICATION = "application"
        const val SYSTEM = "system"
        const val ID = "id"
        const val DEVICE_ID = "device_id"
        const val UID = "uid"
        const val STATE = "state"
        const val REPORT = "report"
        const val OPERATION_ID = "operation_id"
        const val IDENTIFIERS = "identifiers"
        const val OS = "os"
        const val CHECKS = "checks"
        const val CASES = "cases"
        const val OPTIONS = "options"
        const val SETS = "sets"
        const val DEVICE = "device"
        const val DEVICES = "devices"
        const val SERVICE = "service"
        const val CUSTOM_QUESTIONS_DURATION = "custom_questions_duration"
        const val CUSTOM_QUESTION_ANSWERS = "custom_question_answers"
        const val TRADE_IN_STATUS = "trade_in_status"
        const val TRADE_IN_CAMPAIGN_ID = "campaign_id"
        const val TRADE_IN_CAMPAIGN_INPUT_DATA = "input_data"
        const val SESSION_ID = "session_id"
        const val CHECK_STATUS = "check_status"
        const val OPERATION_STATUS = "operation_status"
        const val CASE_STATUS = "case_status"
        const val SET_STATUS = "set_status"
        const val DATA_ERROR_MESSAGE = "error_description"
    }

    /**
     * Names placed in the "notification" field of outgoing notification envelopes.
     */
    private object Notification {
        const val ON_APPLICATION_STATE_CHANGED = "on_application_state_changed"
        const val ON_DEVICE_ADDED = "on_device_added"
        const val ON_DEVICE_UPDATED = "on_device_updated"
        const val ON_DEVICE_REMOVED = "on_device_removed"

        const val VERIFY_CHECK_STARTED = "verify_check_started"
        const val VERIFY_CHECK_PROGRESS = "verify_check_progress"
        const val VERIFY_CHECK_COMPLETED = "verify_check_completed"
        const val VERIFY_OPERATION_STARTED = "verify_operation_started"
        const val VERIFY_OPERATION_PROGRESS = "verify_operation_progress"
        const val VERIFY_OPERATION_COMPLETED = "verify_operation_completed"

        const val DIAGNOSTICS_TEST_CASE_STARTED = "diagnostics_test_case_started"
        const val DIAGNOSTICS_TEST_CASE_PROGRESS = "diagnostics_test_case_progress"
        const val DIAGNOSTICS_TEST_CASE_COMPLETED = "diagnostics_test_case_completed"
        const val DIAGNOSTICS_TEST_SET_STARTED = "diagnostics_test_set_started"
        const val DIAGNOSTICS_TEST_SET_PROGRESS = "diagnostics_test_set_progress"
        const val DIAGNOSTICS_TEST_SET_COMPLETED = "diagnostics_test_set_completed"
        const val DIAGNOSTICS_OPERATION_STARTED = "diagnostics_operation_started"
        const val DIAGNOSTICS_OPERATION_PROGRESS = "diagnostics_operation_progress"
        const val DIAGNOSTICS_OPERATION_COMPLETED = "diagnostics_operation_completed"

        const val SESSION_API_REPORT_DATA = "session_api_report_data"
    }

    object GradingItemStatus {
        const val START_SCREEN_SCRATCHES_VIEW = "screen_scratches_start_view"
        const val CAMERA_VIEW = "camera_view"
    }

    /**
     * Values of the incoming "command" field, matched in handleCommand. Any other value, including
     * a missing one, is answered by handleUnsupportedCommand.
     */
    private object Command {
        const val GET_HIGHEST_PRICE = "get_highest_price"
        const val FINALIZE_OFFER = "finalize_offer"
        const val OPEN_SESSION = "open_session"
        const val CLOSE_SESSION = "close_session"
        const val CLOSE_DEVICE_SESSION = "close_device_session"
        const val START_VERIFY = "start_verify"
        const val STOP_VERIFY = "stop_verify"
        const val START_DIAGNOSTICS = "start_diagnostics"
        const val STOP_DIAGNOSTICS = "stop_diagnostics"
        const val GET_DEVICES = "get_devices"
        const val GET_DEVICE_INFO = "get_device_info"
        const val IS_SERVICE_SUPPORTED = "is_service_supported"
        const val GET_SUPPORTED_CHECKS = "get_supported_checks"
        const val GET_SUPPORTED_SETS = "get_supported_sets"
        const val GET_SUPPORTED_CASES = "get_supported_cases"
        const val GET_PRICE = "get_price"
        const val SET_DEVICE_INFO = "set_device_info"
        const val REQUEST_DEVICE_INFO_INPUT = "request_device_info_input"
        const val GET_SESSION_INFO = "get_session_info"
        const val UPDATE_DEVICE_INFORMATION = "update_device_information"
    }

    /**
     * One queued emission: an event name plus its arguments, with a trailing Ack split off into
     * ack. This lets the emitter attach its own ack and then chain the caller's ack after it. At
     * least one argument is required, since last() on an empty array throws
     * NoSuchElementException.
     */
    private class Message(val event: String, vararg args: Any?) {
        var args: Array<Any?> = arrayOf(*args)
        var ack: Ack? = null

        init {
            // A trailing Ack argument is kept apart from the emitted arguments
            val lastArg = this.args.last()
            if (lastArg is Ack) {
                ack = lastArg
                // For arguments [id, ack] of size 2, copyOfRange(0, 1) leaves [id] as the emitted
                // arguments.
                this.args = this.args.copyOfRange(0, this.args.size - 1)
            }
        }
    }

    /**
     * Source of the device JSON embedded in responses and notifications, and of the device ID sent
     * with application-state changes.
     */
    private val deviceInformation: DeviceInformation = DeviceInformation.getInstance(context)

    /**
     * Singletons. The verify service answers supported-check queries and is started for trade-in
     * sessions, and the trade-in service carries all price and offer commands.
     */
    private val verifyService: VerifyService = VerifyService.getInstance(context)
    private val tradeinService: TradeInWorkflowService = TradeInWorkflowService.getInstance(context, diagnosticsService)

    /**
     * True while one emission awaits its server ack. handleNextMessage emits only when it is
     * false, so at most one message is outstanding. joinRoom also sets it, which holds the whole
     * queue until the room join is acknowledged.
     */
    private var waitingAck = false
    private val messageQueue: ArrayList<Message> = arrayListOf()

    /**
     * Commands and service callbacks run here, off the socket and main threads. Up to five
     * handlers can run at the same time, so responses are queued in the order they are enqueued,
     * not in the order the commands arrived.
     */
    private val executor = Executors.newFixedThreadPool(5)

    /**
     * Null before connect and after release. Nearly all uses go through ?., so they become no-ops
     * then.
     */
    private var socket: Socket? = null

    /**
     * Both lateinit fields are set only by connect. Any handler, leaveRoom or getConnectionID that
     * reads them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var connectionType: ConnectionType
    private lateinit var onlineConfig: OnlineConfig
    /**
     * Set by open_session from data.session_id, falling back to onlineConfig.sessionId when that
     * field is empty. Several handlers dereference it with !!, so they require an earlier
     * open_session.
     */
    private var sessionId: String? = null

    /**
     * Stored by the get_highest_price callback, even when the offer is null. Its required
     * questions supply the answers reported before get_price asks for a price.
     */
    var highestOffer: TradeInOffer? = null

    var onlineServiceListener: OnlineServiceListener? = null

    var onlineVerifyListener: OnlineVerifyListener? = null
    var onlineDiagnosticsListener: OnlineDiagnosticsListener? = null
    var onlineDeviceInfoListener: OnlineDeviceInfoListener? = null
    var onlineTradeInListener: OnlineTradeInListener? = null
    var onlineGenericListener: OnlineGenericListener? = null

    var gradingSocketListener: GradingSocketListener? = null

    // Keeps the load balancer cookie of the response for the following requests
    private val transportEventListener = Emitter.Listener { args ->
        val transport = args[0] as Transport
        // The manager emits "transport" for a transport it creates, so the header hooks below are
        // attached per transport and the cookie is captured again after a reconnect.
        transport.on("responseHeaders", Emitter.Listener { args ->
            val headers = args[0] as Map<String, List<String>>

            var cookie: String? = null
            if (headers.containsKey("Set-Cookie")) {
                headers["Set-Cookie"]?.let {
                    // When several Set-Cookie values contain the name, the last matching one wins.
                    for (value in it) {
                        if (value.contains("AWSALB")) {
                            cookie = value
                        }
                    }
                }
            }

            // The request-header hook is added only when a matching cookie was found. On each
            // later request of this transport it replaces any Cookie header with that single
            // value.
            cookie?.let {
                val cookieValue = it
                transport.on("requestHeaders", Emitter.Listener {
                    val modifiableHeaders = it[0] as MutableMap<String, List<String>>
                    modifiableHeaders["Cookie"] = mutableListOf(cookieValue)
                })
            }
        })
    }

    /**
     * Each connect event, including one that follows a reconnect, rejoins the room, because the
     * room join is what leads to onConnected.
     */
    private val connectEventListener = Emitter.Listener { args ->
        for (value in args) {
            Log.d(TAG, "connectEventListener", value.toString())
        }

        joinRoom()
    }

    /**
     * Reports connecting rather than connected, because onConnected waits for the room-join
     * acknowledgement that follows the connect event.
     */
    private val reconnectEventListener = Emitter.Listener { args ->
        Log.d(TAG, "reconnectEventListener", args.toString())

        notifyOnConnecting()
    }

    private val reconnectingEventListener = Emitter.Listener { args ->
        for (value in args) {
            Log.d(TAG, "reconnectingEventListener", value.toString())
        }

        notifyOnConnecting()
    }

    /**
     * Registered for both disconnect and reconnect_failed, so both reach onDisconnected.
     */
    private val disconnectEventListener = Emitter.Listener { args ->
        Log.d(TAG, "disconnectEventListener", args.toString())

        notifyOnDisconnected()
    }

    /**
     * Incoming error, response and notification events are only logged and change no state.
     */
    private val errorEventListener = Emitter.Listener { args ->
        Log.d(TAG, "errorEventListener", args.toString())
    }

    private val responseEventListener = Emitter.Listener { args ->
        Log.d(TAG, "responseEventListener", args.toString())
    }

    private val notificationEventListener = Emitter.Listener { args ->
        Log.d(TAG, "notificationEventListener", args.toString())
    }

    /**
     * Only a JSONObject first argument is handled, and anything else is dropped without a reply.
     * Handling runs on the pool so the socket's event thread is not blocked, for example by the
     * latch in get_price.
     */
    private val commandEventListener = Emitter.Listener { args ->
        args.firstOrNull()?.let { commandObject ->
            if (commandObject is JSONObject) {
                executor.execute {
                    handleCommand(commandObject)
                }
            }
        }
    }

    /**
     * Process-wide foreground and background tracking through ProcessLifecycleOwner. ON_START
     * sends on_application_state_changed with state 1, and ON_STOP sends it with state 0, each
     * with the generated device ID.
     */
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onActivityStarted() {
            // Lifecycle callbacks arrive on the main thread. Building the JSON and queuing the
            // message are moved to the pool.
            executor.execute {
                val data = JSONObject()
                    .put(Key.DEVICE_ID, deviceInformation.getGeneratedDeviceId())
                    .put(Key.STATE, 1)

                enqueueNotification(name = Notification.ON_APPLICATION_STATE_CHANGED, data = data, ack = Ack {
                    Log.d(TAG, "onActivityStarted()", it.toString())
                })
            }
        }

        // Mirror of onActivityStarted with state 0. The server ack is only logged.
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onActivityStopped() {
            executor.execute {
                val data = JSONObject()
                    .put(Key.DEVICE_ID, deviceInformation.getGeneratedDeviceId())
                    .put(Key.STATE, 0)

                enqueueNotification(name = Notification.ON_APPLICATION_STATE_CHANGED, data = data, ack = Ack {
                    Log.d(TAG, "onActivityStopped()", it.toString())
                })
            }
        }
    }

    private val deviceInformationListener = object : DeviceInformation.DeviceInformationListener {
        // Each update sends on_device_updated with the full current device JSON.
        override fun onDeviceInformationUpdated(deviceInformation: DeviceInformation) {
            executor.execute {
                enqueueNotification(name = Notification.ON_DEVICE_UPDATED, data = getDeviceInformationJSON(), ack = Ack {
                    Log.d(TAG, "onDeviceInformationUpdated()", it.toString())
                })
            }
        }

        override fun onPermissionsNeeded(permissions: Array<out String>, callback: DeviceInformation.PermissionsCallback) {
        }
    }

    /**
     * Each callback mirrors one verify event to a notification made of the device JSON plus a
     * check_status or operation_status object. The operation ID is not part of the payload.
     */
    private val verifyOperationListener = object : VerifyService.VerifyOperationListener {
        override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            executor.execute {
                enqueueNotification(name = Notification.VERIFY_CHECK_STARTED, data = getVerifyCheckStatusJSON(verifyCheckStatus), ack = Ack {
                    Log.d(TAG, "onCheckStarted()", it.toString())
                })
            }
        }

        override fun onCheckProgress(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            executor.execute {
                enqueueNotification(name = Notification.VERIFY_CHECK_PROGRESS, data = getVerifyCheckStatusJSON(verifyCheckStatus), ack = Ack {
                    Log.d(TAG, "onCheckProgress()", it.toString())
                })
            }
        }

        override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            executor.execute {
                enqueueNotification(name = Notification.VERIFY_CHECK_COMPLETED, data = getVerifyCheckStatusJSON(verifyCheckStatus), ack = Ack {
                    Log.d(TAG, "onCheckFinished()", it.toString())
                })
            }
        }

        override fun onOperationStarted(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            executor.execute {
                enqueueNotification(name = Notification.VERIFY_OPERATION_STARTED, data = getVerifyOperationStatusJSON(verifyOperationStatus), ack = Ack {
                    Log.d(TAG, "onOperationStarted()", it.toString())
                })
            }
        }

        override fun onOperationProgress(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            executor.execute {
                enqueueNotification(name = Notification.VERIFY_OPERATION_PROGRESS, data = getVerifyOperationStatusJSON(verifyOperationStatus), ack = Ack {
                    Log.d(TAG, "onOperationProgress()", it.toString())
                })
            }
        }

        override fun onOperationFinished(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            executor.execute {
                enqueueNotification(name = Notification.VERIFY_OPERATION_COMPLETED, data = getVerifyOperationStatusJSON(verifyOperationStatus), ack = Ack {
                    Log.d(TAG, "onOperationFinished()", it.toString())
                })

                // After the completion notification is queued, the final operation report also
                // goes out as a session API notification tagged with this operation ID.
                sendSessionApiNotification(operationId = operationID.toString(), operation = verifyOperationStatus.getAsObject())
            }
        }

        override fun onPermissionsNeeded(permissions: Array<out String>, callback: VerifyService.PermissionsCallback) {
        }
    }

    /**
     * Same pattern for diagnostics: the device JSON plus a case_status, set_status or
     * operation_status object serialized with Utilities.toJsonObject.
     */
    private val diagnosticsOperationListener = object : DiagnosticsOperationListener {
        override fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_TEST_CASE_STARTED, data = getDiagnosticsTestCaseStatusJSON(caseStatus), ack = Ack {
                    Log.d(TAG, "onTestCaseStarted()", it.toString())
                })
            }
        }

        override fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_TEST_CASE_PROGRESS, data = getDiagnosticsTestCaseStatusJSON(caseStatus), ack = Ack {
                    Log.d(TAG, "onTestCaseProgress()", it.toString())
                })
            }
        }

        override fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_TEST_CASE_COMPLETED, data = getDiagnosticsTestCaseStatusJSON(caseStatus), ack = Ack {
                    Log.d(TAG, "onTestCaseFinished()", it.toString())
                })
            }
        }

        override fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_TEST_SET_STARTED, data = getDiagnosticsTestSetStatusJSON(setStatus), ack = Ack {
                    Log.d(TAG, "onTestSetStarted()", it.toString())
                })
            }
        }

        override fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_TEST_SET_PROGRESS, data = getDiagnosticsTestSetStatusJSON(setStatus), ack = Ack {
                    Log.d(TAG, "onTestSetProgress()", it.toString())
                })
            }
        }

        override fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_TEST_SET_COMPLETED, data = getDiagnosticsTestSetStatusJSON(setStatus), ack = Ack {
                    Log.d(TAG, "onTestSetFinished()", it.toString())
                })
            }
        }

        override fun onOperationStarted(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_OPERATION_STARTED, data = getDiagnosticsOperationStatusJSON(operationStatus), ack = Ack {
                    Log.d(TAG, "onOperationStarted()", it.toString())
                })
            }
        }

        override fun onOperationProgress(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_OPERATION_PROGRESS, data = getDiagnosticsOperationStatusJSON(operationStatus), ack = Ack {
                    Log.d(TAG, "onOperationProgress()", it.toString())
                })
            }
        }

        override fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
            executor.execute {
                enqueueNotification(name = Notification.DIAGNOSTICS_OPERATION_COMPLETED, data = getDiagnosticsOperationStatusJSON(operationStatus), ack = Ack {
                    Log.d(TAG, "onOperationFinished()", it.toString())
                })

                // The operation ID is nullable here. A null ID becomes the text "null" through
                // Kotlin's nullable toString.
                sendSessionApiNotification(operationId = operationID.toString(), operation = operationStatus.getReportObject())
            }
        }

        override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {
        }

        override fun closeAppAfterCrash() {
        }
    }

    /**
     * Must be called before any other method. It stores the config, picks the connection type,
     * builds the TLS client and starts connecting. Setup exceptions end in onConnectFailed and
     * release, while connection errors after socket.connect() arrive later through the event
     * listeners.
     */
    fun connect(onlineConfig: OnlineConfig) {
        this.onlineConfig = onlineConfig

        val options = IO.Options()
        // A grading config selects the grading socket path; otherwise the online path is used. The
        // branch also returns the matching URL suffix.
        val urlPath = if (this.onlineConfig.gradingOperationConfig != null) {
            connectionType = ConnectionType.GRADING
            options.path = "/grading/v1/socket.io"
            "/grading/"
        } else {
            connectionType = ConnectionType.ONLINE
            options.path = "/online/ss/socket.io"
            "/online/ss/"
        }

        // The base plus the suffix, with the suffix then removed again. For a base B and suffix
        // "/grading/" this gives "B/grading/" and then B, so the socket URI is the base and the
        // path comes only from options.path.
        val uri = BASE_URL + urlPath
        val clearUri = uri.replace(urlPath, "")
        // The base with spaces trimmed and the https scheme removed. For a base that is a scheme
        // plus a host, this leaves the bare host name, which is then the only host the verifier
        // accepts.
        val cleanUrl = BASE_URL.trim().replace("https://", "")
        try {
            // A host passes only if it equals cleanUrl and the platform's default HTTPS verifier
            // also accepts the session. Certificates are checked against the default trust store
            // returned by createTrustManager.
            val client = OkHttpClient.Builder().hostnameVerifier { hostname, session ->
                hostname == cleanUrl && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }.sslSocketFactory(SSLContext.getDefault().socketFactory, createTrustManager()).build()

            // These are IO-wide defaults, so they also apply to other sockets created in the
            // process that do not set their own factories. The options below set the same client
            // for this socket.
            IO.setDefaultOkHttpWebSocketFactory(client)
            IO.setDefaultOkHttpCallFactory(client)

            options.callFactory = client
            options.webSocketFactory = client
            // Websocket only, so there is no long-polling fallback.
            options.transports = arrayOf("websocket")

            // IO.socket creates the socket without connecting. The listeners are attached before
            // connect() so the first connect event is not missed.
            socket = IO.socket(clearUri, options)

            setSocketEventListeners()
            socket?.connect()
        } catch (e: Exception) {
            Log.e(TAG, "connect()", "Exception: $e")
            notifyOnConnectFailed()
            release()
        }
    }

    /**
     * In ONLINE mode the actual disconnect and release happen only after two server acks, first
     * for on_device_removed and then for leaveRoom. In GRADING mode the socket disconnects at once
     * and release is not called.
     */
    fun disconnect() {
        leaveRoom()
    }

    /**
     * Listener removal runs first, while the socket is still set, because it goes through
     * socket?.; the socket is nulled last. This method does not call disconnect itself, and queued
     * messages are dropped.
     */
    private fun release() {
        removeSocketEventListeners()

        stopNotificationsForApplicationStateChanges()
        stopNotificationsForDeviceInformation()

        messageQueue.clear()

        onlineServiceListener = null
        onlineVerifyListener = null
        onlineDiagnosticsListener = null
        onlineDeviceInfoListener = null
        onlineTradeInListener = null
        onlineGenericListener = null

        socket = null
    }

    private fun setSocketEventListeners() {
        socket?.io()?.on("transport", transportEventListener)

        socket?.on("connect", connectEventListener)
        socket?.on("reconnect", reconnectEventListener)
        socket?.on("reconnecting", reconnectingEventListener)
        socket?.on("reconnect_failed", disconnectEventListener)
        socket?.on("disconnect", disconnectEventListener)
        socket?.on("error", errorEventListener)

        socket?.on(RESPONSE, responseEventListener)
        socket?.on(NOTIFICATION, notificationEventListener)
        socket?.on(COMMAND, commandEventListener)

        // Room and chat events are wired only for grading connections.
        if (connectionType == ConnectionType.GRADING) {
            socket?.on(ON_SOCKET_JOINED_ROOM, onSocketJoinedRoom)
            socket?.on(ON_SOCKET_DISCONNECTED, onSocketDisconnected)

            socket?.on(ON_NEW_MESSAGE, onSocketNewMessage)
        }
    }

    private fun removeSocketEventListeners() {
        socket?.io()?.off("transport", transportEventListener)

        socket?.off("connect", connectEventListener)
        socket?.off("reconnect", reconnectEventListener)
        socket?.off("reconnecting", reconnectingEventListener)
        socket?.off("reconnect_failed", disconnectEventListener)
        socket?.off("disconnect", disconnectEventListener)
        socket?.off("error", errorEventListener)

        socket?.off(RESPONSE, responseEventListener)
        socket?.off(NOTIFICATION, notificationEventListener)
        socket?.off(COMMAND, commandEventListener)
    }

    /**
     * Each notify helper does nothing when no service listener is set, for example after release.
     */
    private fun notifyOnConnected() {
        onlineServiceListener?.let {
            it.onConnected()
        }
    }

    private fun notifyOnConnecting() {
        onlineServiceListener?.let {
            it.onConnecting()
        }
    }

    private fun notifyOnDisconnected() {
        onlineServiceListener?.let {
            it.onDisconnected()
        }
    }

    private fun notifyOnConnectFailed() {
        onlineServiceListener?.let {
            it.onConnectFailed()
        }
    }

    /**
     * Runs on a pool thread. optString yields an empty string for a missing command, which falls
     * through to the unsupported reply.
     */
    private fun handleCommand(commandJSON: JSONObject) {
        Log.d(TAG, "handleCommand", commandJSON.toString())

        when (commandJSON.optString(Key.COMMAND)) {
            Command.OPEN_SESSION -> handleOpenSessionCommand(commandJSON)
            Command.CLOSE_SESSION -> handleCloseSessionCommand(commandJSON)
            Command.CLOSE_DEVICE_SESSION -> handleCloseDeviceSessionCommand(commandJSON)
            Command.START_VERIFY -> handleStartVerifyCommand(commandJSON)
            Command.STOP_VERIFY -> handleStopVerifyCommand(commandJSON)
            Command.START_DIAGNOSTICS -> handleStartDiagnosticsCommand(commandJSON)
            Command.STOP_DIAGNOSTICS -> handlerStopDiagnosticsCommand(commandJSON)
            Command.GET_HIGHEST_PRICE -> handleGetHighestPriceCommand(commandJSON)
            Command.GET_PRICE -> handleGetPriceCommand(commandJSON)
            Command.FINALIZE_OFFER -> handleFinalizeOfferCommand(commandJSON)
            Command.GET_DEVICES -> handleGetDevicesCommand(commandJSON)
            Command.SET_DEVICE_INFO -> handleSetDeviceInfoCommand(commandJSON)
            Command.GET_SESSION_INFO -> handleSessionInfoCommand(commandJSON)
            Command.GET_DEVICE_INFO -> handleGetDeviceInfoCommand(commandJSON)
            Command.GET_SUPPORTED_CHECKS -> handleGetSupportedChecksCommand(commandJSON)
            Command.GET_SUPPORTED_SETS -> handleGetSupportedSetsCommand(commandJSON)
            Command.GET_SUPPORTED_CASES -> handleGetSupportedCasesCommand(commandJSON)
            Command.IS_SERVICE_SUPPORTED -> handleIsServiceSupportedCommand(commandJSON)
            Command.REQUEST_DEVICE_INFO_INPUT -> handleRequestDeviceInfoInputCommand(commandJSON)
            Command.UPDATE_DEVICE_INFORMATION -> handleUpdateDeviceInformationCommand(commandJSON)
            else -> handleUnsupportedCommand(commandJSON)
        }
    }

    /**
     * Requires an open trade-in session. On success the response data is the offer data object
     * itself, with its original status copied to trade_in_status and status then overwritten with
     * SUCCESS. For example, {status: 3} becomes {status: 0, trade_in_status: 3}.
     */
    private fun handleGetHighestPriceCommand(commandJSON: JSONObject) {
        if (!tradeinService.isSessionOpen()) {
            handleCommandErrorResponse(commandJSON, ERROR_TRADEIN_SESSION_NOT_OPEN)
            return
        }

        // The callback stores the offer before checking anything, so a failed request also clears
        // highestOffer to null.
        tradeinService.getHighestOffer(true) { _, offer, offerData ->
            highestOffer = offer
            val response = initializeCommandResponse(commandJSON)
            val data = offerData ?: JSONObject()
            if (offerData != null) {
                // This must run before the next line: it reads the trade-in status that the
                // following put replaces with SUCCESS.
                data.putOpt(Key.TRADE_IN_STATUS, offerData.optInt(Key.STATUS))

                data.put(Key.STATUS, Status.SUCCESS)

                response.put(Key.DATA, data)

                // The listener is told before the response is queued.
                onlineTradeInListener?.onHighestPriceRequested()

                val message = Message(RESPONSE, response)
                enqueueMessage(message)
            }
            else {
                // Missing offer data gives an error reply with no description.
                handleCommandErrorResponse(commandJSON)
            }
        }
    }

    /**
     * Reports the custom-question answers and their duration, waits for that report, and then
     * requests a price. This needs an open trade-in session and a sessionId set by open_session.
     */
    private fun handleGetPriceCommand(commandJSON: JSONObject) {
        if (!tradeinService.isSessionOpen()) {
            handleCommandErrorResponse(commandJSON, ERROR_TRADEIN_SESSION_NOT_OPEN)
            return
        }

        // A command without data is read as an empty object, so duration defaults to 0 and no
        // inventory ID or answers are found.
        val jsonData = commandJSON.optJSONObject(Key.DATA) ?: JSONObject()

        val durationMillis = jsonData.optInt(Key.CUSTOM_QUESTIONS_DURATION, 0)

        // optString with a null fallback returns null when the key is absent, and an empty ID is
        // also skipped, so model selection changes only for a non-empty inventory_id.
        jsonData.optString("inventory_id", null)?.let {
            if (it.isNotEmpty()) {
                tradeinService.resolveModelSelection(it)
            }
        }

        // optJSONArray returns null when the answers are absent or not an array, and that null is
        // what the trade-in service receives.
        tradeinService.updateQuestionAnswers(jsonData.optJSONArray(Key.CUSTOM_QUESTION_ANSWERS))

        val selectedQuestionAnswers = ArrayList<QuestionData>()
        // Collects the answers of every required question of the stored highest offer, dropping
        // null entries. With no stored offer the list is empty.
        highestOffer?.requiredQuestions?.let {
            for (entry in it.entries) {
                selectedQuestionAnswers.addAll(entry.value.filterNotNull())
            }
        }

        // Waits until the custom question answers are reported before the price is requested
        val countDownLatch = CountDownLatch(1)
        // The transaction ID and custom fields come from the trade-in service. sessionId is
        // dereferenced with !!, so open_session must have set it.
        tradeinService.reportCustomQuestions(
            context,
            tradeinService.getTradeinTransactionId(),
            tradeinService.getTradeinCustomFields(),
            this.sessionId!!,
            selectedQuestionAnswers,
            durationMillis,
            { ->
                countDownLatch.countDown()
            })

        // Blocks this pool thread until the report callback counts the latch down, so requestPrice
        // always follows the reported answers.
        countDownLatch.await()

        // Success is decided by offer while the data comes from offerStatus. If offerStatus is
        // null but offer is not, the data is a new object, and putOpt skips trade_in_status
        // because its value is null.
        tradeinService.requestPrice { offer, offerStatus ->
            val response = initializeCommandResponse(commandJSON)

            val data = offerStatus ?: JSONObject()

            // A null offer is answered with a network-error description, whatever offerStatus
            // holds.
            if (offer != null) {
                data.putOpt(Key.TRADE_IN_STATUS, offerStatus?.optInt(Key.STATUS))

                data.put(Key.STATUS, Status.SUCCESS)

                response.put(Key.DATA, data)

                enqueueMessage(Message(RESPONSE, response))
            }
            else {
                handleCommandErrorResponse(commandJSON,
                    message = "Trade in price not available. Possible cause network error")
            }
        }
    }
    
    /**
     * Accepts or cancels the offer depending on data.accepted. Both paths copy the offer data into
     * the reply, report the final operation under a fresh operation ID, and then notify the
     * trade-in listener.
     */
    private fun handleFinalizeOfferCommand(commandJSON: JSONObject) {
        if (!tradeinService.isSessionOpen()) {
            handleCommandErrorResponse(commandJSON, ERROR_TRADEIN_SESSION_NOT_OPEN)
            return
        }

        val response = initializeCommandResponse(commandJSON)

        val data = commandJSON.optJSONObject(Key.DATA) ?: JSONObject()

        // optBoolean returns false when accepted is missing, so a command without data takes the
        // cancel path.
        val isAccepted = data.optBoolean("accepted")
        // The reason is kept only when the JSON value is already an Int, so a string or a
        // fractional number becomes null.
        val cancelReason = data.opt("cancel_reason") as? Int
        // A new random ID per call, shared by the accept or cancel request and the final operation
        // report.
        val operationId = UUID.randomUUID()
        val campaignId = data.opt(Key.TRADE_IN_CAMPAIGN_ID) as? String
        val inputData = data.opt(Key.TRADE_IN_CAMPAIGN_INPUT_DATA) as? JSONArray

        if (isAccepted) {
            tradeinService.acceptOffer(campaignId, inputData,
                    operationId) { offerData: JSONObject? ->
                if (offerData != null) {
                    val status = offerData.optInt(Key.STATUS)
                    // Parsing the text again copies the offer data, so the object returned by the
                    // service is not changed. Status is then mapped as in get_highest_price.
                    val result = JSONObject(offerData.toString())
                    result.put(Key.TRADE_IN_STATUS, status)
                    result.put(Key.STATUS, Status.SUCCESS)

                    response.put(Key.DATA, result)

                    // The final operation report's callback is empty, and the response is queued
                    // without waiting for it.
                    tradeinService.allocateAndReportFinalTradeinOperation(operationId, isAccepted, cancelReason, campaignId) { }

                    enqueueMessage(Message(RESPONSE, response))
                } else {
                    handleCommandErrorResponse(
                        commandJSON, "Trade in service offer accept error"
                    )
                }
                // Runs after both success and failure, after the reply has been queued.
                onlineTradeInListener?.onOfferFinalized()
            }
        } else {
            tradeinService.cancelOffer(cancelReason, operationId) { offerData: JSONObject? ->
                if (offerData != null) {
                    val status = offerData.optInt(Key.STATUS)
                    val result = JSONObject(offerData.toString())
                    result.put(Key.TRADE_IN_STATUS, status)
                    result.put(Key.STATUS, Status.SUCCESS)

                    response.put(Key.DATA, result)

                    tradeinService.allocateAndReportFinalTradeinOperation(operationId, isAccepted, cancelReason, campaignId) { }

                    enqueueMessage(Message(RESPONSE, response))
                } else {
                    handleCommandErrorResponse(commandJSON)
                }
                onlineTradeInListener?.onOfferFinalized()
            }
        }
    }

    /**
     * Builds the reply envelope. The command's sender becomes the receiver, and the transaction ID
     * is echoed so the server can match the reply. optString turns missing fields into empty
     * strings.
     */
    private fun initializeCommandResponse(commandJSON: JSONObject): JSONObject {
        val response = JSONObject()
        // Before the socket has an ID this value is null, and JSONObject.put with a null value
        // leaves the sender key out.
        response.put(Key.SENDER, socket?.id())
        response.put(Key.COMMAND, commandJSON.optString(Key.COMMAND))
        response.put(Key.RECEIVER, commandJSON.optString(Key.SENDER))
        response.put(Key.TRANSACTION_ID, commandJSON.optString(Key.TRANSACTION_ID))
        response.put(Key.USE_SESSION_API, true)
        return response
    }

    /**
     * Returns this device only, as a one-element devices array.
     */
    private fun handleGetDevicesCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        val data = JSONObject()
        data.put(Key.STATUS, Status.SUCCESS)

        val devices = JSONArray()
        devices.put(getDeviceInformationJSON())
        data.put(Key.DEVICES, devices)

        response.put(Key.DATA, data)

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Stores the session ID and then dispatches to the open handler of the requested service.
     */
    private fun handleOpenSessionCommand(commandJSON: JSONObject) {
        // optString returns an empty string when session_id is missing, which triggers the config
        // fallback below. If data itself is missing, sessionId becomes null and stays null.
        sessionId = commandJSON.optJSONObject(Key.DATA)?.optString(Key.SESSION_ID)
        if (sessionId?.isEmpty() == true) sessionId = onlineConfig.sessionId

        val service = commandJSON.optJSONObject(Key.DATA)?.optString(Key.SERVICE)

        when (service) {
            Service.VERIFY -> handleOpenVerifySessionCommand(commandJSON)
            Service.DIAGNOSTICS -> handleOpenDiagnosticsSessionCommand(commandJSON)
            Service.TRADEIN -> handleOpenTradeinSessionCommand(commandJSON)
            else -> handleCommandErrorResponse(
                commandJSON,
                "Requested service other then verify, diagnostic, tradein"
            )
        }
    }

    /**
     * The stored sessionId must be a UUID string, because UUID.fromString parses it. A missing
     * listener or a false result gives an error reply.
     */
    private fun handleOpenVerifySessionCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        val sessionId = UUID.fromString(this.sessionId!!)
        val verifySessionConfig = VerifySessionConfig(sessionId)

        if (onlineVerifyListener == null || !onlineVerifyListener!!.onStartSessionRequested(verifySessionConfig)) {
            handleCommandErrorResponse(commandJSON, "Failed to start verify service.")
            return
        }

        response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS).put(Key.SESSION_ID, this.sessionId!!))

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Sets the session ID, falling back to the config's own, and the wireless diagnostics type on
     * the configuration object from onlineConfig before handing it to the listener.
     */
    private fun handleOpenDiagnosticsSessionCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        val diagnosticsSessionConfig = onlineConfig.sessionConfiguration
        diagnosticsSessionConfig.sessionId = sessionId ?: onlineConfig.sessionId
        diagnosticsSessionConfig.diagnosticsType = DiagnosticsConstants.DiagnosticsType.MOBILE_WIRELESS

        if (onlineDiagnosticsListener == null || !onlineDiagnosticsListener!!.onStartSessionRequested(diagnosticsSessionConfig)) {
            handleCommandErrorResponse(commandJSON, "Failed to start diagnostic service.")
            return;
        }

        response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS).put(Key.SESSION_ID, sessionId!!))

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Starts three services in a fixed order: trade-in, then verify, then diagnostics. The first
     * failure sends an error and stops the sequence. The success reply carries the trade-in
     * config's session ID.
     */
    private fun handleOpenTradeinSessionCommand(commandJSON: JSONObject) {
        // A null trade-in config is answered with an error that has no description.
        val tradeInSessionConfig = onlineConfig.buildTradeinSessionConfig()
        if (tradeInSessionConfig == null) {
            handleCommandErrorResponse(commandJSON)
            return
        }

        val diagnosticsSessionConfig = onlineConfig.sessionConfiguration
        diagnosticsSessionConfig.diagnosticsType = DiagnosticsConstants.DiagnosticsType.MOBILE_WIRELESS

        // Parses the stored sessionId, so it must be a UUID string set by open_session.
        val verifySessionConfig = VerifySessionConfig(UUID.fromString(this.sessionId))

        if (!tradeinService.startSession(tradeInSessionConfig)) {
            handleCommandErrorResponse(commandJSON, "Failure in starting session of tradeIn service")
            return
        }

        if (verifyService.startSession(verifySessionConfig, onlineConfig.productId) != VerifyConstants.ErrorCode.EVERIFY_OK) {
            handleCommandErrorResponse(commandJSON, "Failure in starting verify service for trade in session")
            return
        }

        if (diagnosticsService.startSession(diagnosticsSessionConfig, context) != DiagnosticsConstants.ErrorCode.EDGS_OK) {
            handleCommandErrorResponse(commandJSON, "Failure in starting verify service for trade in session")
            return
        }

        onlineTradeInListener?.onOpenTradeinSession()

        val res = initializeCommandResponse(commandJSON)
        // The trade-in listener has already been told before this reply is built.
        res.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS).put(Key.SESSION_ID, tradeInSessionConfig.sessionId))

        val msg = Message(RESPONSE, res)
        enqueueMessage(msg)
    }

    /**
     * Dispatches close_session by service. Unknown or missing services get an error reply.
     */
    private fun handleCloseSessionCommand(commandJSON: JSONObject) {
        val service = commandJSON.optJSONObject(Key.DATA)?.optString(Key.SERVICE)

        when (service) {
            Service.VERIFY -> handleCloseVerifySessionCommand(commandJSON)
            Service.DIAGNOSTICS -> handleCloseDiagnosticsSessionCommand(commandJSON)
            Service.TRADEIN -> handleCloseTradeInSessionCommand(commandJSON)
            else -> handleCommandErrorResponse(
                commandJSON,
                "Close session is only supported of verify, diagnostic and tradeIn"
            )
        }
    }

    /**
     * Closes the trade-in session, then notifies the listener, then replies with the stored
     * session ID, which open_session must have set.
     */
    private fun handleCloseTradeInSessionCommand(commandJSON: JSONObject) {
        tradeinService.closeSession()

        onlineTradeInListener?.onCloseSessionRequested()

        val response = initializeCommandResponse(commandJSON)
        response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS).put(Key.SESSION_ID, sessionId!!))

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Needs a verify listener. The reply is built before the listener closes the session and is
     * queued after it returns.
     */
    private fun handleCloseVerifySessionCommand(commandJSON: JSONObject) {
        if (onlineVerifyListener == null) {
            handleCommandErrorResponse(
                commandJSON,
                "Verify session close error, service may not have been started successfully to close it"
            )
            return
        }

        val response = initializeCommandResponse(commandJSON)

        onlineVerifyListener?.onCloseSessionRequested()

        response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS))

        enqueueMessage(Message(RESPONSE, response))
    }

    private fun handleCloseDiagnosticsSessionCommand(commandJSON: JSONObject) {
        if (onlineDiagnosticsListener == null) {
            handleCommandErrorResponse(
                commandJSON,
                "Verify session close error, service may not have been started successfully to close it"
            )
            return
        }

        val response = initializeCommandResponse(commandJSON)
        onlineDiagnosticsListener?.onCloseSessionRequested()
        response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS))
        enqueueMessage(Message(RESPONSE, response))

    }

    /**
     * Parses the operation config and asks the verify listener to start it. The listener's Status
     * return decides between a reply with the operation uid, a not-ready reply or an error.
     */
    private fun handleStartVerifyCommand(commandJSON: JSONObject) {
        if (onlineVerifyListener == null) {
            handleCommandErrorResponse(
                commandJSON,
                "Verify session start error, verify listener not active. "
            )
            return
        }

        val verifyOperationConfig = initializeVerifyOperationConfig(commandJSON)
        if (verifyOperationConfig == null) {
            handleCommandErrorResponse(commandJSON, "Verify operation config is null")
            return
        }

        val response = initializeCommandResponse(commandJSON)

        // The result is nullable only if the listener became null after the check above. Null
        // falls into the error branch.
        val status = onlineVerifyListener?.onStartOperationRequested(verifyOperationConfig)
        when (status) {
            Status.SUCCESS -> {
                response.put(
                    Key.DATA, JSONObject().put(Key.UID, verifyOperationConfig.id)
                        .put(Key.STATUS, Status.SUCCESS)
                )
            }

            // Not ready is sent with status -2 and no uid, not as an error.
            Status.APPLICATION_NOT_READY -> {
                response.put(
                    Key.DATA, JSONObject()
                        .put(Key.STATUS, status)
                )
            }

            else -> {
                handleCommandErrorResponse(
                    commandJSON,
                    "Verify operation start error, verify operation failed to instanced."
                )
                return
            }
        }

        enqueueMessage(Message(RESPONSE, response))

    }

    /**
     * Deserializes the whole data object into an OperationConfiguration through
     * Utilities.getObject and tags it with the verify flow type. It returns null only when data is
     * missing.
     */
    private fun initializeVerifyOperationConfig(commandJSON: JSONObject): OperationConfigurationDetails? {
        val data = commandJSON.optJSONObject(Key.DATA)
        if (data != null) {
            val configuration = Utilities.getObject(data.toString(), OperationConfiguration::class.java)
            return OperationConfigurationDetails(FlowType.VERIFY.type, configuration)
        }
        return null
    }

    /**
     * Stops the verify operation named by data.uid and replies with success.
     */
    private fun handleStopVerifyCommand(commandJSON: JSONObject) {
        if (onlineVerifyListener == null) {
            handleCommandErrorResponse(
                commandJSON,
                "Stop verify, service may not have been started successfully to close it"
            )
            return
        }

        // optString gives an empty string when uid is missing, so the null branch below is taken
        // only when the data object itself is absent.
        val operationId = commandJSON.optJSONObject(Key.DATA)?.optString(Key.UID)
        val response = initializeCommandResponse(commandJSON)
        if (operationId != null) {
            onlineVerifyListener?.onStopOperationRequested(UUID.fromString(operationId))

            response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS))

            enqueueMessage(Message(RESPONSE, response))
        } else {
            handleCommandErrorResponse(commandJSON, "operation Id is not provided. Error")
        }
    }

    /**
     * Same flow as start_verify, with the config built by initializeDiagnosticsOperationConfig and
     * the diagnostics listener.
     */
    private fun handleStartDiagnosticsCommand(commandJSON: JSONObject) {
        if (onlineDiagnosticsListener == null) {
            handleCommandErrorResponse(
                commandJSON,
                "Online diagnostic listener not active. Failure in Identify device might cause this issue."
            )
            return
        }

        val diagnosticsOperationConfig = initializeDiagnosticsOperationConfig(commandJSON)
        if (diagnosticsOperationConfig == null) {
            handleCommandErrorResponse(commandJSON, "Diagnostic operation config is null")
            return
        }

        val response = initializeCommandResponse(commandJSON)
        val status = onlineDiagnosticsListener?.onStartOperationRequested(diagnosticsOperationConfig)
        when (status) {
            Status.SUCCESS -> {
                response.put(
                    Key.DATA, JSONObject().put(Key.UID, diagnosticsOperationConfig.id)
                        .put(Key.STATUS, Status.SUCCESS)
                )
            }

            Status.APPLICATION_NOT_READY -> {
                response.put(
                    Key.DATA, JSONObject()
                        .put(Key.STATUS, status)
                )
            }

            else -> {
                handleCommandErrorResponse(
                    commandJSON,
                    "Diagnostic operation start error, diagnostic operation failed to instanced."
                )
                return
            }
        }

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Turns the command data into a diagnostics config whose test cases are grouped by test set.
     * It returns null when data is missing or the configuration has no case list.
     */
    private fun initializeDiagnosticsOperationConfig(commandJSON: JSONObject): OperationConfigurationDetails? {
        val jsonData = commandJSON.optJSONObject(Key.DATA) ?: return null

        val operationConfiguration = Utilities.getObject(
            jsonData.toString(),
            OperationConfiguration::class.java
        )

        val testSetOptions = HashMap<DiagnosticsConstants.TestSet, TestSetOptions?>()

        // An empty case list is not null, so it yields a config with no test sets.
        val cases = operationConfiguration.cases ?: return null

        // Groups the requested test cases by their test set
        for (testCaseConfig in cases) {
            // Case IDs unknown to fromInteger, and cases that map to no test set, are skipped
            // without an error.
            val testCase = DiagnosticsConstants.TestCase.fromInteger(testCaseConfig.id)
            if (testCase != null) {
                val testSet = DiagnosticsConstants.TestCase.getTestSet(testCase)
                if (testSet != null) {
                    if (!testSetOptions.containsKey(testSet)) {
                        // Each set gets an empty list the first time it is seen, so add below has
                        // a target. For example, cases a and b in set X and c in set Y give {X:
                        // [a, b], Y: [c]}.
                        testSetOptions[testSet] = TestSetOptions(ArrayList<TestCaseConfig>())
                    }

                    testSetOptions[testSet]?.cases?.add(testCaseConfig)
                }
            }
        }

        val diagnosticConfig = OperationConfigurationDetails(FlowType.DIAGNOSTIC.type, operationConfiguration)
        diagnosticConfig.testSetOptions = testSetOptions
        // The set list follows HashMap key order, not the order of the requested cases.
        diagnosticConfig.testSets = ArrayList(testSetOptions.keys)

        return diagnosticConfig
    }

    /**
     * Same as stop_verify, for the diagnostics listener. The success reply is also logged.
     */
    private fun handlerStopDiagnosticsCommand(commandJSON: JSONObject) {
        if (onlineDiagnosticsListener == null) {
            handleCommandErrorResponse(
                commandJSON,
                "Stop diagnostic, service may not have been started successfully to close it"
            )
            return
        }

        val operationId = commandJSON.optJSONObject(Key.DATA)?.optString(Key.UID)
        val response = initializeCommandResponse(commandJSON)
        if (operationId != null) {
            onlineDiagnosticsListener?.onStopOperationRequested(UUID.fromString(operationId))

            response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS))

            Log.d(TAG, "handlerStopDiagnosticsCommand()", response.toString())

            enqueueMessage(Message(RESPONSE, response))
        } else {
            handleCommandErrorResponse(
                commandJSON,
                "operation Id is not provided. Error"
            )
        }
    }

    /**
     * Lists the verify checks this device supports as integer codes from CheckType.toInteger.
     */
    private fun handleGetSupportedChecksCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        val checksJSON = JSONArray()
        val checks = verifyService.getSupportedChecks()
        for (check in checks) {
            checksJSON.put(VerifyConstants.CheckType.toInteger(check))
        }

        response.put(
            Key.DATA,
            JSONObject().put(Key.STATUS, Status.SUCCESS)
                .put(Key.CHECKS, checksJSON)
        )

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Supported test sets depend on the session configuration from onlineConfig and are sent as
     * integer codes.
     */
    private fun handleGetSupportedSetsCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        val setsJSON = JSONArray()

        val sets = TestSetUtils.getSupportedTestSets(context, onlineConfig.sessionConfiguration)

        for (set in sets) {
            setsJSON.put(DiagnosticsConstants.TestSet.toInteger(set))
        }

        response.put(
            Key.DATA,
            JSONObject().put(Key.STATUS, Status.SUCCESS)
                .put(Key.SETS, setsJSON)
        )

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Flattens the supported cases of each supported set, in set order. Each case is sent as an
     * integer ID with an empty options object.
     */
    private fun handleGetSupportedCasesCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        val casesJSON = JSONArray()

        val sets = TestSetUtils.getSupportedTestSets(context, onlineConfig.sessionConfiguration)


        for (set in sets) {
            val cases = TestSetUtils.testSetSupportedTestCases(context, set, onlineConfig.sessionConfiguration)

            for (case in cases) {
                val caseJSON = JSONObject()
                caseJSON.put(Key.ID, DiagnosticsConstants.TestCase.toInteger(case))
                caseJSON.put(Key.OPTIONS, JSONObject())

                casesJSON.put(caseJSON)
            }
        }

        response.put(
            Key.DATA,
            JSONObject().put(Key.STATUS, Status.SUCCESS)
                .put(Key.CASES, casesJSON)
        )

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Every identifier must be a string. The first non-string element aborts with an error. A
     * missing array or a failed listener call also gets an error.
     */
    private fun handleRequestDeviceInfoInputCommand(commandJSON: JSONObject) {
        val jsonData = commandJSON.optJSONObject(Key.DATA)
        val commandIdentifiers = jsonData?.optJSONArray(Key.IDENTIFIERS)

        val response = initializeCommandResponse(commandJSON)

        if (commandIdentifiers != null) {
            val identifiers = ArrayList<String>()

            for (index in 0 until commandIdentifiers.length()) {
                // The as? cast turns a number or other non-string element into null, which takes
                // the error branch.
                val i = commandIdentifiers[index] as? String
                if (i != null) {
                    identifiers.add(i)
                } else {
                    handleCommandErrorResponse(commandJSON, "key identifier missing.")
                    return
                }
            }
            val listener = onlineDeviceInfoListener
            if (listener != null && listener.onDeviceInfoInputRequested(identifiers)) {
                response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS))
                enqueueMessage(Message(RESPONSE, response))
            } else {
                handleCommandErrorResponse(commandJSON, "Active operation on going. Try again.")
            }
        } else {
            handleCommandErrorResponse(commandJSON, "Device Identifier missing.")
        }
    }

    /**
     * Collects the string values of the data object into a map for the listener. A non-string
     * value aborts with an error, and empty strings are silently left out.
     */
    private fun handleSetDeviceInfoCommand(commandJSON: JSONObject) {
        val data = commandJSON.optJSONObject(Key.DATA)

        val response = initializeCommandResponse(commandJSON)
        if (data != null) {
            val values = HashMap<String, String>()
            val errorMessages = arrayListOf<String>()
            for (key in data.keys()) {
                val value = data[key]
                if (value is String) {
                    // For example, {a: "x", b: ""} gives the map {a=x}.
                    if (value.isNotEmpty()) {
                        values[key] = value
                    }
                }
                else {
                    handleCommandErrorResponse(commandJSON, "Device info value missing")
                    return
                }
            }

            val listener = onlineDeviceInfoListener
            if (listener != null && listener.onSetDeviceInfoRequested(values)) {
                response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS))
                enqueueMessage(Message(RESPONSE, response))
            } else {
                // When setting fails, a reply is sent only if the listener exists and accepts the
                // error-message request. The text is the list's toString, such as "[m1, m2]".
                if (onlineDeviceInfoListener?.onErrorMessagesRequested(errorMessages) == true) {
                    handleCommandErrorResponse(commandJSON, "$errorMessages")
                }
            }
        } else {
            handleCommandErrorResponse(commandJSON, "Value data missings.")
        }
    }

    /**
     * Replies with the current device JSON.
     */
    private fun handleGetDeviceInfoCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        response.put(
            Key.DATA, JSONObject().put(
                Key.STATUS, Status.SUCCESS
        ).put(Key.DEVICE, getDeviceInformationJSON()))

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * The reply has a fixed shape: status SUCCESS and a report holding an empty data object.
     */
    private fun handleSessionInfoCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        response.put(
            Key.DATA, JSONObject().put(
                Key.STATUS,
                Status.SUCCESS).put(
                    Key.REPORT, JSONObject().put(Key.DATA, JSONObject()
            )
                )
        )

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * For the three known services, the license lookup's callback status, services and message are
     * not read. The arrival of the callback alone triggers a supported=true reply. Other or
     * missing services get an error.
     */
    private fun handleIsServiceSupportedCommand(commandJSON: JSONObject) {
        val data = commandJSON.optJSONObject(Key.DATA)
        when (data?.optString(Key.SERVICE) ?: "") {
            Service.TRADEIN,
            Service.VERIFY,
            Service.DIAGNOSTICS -> {
                LICService.getServices(context, { status, services, message ->
                    val response = initializeCommandResponse(commandJSON)
                    response.put(
                        Key.DATA, JSONObject().put(
                            Key.STATUS, Status.SUCCESS).put(
                                Key.SUPPORTED, true
                        )
                    )

                    enqueueMessage(Message(RESPONSE, response))
                })
            }
            else -> {
                handleCommandErrorResponse(commandJSON, "Command Data missing")
            }
        }
    }

    /**
     * Asks device information to refresh, then replies with success as soon as update() returns.
     */
    private fun handleUpdateDeviceInformationCommand(commandJSON: JSONObject) {
        deviceInformation.update()

        val response = initializeCommandResponse(commandJSON)

        response.put(
            Key.DATA, JSONObject().put(
                Key.STATUS, Status.SUCCESS
            )
        )

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Unknown commands are answered with status -1, a fixed message and error code -1, not
     * ignored.
     */
    private fun handleUnsupportedCommand(commandJSON: JSONObject) {
        val response = initializeCommandResponse(commandJSON)

        response.put(
            Key.DATA, JSONObject().put(
                Key.STATUS,
                Status.ERROR
            )
                .put(
                    Key.MESSAGE,
                    "Not supported by the device."
                ).put(Key.ERROR, -1)
        )

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Needs the generic listener. The reply includes the stored session ID, so open_session must
     * have set it.
     */
    private fun handleCloseDeviceSessionCommand(commandJSON: JSONObject) {
        if (onlineGenericListener == null) {
            handleCommandErrorResponse(commandJSON, "Generic listener missing")
            return
        }

        val response = initializeCommandResponse(commandJSON)

        onlineGenericListener?.onCloseDeviceSessionRequested()

        response.put(Key.DATA, JSONObject().put(Key.STATUS, Status.SUCCESS).put(Key.SESSION_ID, sessionId!!))

        enqueueMessage(Message(RESPONSE, response))
    }

    /**
     * Shared error reply: the command's envelope with data.status -1, plus error_description only
     * when a message is given.
     */
    private fun handleCommandErrorResponse(commandJSON: JSONObject, message: String? = null) {
        val response = initializeCommandResponse(commandJSON)
        response.put(
            Key.DATA,
            JSONObject()
                .put(Key.STATUS, Status.ERROR)
        )

        if (message != null) {
            // The data object was just put, so optJSONObject finds it and the description is added
            // into it.
            response.optJSONObject(Key.DATA)?.put(Key.DATA_ERROR_MESSAGE, message)
        }

        enqueueMessage(Message(RESPONSE, response))
    }

    // region Socket Lifecycle
    private fun joinRoom() {
        // Sends the join directly rather than through the queue, wrapping its own continuation
        // ack. Once acknowledged, ONLINE connections announce the device, GRADING connections
        // report connected, and then the queue is drained.
        if (socket == null) return

        val connectionID = getConnectionID()
        // Holds the queue: messages enqueued until the join ack arrives wait behind it.
        waitingAck = true
        Log.d(TAG, "joinRoom()", "Room (Connection ID) is: $connectionID")

        // Message is used here only to split the continuation Ack off from the connection ID.
        val msg = Message(JOIN_ROOM, connectionID, Ack {
            when (connectionType) {
                ConnectionType.ONLINE -> {
                    emitOnDeviceAdded()
                }
                ConnectionType.GRADING -> {
                    emitOnSocketJoinedRoom()
                }
            }
        })

        // The server ack first clears waitingAck, so messages enqueued inside the continuation,
        // such as on_device_added, can be emitted right away. The join message is never in the
        // queue, so nothing is dequeued.
        socket?.emit(msg.event, msg.args, Ack {
            Log.d(TAG, "emit()", "Received ACK for event: ${msg.event}")

            waitingAck = false
            msg.ack?.call(it)
            handleNextMessage()
        })
    }

    /**
     * ONLINE connections leave in steps: on_device_removed is acknowledged, then leaveRoom is
     * queued with the connection ID, and its ack disconnects and releases. GRADING connections
     * disconnect at once.
     */
    private fun leaveRoom() {
        if (socket == null) return

        when (connectionType) {
            ConnectionType.ONLINE -> {
                enqueueNotification(name = Notification.ON_DEVICE_REMOVED, data = getDeviceInformationJSON(), ack = Ack {
                        // The trailing Ack in this array is split off by Message, so only the
                        // connection ID is emitted with leaveRoom.
                        val args = arrayOf(getConnectionID(), Ack {
                            socket?.disconnect()
                            release()
                        })

                        enqueueMessage(Message(LEAVE_ROOM, *args))
                    })
            }
            ConnectionType.GRADING -> {
                // No release follows here, so listeners and queued messages are kept.
                socket?.disconnect()
            }
        }
    }

    /**
     * After the server acknowledges on_device_added, the device JSON is read again. optBoolean
     * treats a missing device_supported as false, which leads to disconnect instead of
     * onConnected.
     */
    private fun emitOnDeviceAdded() {
        enqueueNotification(name = Notification.ON_DEVICE_ADDED, data = getDeviceInformationJSON(), ack = Ack {
            Log.d(TAG, "emitOnDeviceAdded()", it.toString())

            if (getDeviceInformationJSON().optBoolean("device_supported")) {
                notifyOnConnected()
            } else {
                disconnect()
            }
        })
    }
    
    /**
     * Wraps the data in a notification envelope with sender, name, data and the session API flag.
     * Session and operation IDs are added at the top level only when given, and the ack runs after
     * the server acknowledges.
     */
    private fun enqueueNotification(name: String, data: JSONObject,
                                    sessionId: String? = null, operationId: String? = null,
                                    ack: Ack) {
        Log.d(TAG, "enqueueNotification()", name)

        val notification = JSONObject()
        notification.put(Key.SENDER, socket?.id())
        notification.put(Key.NOTIFICATION, name)
        notification.put(Key.DATA, data)
        notification.put(Key.USE_SESSION_API, true)

        if (sessionId != null) {
            notification.put(Key.SESSION_ID, sessionId)
        }

        if (operationId != null) {
            notification.put(Key.OPERATION_ID, operationId)
        }

        Log.d(TAG, "enqueueNotification() + $name", notification.toString())

        // The ack is passed last, so Message splits it off and the envelope is the only emitted
        // argument.
        val msg = Message(NOTIFICATION, notification, ack)

        enqueueMessage(msg)
    }

    //region MessageQueue
    @Synchronized
    private fun enqueueMessage(message: Message) {
        Log.d(TAG, "enqueueMessage()", "Enqueue event: ${message.event}")
        messageQueue.add(message)
        handleNextMessage()
    }

    @Synchronized
    private fun handleNextMessage() {
        // Only the head is emitted, and it stays queued until its ack removes it. Calling this
        // again while waiting does nothing, which keeps the order strict.
        if (!waitingAck && messageQueue.isNotEmpty()) {
            emit(messageQueue.first())
        }
    }

    @Synchronized
    private fun dequeueMessage(message: Message) {
        Log.d(TAG, "dequeueMessage()", "Dequeue event: ${message.event}")
        if (!messageQueue.isEmpty()) {
            messageQueue.remove(message)
        }
    }
    //endregion

    //region Event Emitter
    private fun emit(message: Message) {
        // Called while holding the queue lock from handleNextMessage. If the socket is null the
        // emit does nothing and no ack arrives, so waitingAck stays true and later messages remain
        // queued.
        Log.d(TAG, "emit()", "Emitting event: ${message.event}")

        // Set before emitting so no other message can be sent before this one's ack clears the
        // flag.
        waitingAck = true

        socket?.emit(message.event, message.args, Ack {
            Log.d(TAG, "emit()", "Received ACK for event: ${message.event}")

            dequeueMessage(message)

            waitingAck = false

            // The caller's ack runs after the flag is cleared, so messages it enqueues can be
            // emitted immediately. The final handleNextMessage then finds the flag set again or
            // the queue empty.
            message.ack?.call(it)

            handleNextMessage()
        })
    }
    //endregion
    // endregion

    // region Notification Registration
    fun startNotificationsForApplicationStateChanges() {
        // Lifecycle observers are added and removed on the main thread, hence the post. When added
        // while the process is already started, the observer gets ON_START at once, which sends
        // state 1.
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }

    fun stopNotificationsForApplicationStateChanges() {
        Handler(Looper.getMainLooper()).post {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        }
    }

    fun startNotificationsForDeviceInformation() {
        // Until this is called, device-information updates produce no notifications. release
        // unregisters the listener again.
        deviceInformation.registerDeviceInformationListener(deviceInformationListener)
    }

    fun stopNotificationsForDeviceInformation() {
        deviceInformation.unregisterDeviceInformationListener(deviceInformationListener)
    }

    // region Verify Operation Listener
    fun startNotificationsForVerifyOperation(operationID: UUID) {
        // Listeners are registered per operation ID, so the caller must start notifications for
        // each operation it wants reported and stop them afterwards.
        verifyService.registerOperationListener(operationID, verifyOperationListener)
    }

    fun stopNotificationsForVerifyOperation(operationID: UUID) {
        verifyService.unregisterOperationListener(operationID, verifyOperationListener)
    }
    // endregion

    // region Diagnostics Operation Listener
    fun startNotificationsForDiagnosticsOperation(operationID: UUID) {
        // Same per-operation registration for diagnostics. The matching stop call unregisters the
        // listener for that operation ID.
        diagnosticsService.registerOperationListener(operationID, diagnosticsOperationListener)
    }

    fun stopNotificationsForDiagnosticsOperation(operationID: UUID) {
        Log.d(TAG, "onOperationFinished()", "Diagnostics operation finished: $operationID")

        diagnosticsService.unregisterOperationListener(operationID, diagnosticsOperationListener)
    }
    // endregion
    // endregion

    // region Connection ID
    private fun getConnectionID(): String {
        // A non-empty webflow URL selects the secure connection ID. The same value names the room
        // for both the join and the leave.
        return if (onlineConfig.webflowURL.isNotEmpty()) onlineConfig.secureConnectionID else onlineConfig.connectionId
    }
    //endregion

    private fun sendSessionApiNotification(operationId: String, operation: ReportOperation) {
        // A missing session ID becomes an empty string, which is still non-null, so
        // enqueueNotification includes an empty session_id field.
        val sessionId = operation.sessionId.orEmpty()

        val onlineOperation = OnlineOperation(
            operation, Report.getApplicationObject(context),
            Report.getSystemObject(context), sessionId
        )

        // The operation report is combined with the application and system objects from Report and
        // then serialized as one data object.
        val data = Utilities.toJsonObject(onlineOperation)

        enqueueNotification(name = Notification.SESSION_API_REPORT_DATA,
            data = data, sessionId = sessionId, operationId = operationId, ack = Ack {
                Log.d(TAG, "onOperationFinished()", it.toString())
            })
    }

    // region JSON
    private fun getVerifyCheckStatusJSON(verifyCheckStatus: VerifyCheckStatus): JSONObject {
        // Status helpers start from the device JSON and add one status field, so every operation
        // notification also identifies the device.
        val data = getDeviceInformationJSON()
            .put(Key.CHECK_STATUS, verifyCheckStatus.getAsJSON())

        return data
    }

    private fun getVerifyOperationStatusJSON(verifyOperationStatus: VerifyOperationStatus): JSONObject {
        val data = getDeviceInformationJSON()
            .put(Key.OPERATION_STATUS, verifyOperationStatus.getAsJSON())

        return data
    }

    /**
     * Diagnostics statuses are serialized through Utilities.toJsonObject, while verify statuses
     * supply their own getAsJSON.
     */
    private fun getDiagnosticsTestCaseStatusJSON(testCaseStatus: TestCaseStatus): JSONObject {
        val data = getDeviceInformationJSON()
            .put(Key.CASE_STATUS, Utilities.toJsonObject(testCaseStatus))

        return data
    }

    private fun getDiagnosticsTestSetStatusJSON(testSetStatus: TestSetStatus): JSONObject {
        val data = getDeviceInformationJSON()
            .put(Key.SET_STATUS, Utilities.toJsonObject(testSetStatus))

        return data
    }

    private fun getDiagnosticsOperationStatusJSON(diagnosticsOperationStatus: DiagnosticsOperationStatus): JSONObject {
        val data = getDeviceInformationJSON()
            .put(Key.OPERATION_STATUS, Utilities.toJsonObject(diagnosticsOperationStatus))

        return data
    }

    private fun getDeviceInformationJSON(): JSONObject {
        // The device JSON is read on every call, so each payload reflects the current device
        // information, with os fixed to "android".
        return deviceInformation.getAsJSON()
            .put(Key.OS, "android")
    }
    //endregion

    private val onSocketJoinedRoom = Emitter.Listener { args ->
        val jsonResponseObject = JSONObject(args[0].toString())
        val amountOfClients = jsonResponseObject.getInt(CLIENT_AMOUNT_IN_ROOM)
        Log.d(TAG, "onSocketJoinedRoom()", "Sockets in this room: $amountOfClients")
        // Only exactly two clients counts as both devices present. One or three clients triggers
        // nothing, and getInt throws if the count field is missing.
        if (amountOfClients == 2) {
            gradingSocketListener?.onBothDevicesInRoom()
        }
    }

    private val onSocketDisconnected = Emitter.Listener {args ->
        Log.d(TAG, "onSocketDisconnected", "Socket has disconnected")
        // Any socket-disconnected event in the room reports that both devices are no longer
        // present.
        gradingSocketListener?.onBothDevicesNotInRoom()
    }

    private fun emitOnSocketJoinedRoom() {
        // For grading connections, the join ack alone means connected. Device presence is tracked
        // separately through the room-joined event.
        notifyOnConnected()
    }

    private val onSocketNewMessage = Emitter.Listener { args ->
        val jsonResponseString = args[0].toString()
        val jsonResponseObject = JSONObject(jsonResponseString)

        // new_status takes precedence: a message that has both fields is reported only as
        // progress. A message with neither field is ignored.
        if (jsonResponseObject.has(NEW_STATUS)) {
            val newStatus = jsonResponseObject.getString(NEW_STATUS)
            Log.d(TAG, "onSocketNewMessage", "New socket message, new status: $newStatus")
            gradingSocketListener?.onGradingItemProgress(newStatus)
        } else {
            // For results, the whole message is passed on as its JSON text.
            if (jsonResponseObject.has("grading_result")) {
                val results = jsonResponseObject.toString()
                gradingSocketListener?.onGradingResults(results)
            }
        }
    }

    fun sendMessageToAssistant(message: String) {
        // Emits directly, bypassing the queue and without waiting for an ack. Nothing is sent
        // while the socket is null.
        socket?.emit(ON_NEW_MESSAGE, message)
    }

    //region Helpers
    private fun createTrustManager(): X509TrustManager {
        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore initializes the factory with the platform's default trusted
        // certificates.
        trustManagerFactory.init(null as KeyStore?)

        val trustManagers = trustManagerFactory.trustManagers
        // Exactly one X509 trust manager is required. Otherwise check throws
        // IllegalStateException, which connect catches and reports as a failed connection.
        check(
            !(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)
        ) {
            ("Unexpected default trust managers:"
                    + trustManagers.contentToString())
        }

        return trustManagers[0] as X509TrustManager
    }
    //endregion
}
