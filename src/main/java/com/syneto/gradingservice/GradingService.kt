/*
 * Runs one Socket.IO grading session that puts this device in a server room alongside a second
 * device and passes status messages between them. startSession copies the room ID, credentials and
 * language from an OnlineConfig, then builds a TLS OkHttp client and opens a websocket-only
 * socket. On each connect the socket emits joinRoom, and the server's onSocketJoinedRoom reply
 * with a client count of exactly 2 sets bothDevicesInRoom and notifies the registered listeners.
 * Incoming "new message" payloads update the report and DUT IDs and report operation status to
 * listeners. Any disconnect event clears the room flag, and finishSession closes the socket.
 */
package com.syneto.gradingservice

import android.content.Context
import com.google.gson.JsonObject
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.PiceaFlavorUtils
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import io.socket.engineio.client.Transport
import java.net.URL
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * Instances are obtained through the companion, which is handed a reference to the private
 * constructor.
 */
class GradingService private constructor(private val context: Context) {
    companion object : SingletonHolder<GradingService, Context>(::GradingService) {}

    // Connection specific fields
    private var roomID: String? = null
    var validQRContent: String? = null
    var targetDevice: JsonObject? = null
    /**
     * True only after the server reports two clients in the room; cleared by disconnect,
     * reconnect_failed and the server's onSocketDisconnected event.
     */
    var bothDevicesInRoom = false
    /**
     * Set only after all config parsing succeeds and cleared after disconnect, so startSession and
     * finishSession each act once per session.
     */
    private var sessionOngoing = false

    // Misc fields
    var operationReportID: String? = null
    /**
     * Like operationReportID above, this is updated only when an incoming message carries the
     * matching key (dut_application_id or report_uid); otherwise it keeps its last value.
     */
    var dutApplicationID: String? = null
    var applicationID: String? = null
    var productID: String? = null
    /**
     * Assigned only for a non-empty config language, so an empty value keeps the language from an
     * earlier session.
     */
    var language: String? = null

    // Grading API fields
    var gradingAPIKey: String? = null
    /**
     * Both credentials stay null when the config has no gradingApiCredentials object.
     */
    var gradingAPIClientID: String? = null

    private val CLASS_NAME = GradingService::class.java.simpleName
    private var socket: Socket? = null
    /**
     * Appended to the flavor base URL only to build a parseable URL; the path is stripped again
     * before connecting.
     */
    private val gradingApi = "/grading/"

    /**
     * Notified in registration order from the socket listeners; release() empties it after a
     * failed connect, so listeners must register again.
     */
    private val connectionListeners = ArrayList<GradingConnectionListener>()

    interface GradingConnectionListener {
        fun onBothDevicesInRoom()
        fun onBothDevicesNotInRoom()
        fun onOperationFinish()

        fun onDUTReceivedResults()
    }

    object GradingItemStatus {
        const val ScreenScratchesStartView = "screen_scratches_start_view"
        const val CameraView = "camera_view"
    }

    /**
     * The last vararg is split off into ack when it is an Ack: Message("e", "a", ack) ends with
     * args ["a"] and ack set. At least one argument is needed because last() is read.
     */
    private class Message(val event: String, vararg args: Any?) {
        var args: Array<out Any?> = args

        var ack: Ack? = null

        init {
            if (args.last() is Ack) {
                ack = args.last() as Ack
                this.args = args.copyOfRange(0, args.size - 1)
            }
        }
    }

    /**
     * A listener already in the list is not added twice, so it is notified once per event.
     */
    fun registerGradingConnectionListener(listener: GradingConnectionListener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener)
        }
    }

    fun unregisterGradingConnectionListener(listener: GradingConnectionListener) {
        if (connectionListeners.contains(listener)) {
            connectionListeners.remove(listener)
        }
    }

    // ---------------- Publicly exposed API ------------------------

    fun startSession(config: OnlineConfig, qrContent: String) {
        // A call during an ongoing session is ignored, including its new config and QR content.
        if (sessionOngoing) return

        this.validQRContent = qrContent
        parseTargetDevice(config)
        parseRoomID(config)
        parseGradingAPICredentials(config)
        parseLocale(config)
        sessionOngoing = true

        Log.d(CLASS_NAME, "startSession()", "Connecting socket to room: $roomID")

        connectSocket()
    }

    private fun parseTargetDevice(config: OnlineConfig) {
        targetDevice = config.targetDevice
    }

    fun finishSession() {
        if (!sessionOngoing) return

        disconnect()
        sessionOngoing = false
    }

    fun onGradingItemProgress(newStatus: String) {
        Log.d(CLASS_NAME, "onGradingItemProgress()", "New status: $newStatus")

        val message = JSONObject()
        message.put("new_status", newStatus)

        socket?.emit("new message", message.toString())
    }

    fun sendMessageToDUT(message: String) {
        socket?.emit("new message", message)
    }

    // ------------------------------------------------

    // Start Socket Connection
    private fun connectSocket() {
        val baseUrl = "${PiceaFlavorUtils.getBaseUrl()}${gradingApi}"
        val url = URL(baseUrl)

        try {
            // Platform default trust manager, matching the default SSL socket factory
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the platform's default CA store.
            trustManagerFactory.init(null as KeyStore?)
            // first() throws when no X509 trust manager exists; the catch below handles it like
            // any other connect failure.
            val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

            // Create OkHttp client with SSL configuration
            val okHttpClient = OkHttpClient.Builder()
                .hostnameVerifier { hostname, session ->
                    hostname == url.host && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                }
                .sslSocketFactory(SSLContext.getDefault().socketFactory, trustManager)
                .build()

            // Set up Socket.IO client with OkHttp
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient)
            // These IO defaults are process-wide, so Socket.IO clients created later in the
            // process also use this OkHttp client.
            IO.setDefaultOkHttpCallFactory(okHttpClient)

            // The websocket-only transport rules out a polling fallback, and the socket.io
            // endpoint comes from path rather than from the URL.
            val options = IO.Options().apply {
                path = "/grading/v1/socket.io"
                callFactory = okHttpClient
                webSocketFactory = okHttpClient
                transports = arrayOf("websocket")
            }

            // Connect to Socket
            val baseUrlWithoutPath = url.toString().replace(url.path, "")
            socket = IO.socket(baseUrlWithoutPath, options)

            // Add listeners for the socket
            setSocketEventListeners()

            // Connect the socket
            socket?.connect()

        } catch (e: Exception) {
            Log.e(CLASS_NAME, "connectSocket()", "Exception: $e")
            notifyOnConnectFailed()
            // After a failure, listeners are dropped and the socket reference is cleared, but
            // sessionOngoing stays as startSession set it.
            release()
        }
    }

    /**
     * The transport listener is attached to the manager so that it sees every transport it opens.
     */
    private fun setSocketEventListeners() {
        // Listen for events
        socket?.io()?.on("transport", transportEventListener)
        socket?.on("connect", connectEventListener)
        socket?.on("reconnect", reconnectEventListener)
        socket?.on("reconnecting", reconnectingEventListener)
        // A failed reconnect runs the same path as a disconnect, so it also clears the room flag.
        socket?.on("reconnect_failed", disconnectEventListener)
        socket?.on("disconnect", disconnectEventListener)
        socket?.on("error", errorEventListener)

        // Custom server events
        socket?.on("onSocketJoinedRoom", onSocketJoinedRoom)
        socket?.on("onSocketDisconnected", onSocketDisconnected)
        socket?.on("new message", onSocketNewMessage)
    }

    /**
     * Both values are copied to locals so the null check and the emit see the same references.
     */
    private fun joinRoom() {
        val socket = this.socket
        val roomID = this.roomID
        if (socket == null || roomID == null) {
            Log.d(CLASS_NAME, "joinRoom()", "Invalid socket or room, can't join room")
            return
        }

        // No Ack is passed, so the Message's ack is null and only the log runs when the server
        // acknowledges.
        emit(Message("joinRoom", roomID))
    }

    private fun disconnect() {
        socket?.disconnect()
    }

    private fun notifyOnConnected() {
        Log.d(CLASS_NAME, "notifyOnConnected()", "Socket is now connected")
    }

    private fun notifyOnConnecting() {
        Log.d(CLASS_NAME, "notifyOnConnecting()", "Socket is now connecting")
    }

    private fun notifyOnDisconnected() {
        Log.d(CLASS_NAME, "notifyOnDisconnected()", "Socket has disconnected")
    }

    private fun notifyOnConnectFailed() {
        Log.d(CLASS_NAME, "notifyOnConnectFailed()", "Socket failed to connect")
    }

    /**
     * Without a socket, later emits and disconnects do nothing, because every call goes through
     * socket?.
     */
    private fun release() {
        connectionListeners.clear()
        socket = null
    }

    private fun emitBothDevicesInRoom() {
        connectionListeners.forEach { listener ->
            listener.onBothDevicesInRoom()
        }
    }

    private fun emitBothDevicesNotInRoom() {
        connectionListeners.forEach { listener ->
            listener.onBothDevicesNotInRoom()
        }
    }

    // ------------------------ Socket listeners ------------------------------

    private val connectEventListener = Emitter.Listener { args ->
        args.forEach {
            Log.d(CLASS_NAME, "connectEventListener", "$it")
        }
        // Runs on every connect, including reconnects, so the room is joined again after each
        // connection.
        joinRoom()
    }

    private val reconnectEventListener = Emitter.Listener { args ->
        Log.d(CLASS_NAME, "reconnectEventListener", "$args")
        notifyOnConnecting()
    }

    private val reconnectingEventListener = Emitter.Listener { args ->
        args.forEach {
            Log.d(CLASS_NAME, "reconnectingEventListener", "$it")
        }
        notifyOnConnecting()
    }

    private val disconnectEventListener = Emitter.Listener { args ->
        Log.d(CLASS_NAME, "disconnectEventListener", "$args")

        // The flag is cleared before listeners run, so a callback that reads bothDevicesInRoom
        // already sees false.
        bothDevicesInRoom = false
        emitBothDevicesNotInRoom()

        notifyOnDisconnected()
    }

    private val errorEventListener = Emitter.Listener { args ->
        Log.d(CLASS_NAME, "errorEventListener", "$args")
    }

    // Carries the AWSALB cookie from response headers into subsequent request headers
    @Suppress("UNCHECKED_CAST")
    private val transportEventListener = Emitter.Listener { args ->
        val transport = args[0] as Transport

        // The cookie is read from each response's headers and then added to each later request the
        // same transport sends.
        transport.on(Transport.EVENT_RESPONSE_HEADERS) { headers ->
            val headersInside = headers[0] as Map<String, MutableList<String>>

            var cookieHeader: String? = null
            if (headersInside.containsKey("Set-Cookie")) {
                headersInside["Set-Cookie"]?.forEach {
                    if (it.contains("AWSALB")) {
                        // When several Set-Cookie values contain AWSALB, the last one wins.
                        cookieHeader = it
                    }
                }
            }

            cookieHeader?.let {
                transport.on(Transport.EVENT_REQUEST_HEADERS) { innerHeaders ->
                    (innerHeaders[0] as MutableMap<String, List<String>>)["Cookie"] = mutableListOf<String>().apply { add(it) }
                }
            }
        }
    }

    private val onSocketJoinedRoom = Emitter.Listener { args ->
        Log.d(CLASS_NAME, "onSocketJoinedRoom()", "Socket joined room")

        val json = JSONObject(args[0].toString())
        // getInt throws a JSONException when the payload lacks an integer "clients" field.
        val socketCount = json.getInt("clients")

        Log.d(CLASS_NAME, "onSocketJoinedRoom()", "Sockets in this room: $socketCount")

        // Only a count of exactly 2 sets the flag; a count of 1 or 3 leaves it unchanged.
        if (socketCount == 2) {
            bothDevicesInRoom = true
            emitBothDevicesInRoom()
        }

        args.forEach {
            Log.d(CLASS_NAME, "onSocketJoinedRoom()", "Socket joined room parameter: $it")
        }
    }

    private val onSocketDisconnected = Emitter.Listener {
        Log.d(CLASS_NAME, "onSocketDisconnected()", "Socket disconnected")
        // The server's own disconnect notice has the same effect as a socket disconnect, apart
        // from logging.
        bothDevicesInRoom = false
        emitBothDevicesNotInRoom()
    }

    private val onSocketNewMessage = Emitter.Listener { args ->
        val arg = args[0].toString()
        val json = JSONObject(arg)

        Log.d(CLASS_NAME, "onSocketNewMessage()", "New message from socket $arg")

        // Each key is optional, so a status-only message leaves both IDs untouched.
        if (json.has("report_uid")) {
            operationReportID = json.getString("report_uid")
        }

        if (json.has("dut_application_id")) {
            dutApplicationID = json.getString("dut_application_id")
        }

        if (json.has("operation_status")) {
            // Status values other than these two are ignored.
            when (json.getString("operation_status")) {
                "operation_status_finish" -> connectionListeners.forEach {
                    it.onOperationFinish()
                }

                "operation_status_results_received" -> {
                    connectionListeners.forEach {
                        it.onDUTReceivedResults()
                    }
                }
            }
        }

    }

    private fun parseRoomID(configJSON: OnlineConfig) {
        // operationsList must not be null. The first operation of type "grading" supplies the room
        // ID, and with none the previous room ID remains.
        configJSON.operationsList!!.forEach { operation ->
            if (operation.type == "grading") {
                this.roomID = operation.connectionId
                return
            }
        }
    }

    private fun parseGradingAPICredentials(configJSON: OnlineConfig) {
        this.gradingAPIClientID = configJSON.gradingApiCredentials?.clientId
        this.gradingAPIKey = configJSON.gradingApiCredentials?.key
    }

    private fun parseLocale(configJSON: OnlineConfig) {
        Log.d(CLASS_NAME, "parseLocale()", "configJSON: $configJSON")
        // The debug log above prints the whole config, including the credentials object.
        if (configJSON.language.isNotEmpty()) {
            this.language = configJSON.language
        }

        Log.d(CLASS_NAME, "parseLocale()", "Language is: $language")
    }

    // ------------------------ Util functions ------------------------------

    private fun emit(message: Message) {
        // message.args is passed as one array argument, and an Ack wrapper is always attached, so
        // the acknowledgement is logged even when message.ack is null.
        socket?.emit(message.event, message.args, Ack { args ->
            Log.d(CLASS_NAME, "emit()", "Received ACK for event: ${message.event}")

            // The ack arguments are forwarded as a single array argument
            if (message.ack != null) {
                // The server's ack arguments reach the caller's Ack as a single array argument.
                message.ack!!.call(args)
            }
        })
    }

}
