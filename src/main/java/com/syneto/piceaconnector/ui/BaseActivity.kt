/*
 * Hosts the shared screen frame for the app's activities and turns a scanned code or a deep-link
 * payload into a running workflow. A QR string goes to parseQRCode, and link data goes to
 * processBranchData, which either requests dynamic link content or registers the device for an
 * online session. The view model's LiveData events come back to the observers set up in
 * addObservers. Link content then passes through license calls, a brand download and a language
 * change before startService picks the workflow activity to launch. Most failures end in
 * showNotification, and the chosen locale lives in a companion field so it survives recreate().
 */
package com.syneto.piceaconnector.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.GET_ACCOUNTS
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.syneto.diagnosticsservice.CrashlyticsUtils
import com.syneto.gradingservice.GradingService
import com.syneto.gradingservice.ui.StartScreenScratchesActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.database.model.BranchData
import com.syneto.helpermodule.model.workflowConfig.ConfigType
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.model.workflowConfig.SiteDetailsData
import com.syneto.helpermodule.network.common.ResultError
import com.syneto.helpermodule.utils.Utilities
import com.syneto.licenseservice.LICService
import com.syneto.licenseservice.statuses.AllocationStatus
import com.syneto.licenseservice.statuses.ProductStatus
import com.syneto.mmrservice.DeviceInformation
import com.syneto.pbkuikit.PBKService
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.Utils
import com.syneto.piceaconnector.ui.ConnectionView.ConnectionStatus
import com.syneto.piceaconnector.ui.NotificationView.NotificationType
import com.syneto.piceaconnector.workflow.base.views.ErrorView
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomWorkflowActivity
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineWorkFlowActivity
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailWorkFlowActivity
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInWorkFlowActivity

import dagger.hilt.android.AndroidEntryPoint

import java.util.Locale
import java.util.UUID

import kotlinx.serialization.decodeFromString

import org.json.JSONException
import org.json.JSONObject

/**
 * Abstract base that subclasses extend for the common layout, notification banner, connection
 * overlay and locale handling. Hilt injects the view model through the generated parent class.
 */
@AndroidEntryPoint
abstract class BaseActivity : Hilt_BaseActivity() {
    /**
     * Set just before OnlineWorkFlowActivity is launched from the session-data observer. onResume
     * reads it when the user returns, resets the UI to MAIN and clears it, so this reset happens
     * once per launch.
     */
    private var onlineWorkFlowStarted: Boolean = false
    /**
     * Source of the three result events observed in addObservers and of appStateManager, which
     * holds branch data, online config and site details across the link-handling chain.
     */
    protected val viewModel: BaseViewModel by viewModels()

    /**
     * The lateinit views below are assigned in onCreate. Any call to setUiState or
     * showNotification before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mBaseCoordinatorLayout: CoordinatorLayout
    protected lateinit var mBaseFrameLayout: FrameLayout
    protected lateinit var mErrorView: ErrorView
    protected lateinit var mConnectionView: ConnectionView
    private lateinit var notificationView: NotificationView
    /**
     * Lazy, so the manager is first fetched in onCreate when the local receiver is registered, and
     * again in onDestroy when it is unregistered.
     */
    private val localBroadcastManager: LocalBroadcastManager by lazy { LocalBroadcastManager.getInstance(this) }
    /**
     * Main-thread handler used for delayed or posted work: recreate after a language change,
     * layout-direction updates, removing the connected overlay and rechecking the network after a
     * connectivity broadcast.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Order matters here. The layout must be set before the findViewById calls, and the observers
     * must exist before any view-model event can arrive. Both receivers registered here are
     * removed in onDestroy, so each onCreate must pair with one onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_layout)

        mBaseCoordinatorLayout = findViewById(R.id.base_coordinator_layout)
        mBaseFrameLayout = findViewById(R.id.base_frame_layout)
        notificationView = findViewById(R.id.notification_view)

        // Created detached; setUiState adds it to the coordinator layout and removes it as the
        // state changes.
        mConnectionView = ConnectionView(this)
        mErrorView = ErrorView(this)

        title = getString(R.string.app_name)
        // The toolbar is optional in the layout; when the id is not found, no support action bar
        // is set.
        findViewById<Toolbar>(R.id.toolbar)?.also {
            it.let(::setSupportActionBar)
        }

        addObservers()
        // One receiver object serves two sources: system connectivity changes are registered here,
        // and the app-local BRANCH_ERROR action is registered next. onReceive tells them apart by
        // the intent action.
        registerReceiver(broadcastReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        localBroadcastManager.registerReceiver(
            broadcastReceiver,
            IntentFilter("com.syneto.piceaconnector.BRANCH_ERROR")
        )
        // Reapplies the locale held in the companion object, if any, so a recreated activity keeps
        // the language chosen earlier.
        setupLocale()
    }

    /**
     * Passes an empty Configuration through applyOverrideConfiguration. Because its locale list is
     * empty, updateConfigurationIfSupported fills in the stored locale before the base context is
     * used.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        applyOverrideConfiguration(Configuration())
    }

    /**
     * Every override configuration, including the one from attachBaseContext, is routed through
     * updateConfigurationIfSupported first.
     */
    override fun applyOverrideConfiguration(newConfig: Configuration) {
        super.applyOverrideConfiguration(updateConfigurationIfSupported(newConfig))
    }

    /**
     * Registers the three view-model observers. Each consumes its event once via
     * getContentIfNotHandled, so an event redelivered to a new observer (for example after
     * recreation) returns early instead of repeating navigation or notifications.
     */
    private fun addObservers() {
        viewModel.getSessionDataEvent.observe(this) { event ->
            val result = event?.getContentIfNotHandled() ?: return@observe
            // On success the payload is a JSONObject; a null payload falls through to the
            // INVALID_LINK notification.
            if (result.isSuccess) {
                result.getOrNull()?.also {
                    // Adds a "type" of "online_flow" to the received JSON before it is decoded, so
                    // the decoded OnlineConfig carries that type.
                    it.put("type", "online_flow")
                    Log.d(TAG, "startOnlineSession()", "online config data received")

                    // getString on org.json throws JSONException when the key is absent, so
                    // session data is expected to carry a language.
                    val language = it.getString("language")
                    com.syneto.diagnosticsservice.util.Utils.setLocale(
                        this,
                        com.syneto.diagnosticsservice.util.Utils.getLocaleFromLanguage(language)
                    )

                    // Decodes the modified JSON text, not the original response, so the added
                    // "type" field is part of the saved config.
                    val onlineData = Utilities.json.decodeFromString<OnlineConfig>(it.toString())
                    viewModel.appStateManager.saveOnlineConfigEntity(onlineData)
                    // The flag is set and the connecting overlay shown before launching, so
                    // returning to this activity runs the reset in onResume.
                    onlineWorkFlowStarted = true
                    setUiState(UiState.CONNECTING)
                    startActivity(Intent(this, OnlineWorkFlowActivity::class.java))
                } ?: showNotification(Notification.INVALID_LINK)
            } else {
                // Maps the known ResultError values to banners; any other throwable, or a null
                // one, becomes UNKOWN_ERROR. The exception is then sent to Crashlytics only if it
                // is an Exception.
                val notification = when (result.exceptionOrNull()) {
                    ResultError.networkError -> Notification.NO_INTERNET_CONNECTION
                    ResultError.serverError -> Notification.NO_CONNECTION_TO_SERVICE
                    ResultError.missingSessionData -> Notification.MISSING_SESSION_DATA
                    ResultError.validationError -> Notification.VALIDATION_ERROR
                    ResultError.invalidLinkError -> Notification.INVALID_LINK
                    else -> Notification.UNKOWN_ERROR
                }
                Log.e(TAG, "getSessionData()", notification.name)
                showNotification(notification)
                (result.exceptionOrNull() as? Exception)?.let { recordException(it) }
            }
        }

        // Second step of the online-session chain. Only a successful result whose value is exactly
        // true continues to getSessionData; a successful false is treated like a failure and maps
        // to UNKOWN_ERROR.
        viewModel.registerDeviceEvent.observe(this) { event ->
            val result = event?.getContentIfNotHandled() ?: return@observe
            if (result.isSuccess && result.getOrNull() == true) {
                startOnlineSession()
            } else {
                val notification = when (result.exceptionOrNull()) {
                    ResultError.networkError -> Notification.NO_INTERNET_CONNECTION
                    ResultError.serverError -> Notification.NO_CONNECTION_TO_SERVICE
                    ResultError.registerDeviceError -> Notification.REGISTER_DEVICE_ERROR
                    else -> Notification.UNKOWN_ERROR
                }
                Log.e(TAG, "registerDevice", notification.name)
                showNotification(notification)
            }
        }

        // Handles the reply to getDynamicLinkContent. The JSON "status" picks the path (0, 1002
        // and 1005 are named in the companion object); optInt returns 0 when the key is missing,
        // so a status-less reply is treated as success.
        viewModel.getDynamicLinkContentEvent.observe(this) { event ->
            val result = event?.getContentIfNotHandled() ?: return@observe
            if (result.isSuccess) {
                result.getOrNull()?.also {
                    Log.d(TAG, "parseBranchData()", "----- Response received -----")
                    when (val status = it.optInt("status")) {
                        LINK_STATUS_SUCCESS -> {
                            // getJSONObject throws JSONException when "data" is absent.
                            val linkDataJSON: JSONObject = it.getJSONObject("data")

                            // The presence of a "type" key decides the route: online links are
                            // decoded into OnlineConfig, and anything else goes through the
                            // on-the-fly path that rewrites params.
                            if (linkDataJSON.has("type")) handleOnlineLink(linkDataJSON)
                            else handleOnTheFlyLink(linkDataJSON)
                        }

                        // The invalid-ID and expired statuses show the same EXPIRED_LINK banner.
                        // Both, like the other failure statuses, also clear the cached workflow.
                        LINK_STATUS_INVALID -> {
                            Log.e(
                                TAG,
                                "parseBranchData()",
                                "Link data requested with invalid ID. Message: ${it.optString("message")}"
                            )
                            showNotification(Notification.EXPIRED_LINK)
                            viewModel.clearCachedWorkflow()
                        }

                        LINK_STATUS_EXPIRED -> {
                            Log.e(TAG, "parseBranchData()", "Link data expired. Message: ${it.optString("message")}")
                            showNotification(Notification.EXPIRED_LINK)
                            viewModel.clearCachedWorkflow()
                        }

                        else -> {
                            // Any other status code, for example 500, lands here with a try-again
                            // banner.
                            Log.e(TAG, "parseBranchData()", "Failed to get link related data. Status: $status")
                            showNotification(Notification.INVALID_LINK_TRY_AGAIN)
                            viewModel.clearCachedWorkflow()
                        }
                    }
                } ?: run {
                    // Reached when the call succeeded but carried a null JSON payload.
                    Log.e(TAG, "parseBranchData()", "Branch link JSON format is incorrect")
                    showNotification(Notification.INVALID_LINK)
                    viewModel.clearCachedWorkflow()
                }
            } else {
                // On failure, nothing is shown unless an exception is present. Unlike the status
                // failures above, this path leaves the cached workflow in place.
                result.exceptionOrNull()?.let {
                    Log.e(TAG, "parseBranchData()", "Connection error")
                    showNotification(Notification.NO_CONNECTION_TO_SERVICE)
                    it.let { it as? Exception }?.also(::recordException)
                }
            }
        }
    }

    /**
     * Fills in the stored locale only when the incoming config has no locale of its own; a config
     * that already names a locale is returned unchanged. Example: the empty Configuration from
     * attachBaseContext has an empty locale list, so with a stored locale of pt-BR the override
     * becomes pt-BR.
     */
    private fun updateConfigurationIfSupported(config: Configuration): Configuration {
        val isValidConfig =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.isEmpty
            else config.locale == null
        // The locale here is the companion field, checked for null just before the !! read.
        if (isValidConfig && locale != null) {
            config.setLocale(locale!!)
        }
        return config
    }

    /**
     * Completes the post-launch reset signalled by onlineWorkFlowStarted, then syncs the
     * no-internet banner with the current network state.
     */
    override fun onResume() {
        super.onResume()
        if (onlineWorkFlowStarted) {
            setUiState(UiState.MAIN)
            onlineWorkFlowStarted = false
        }
        // The banner is recognised only by its message text, so it hides just the no-internet
        // notice and leaves any other banner visible.
        if (Utils.isNetworkAvailable(this)) {
            if (notificationView.message == getString(R.string.connect_to_network)) {
                notificationView.hide()
            }
        } else {
            showNotification(Notification.NO_INTERNET_CONNECTION)
        }
    }

    /**
     * Unregisters the same receiver from both sources it was registered with in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadcastReceiver)
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
    }

    /**
     * The locale is reapplied on every configuration change, since a rotation or system change can
     * reset the resources' locale.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupLocale()
    }

    /**
     * Runs on a new background thread. The notification and UI-state calls inside switch to the UI
     * thread themselves. The when takes the first matching branch: matching vendor links go to the
     * deep-link activity, other valid URLs open in a viewer, and anything else is reported as an
     * invalid QR code.
     */
    protected fun parseQRCode(qrCodeContent: String) {
        Thread {
            try {
                when {
                    qrCodeContent.contains("https://vendor.") -> handleBranchLink(qrCodeContent)
                    qrCodeContent.contains("https://vendoralpha2.") || qrCodeContent.contains("https://vendorbeta2.") || qrCodeContent.contains(
                        "https://vendor."
                    ) -> {
                        Log.e(TAG, "parseQRCode()", "Service is not supported")
                        showNotification(Notification.INVALID_QR_CODE)
                    }

                    // Any remaining string that URLUtil accepts as a URL is handed to an
                    // ACTION_VIEW intent.
                    URLUtil.isValidUrl(qrCodeContent) -> {
                        setUiState(UiState.MAIN)
                        val intentBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(qrCodeContent))
                        startActivity(intentBrowser)
                    }

                    else -> {
                        Log.e(TAG, "parseQRCode()", "QR code format is incorrect")
                        showNotification(Notification.INVALID_QR_CODE)
                    }
                }
            } catch (e: Exception) {
                // Catches any exception from the branches above, including a failure to start the
                // viewer activity, and reports it to Crashlytics with link context.
                Log.e(TAG, "parseQRCode()", "QR code format is incorrect")
                e.printStackTrace()
                showNotification(Notification.INVALID_QR_CODE)
                recordException(e)
            }
        }.start()
    }

    /**
     * Hands the raw link to DeepLinkActivity and asks it to force a new session, so a rescanned
     * link is resolved again rather than reusing earlier link data.
     */
    private fun handleBranchLink(link: String) {
        val intent = Intent(this, DeepLinkActivity::class.java)
        intent.putExtra("branch", link)
        intent.putExtra("branch_force_new_session", true)
        startActivity(intent)
    }

    /**
     * Stores the resolved link data, then chooses a path from which fields are filled. Content
     * URL, id and key trigger a content fetch; room id, session id and key trigger device
     * registration for an online session. Otherwise INVALID_LINK is shown. generateAndSaveUrls
     * runs before the choice, whichever branch is taken.
     */
    protected fun processBranchData(branchData: BranchData) {
        Log.d(TAG, "parseBranchData()", "Parsing Branch link JSON: $branchData")

        viewModel.appStateManager.saveBranchData(branchData)

        if (branchData.referringLink.isNotEmpty()) {
            FirebaseCrashlytics.getInstance().setCustomKey("referring_link", branchData.referringLink)
        }
        viewModel.generateAndSaveUrls(this)

        when {
            branchData.contentUrl.isNotEmpty() && branchData.contentId.isNotEmpty() && branchData.contentKey.isNotEmpty() -> {
                // Builds the content request URL by appending id and key as query parameters.
                // Example: "u", "7" and "k" give "u?id=7&key=k".
                val link = java.lang.String.format(
                    "%s?id=%s&key=%s",
                    branchData.contentUrl,
                    branchData.contentId,
                    branchData.contentKey
                )
                viewModel.getDynamicLinkContent(link)
            }

            branchData.roomId.isNotEmpty() && branchData.sessionId.isNotEmpty() && branchData.key.isNotEmpty() -> {
                // The FCM token is fetched asynchronously. If the fetch fails, only a warning is
                // logged and the flow stops without a banner.
                FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(TAG, "Fetching FCM registration token failed", task.exception?.message ?: "")
                        return@addOnCompleteListener
                    }
                    val token = task.result
                    registerOnlineSession(token, branchData.roomId, branchData.sessionId, branchData.key)
                }
            }

            else -> {
                Log.e(TAG, "parseBranchData()", "Content URL details missing")
                showNotification(Notification.INVALID_LINK)
            }
        }
    }

    /**
     * True only when branch data exists and its qr field equals 1. With no branch data it is
     * false, so messages use the link wording rather than the QR wording.
     */
    private fun linkEmbeddedToQrCode(): Boolean {
        return viewModel.appStateManager.branchData?.qr == 1
    }

    /**
     * Stores the session ids in the view model before registering the device; the registration
     * result then drives startOnlineSession through the registerDevice observer.
     */
    private fun registerOnlineSession(fcmToken: String, roomId: String, sessionId: String, key: String) {
        Log.d(TAG, "registerOnlineSession()", "register online session with FCM token")
        viewModel.startSession(sessionId, roomId, key)
        val deviceData = DeviceInformation.getInstance(this).deviceData
        viewModel.registerDevice(fcmToken, deviceData)
    }

    /**
     * Entry point for subclasses that already know the session ids. It skips device registration
     * and goes straight to fetching session data.
     */
    protected fun startOnlineSession(sessionId: String, roomId: String, key: String) {
        viewModel.startSession(sessionId, roomId, key)
        startOnlineSession()
    }

    /**
     * Only triggers the fetch. The result arrives through getSessionDataEvent, which saves the
     * config and launches the online workflow.
     */
    protected fun startOnlineSession() {
        Log.d(TAG, "startOnlineSession()", "start Online Session")
        viewModel.getSessionData()
    }

    /**
     * Returns the current system locale.
     */
    private fun getSystemLocale(): Locale {
        // On N and later the first entry of the system locale list is taken; older releases expose
        // a single locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Resources.getSystem().configuration.locales[0]
        else Resources.getSystem().configuration.locale
    }

    /**
     * Only acts when the system locale differs from the stored one. It then stores the system
     * locale, reapplies it and recreates the activity so all resources reload.
     */
    protected fun restoreSystemLocale() {
        val systemLocale = getSystemLocale()
        if (systemLocale != locale) {
            locale = systemLocale
            setupLocale()
            recreate()
        }
    }

    /**
     * Show one of the available notifications.
     *
     * @param notification - the notification to be shown.
     */
    private fun showNotification(notification: Notification) {
        // Resets the UI state first, which removes the connection overlay, then builds the banner
        // on the UI thread. This makes it callable from the QR parsing thread and from license
        // callbacks.
        setUiState(UiState.MAIN)
        runOnUiThread {
            when (notification) {
                // Uses the connect_to_network text as its message; onResume and the broadcast
                // receiver compare against that exact text to hide this banner later.
                Notification.NO_INTERNET_CONNECTION -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.no_internet_connection),
                        getString(R.string.connect_to_network),
                        false
                    )
                }

                Notification.NO_CONNECTION_TO_SERVICE -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.no_connection_to_service),
                        getString(R.string.try_again_later_message),
                        true
                    )
                }

                // The wording depends on linkEmbeddedToQrCode: QR-specific text when the stored
                // branch data has qr equal to 1, link text otherwise. The same choice is made for
                // the two invalid-link cases below.
                Notification.EXPIRED_LINK -> {
                    if (linkEmbeddedToQrCode())
                        notificationView.show(
                            NotificationType.DANGER,
                            getString(R.string.error_qr_code_expired),
                            null,
                            true
                        )
                    else
                        notificationView.show(
                            NotificationType.DANGER,
                            getString(R.string.error_link_expired),
                            null,
                            true
                        )
                }

                Notification.INVALID_LINK -> {
                    if (linkEmbeddedToQrCode())
                        notificationView.show(
                            NotificationType.DANGER,
                            getString(R.string.error_invalid_qr_code),
                            null,
                            true
                        )
                    else
                        notificationView.show(
                            NotificationType.DANGER,
                            getString(R.string.error_invalid_link),
                            null,
                            true
                        )
                }

                Notification.INVALID_LINK_TRY_AGAIN -> {
                    if (linkEmbeddedToQrCode())
                        notificationView.show(
                            NotificationType.DANGER,
                            getString(R.string.error_invalid_qr_code),
                            getString(R.string.try_again_later_message),
                            true
                        )
                    else
                        notificationView.show(
                            NotificationType.DANGER,
                            getString(R.string.error_invalid_link),
                            getString(R.string.try_again_later_message),
                            true
                        )
                }

                Notification.INVALID_QR_CODE -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.error_invalid_qr_code),
                        null,
                        true
                    )
                }

                Notification.NO_BROWSER -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.cant_open_link_error_message),
                        getString(R.string.install_web_browser),
                        true
                    )
                }

                Notification.TOO_OLD_DEVICE -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.grading_too_old_device_title),
                        getString(R.string.grading_too_old_device_message),
                        true
                    )
                }

                Notification.REGISTER_DEVICE_ERROR -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.general_error_message),
                        getString(R.string.register_device_error_message),
                        true
                    )
                }

                Notification.VALIDATION_ERROR -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.general_error_message),
                        getString(R.string.validation_error_message),
                        true
                    )
                }

                Notification.MISSING_SESSION_DATA -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.general_error_message),
                        getString(R.string.missing_session_data_message),
                        true
                    )
                }

                Notification.UNKOWN_ERROR -> {
                    notificationView.show(
                        NotificationType.DANGER,
                        getString(R.string.general_error_message),
                        getString(R.string.general_error),
                        true
                    )
                }
            }
        }
    }

    /**
     * Apply provided mobile service brand, display default error message on failure or
     * for this scenario.
     *
     * @param dataJSON - JSON containing mobile service related data.
     */
    private fun handleOnTheFlyLink(dataJSON: JSONObject) {
        // Rewrites the link params in place: the incoming session_id becomes room_id and a new
        // random UUID becomes session_id. Example: a session_id of "abc" leaves room_id "abc" and
        // a fresh UUID as the session. The license checks below then run only when an "lic_api"
        // object is present.
        val params: JSONObject = dataJSON.getJSONObject("params")
        val sessionId: String = UUID.randomUUID().toString()
        params.put("room_id", params.getString("session_id"))
        params.put("session_id", sessionId)
        dataJSON.put("params", params)
        // Read before the lic_api check, so a link without license.product_id throws JSONException
        // here even when no license session is started.
        val productId: String = params.getJSONObject("license").getString("product_id")
        val licenseJSON = params.optJSONObject("lic_api")
        if (licenseJSON != null) {
            val key: String = licenseJSON.getString("key")
            val clientID: String = licenseJSON.getString("client_id")
            // If the license session cannot start, it is closed again and the flow stops with an
            // invalid-QR banner.
            if (!LICService.startSession(sessionId, productId, clientID, key)) {
                Log.d(TAG, "handleOnTheFlyLink", "fail to start license service")
                LICService.closeSession()
                showNotification(Notification.INVALID_QR_CODE)
                return
            }
            LICService.validateProduct(
                this
            ) { checkStatus: Boolean, productStatus: ProductStatus ->
                if (checkStatus) {
                    when (productStatus) {
                        ProductStatus.OK -> {
                            // On-the-fly links allocate with getSessionType(null), which is 1.
                            LICService.allocateBundle(
                                this,
                                getSessionType(null)
                            ) { allocateStatus: Boolean, operationCost: Int, allocationStatus: AllocationStatus ->
                                Log.d(
                                    TAG,
                                    "handleOnTheFlyLink()",
                                    "Bundle allocation status = $allocationStatus with operation cost = $operationCost"
                                )
                                if (allocateStatus) {
                                    // The allocation call must succeed and the allocation status
                                    // must be SUCCEEDED before branding is applied; a completed
                                    // call with any other status shows INVALID_LINK.
                                    if (allocationStatus === AllocationStatus.SUCCEEDED) {
                                        applyBrand(dataJSON)
                                    } else showNotification(Notification.INVALID_LINK)
                                } else showNotification(Notification.NO_CONNECTION_TO_SERVICE)
                            }
                        }

                        ProductStatus.NOK -> {
                            showNotification(Notification.INVALID_LINK)
                        }

                        else -> {
                            showNotification(Notification.INVALID_LINK_TRY_AGAIN)
                        }
                    }
                } else showNotification(Notification.NO_CONNECTION_TO_SERVICE)
            }
        } else applyBrand(dataJSON)
    }

    /**
     * Parse link related data, apply provided mobile service brand, start user
     * service on success, display error message on failure.
     *
     * @param dataJSON - JSON containing mobile service related data.
     */
    private fun applyBrand(dataJSON: JSONObject) {
        // The try covers only the synchronous JSON reads; work inside the download callback is
        // outside it. When branding is downloaded, the language is set from params and the JSON is
        // handed to startService.
        try {
            val params: JSONObject = dataJSON.getJSONObject("params")
            val productId: String = params.getJSONObject("license").getString("product_id")
            PBKService.getInstance(applicationContext).downloadBranding(productId) {
                setUiState(
                    UiState.MAIN
                )
                // optString returns an empty string when "language" is missing, and setLanguage
                // ignores an empty value.
                val lang = params.optString("language")
                setLanguage(lang)
                startService(dataJSON)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "applyBrand()", "Branch link JSON format is incorrect")
            e.printStackTrace()
            showNotification(Notification.INVALID_LINK)
            recordException(e)
        }
    }

    /**
     * On-the-fly services are not supported; shows an invalid link notification.
     *
     * @param dataJSON - the JSON containing service related data
     */
    private fun startService(dataJSON: JSONObject) {
        Log.e(TAG, "startService()", "OnTheFly Service is not supported")
        showNotification(Notification.INVALID_LINK)
    }

    /**
     * Parse online link data, start the license session, then apply the brand
     * for assistant configurations or validate the product for all others.
     *
     * @param dataJSON - JSON containing mobile service related data.
     */
    private fun handleOnlineLink(dataJSON: JSONObject) {
        // Decodes the whole data object into OnlineConfig and saves it before any license call, so
        // later steps read it from the app state. The !! reads throw if the link has no license
        // API credentials.
        val onlineConfigData = Utilities.json.decodeFromString<OnlineConfig>(dataJSON.toString())
        viewModel.appStateManager.saveOnlineConfigEntity(onlineConfigData)
        val sessionId: String = onlineConfigData.sessionId
        val productId: String = onlineConfigData.productId
        val clientId: String = onlineConfigData.licApiCredentials!!.clientId
        val key: String = onlineConfigData.licApiCredentials!!.key
        val isStarted: Boolean = LICService.startSession(sessionId, productId, clientId, key)
        // A failed license session start is closed and shown as an invalid QR code, the same
        // outcome as on the on-the-fly path.
        if (!isStarted) {
            Log.d(TAG, "handleOnlineLink", "fail to start service")
            LICService.closeSession()
            showNotification(Notification.INVALID_QR_CODE)
            return
        }
        val type = onlineConfigData.configType
        // ASSISTANT configs skip product validation and credit allocation and go straight to
        // branding; every other type is validated first.
        if (type == ConfigType.ASSISTANT) {
            applyBrand(onlineConfigData)
        } else {
            validateProduct(onlineConfigData)
        }
    }

    /**
     * Validate the previously provided product credit, display error
     * message on failure, otherwise validate grading support for
     * grading workflow, apply the brand for API configurations and
     * allocate bundle in order to obtain the credit for all other workflows.
     *
     * @param onlineConfiguration - the JSON containing service related data
     */
    private fun validateProduct(onlineConfiguration: OnlineConfig) {
        // A failed check shows NO_CONNECTION_TO_SERVICE, NOK shows INVALID_LINK, and any other
        // product status shows the try-again banner.
        LICService.validateProduct(
            this
        ) { checkStatus: Boolean, productStatus: ProductStatus ->
            if (checkStatus) {
                when (productStatus) {
                    ProductStatus.OK -> {
                        // The grading check takes priority over the type check. A config carrying
                        // a grading operation config goes through the service check even if its
                        // type is API.
                        if (onlineConfiguration.gradingOperationConfig != null) {
                            validateGradingSupport(onlineConfiguration)
                        } else if (onlineConfiguration.configType == ConfigType.API) {
                            applyBrand(onlineConfiguration)
                        } else {
                            allocateCredit(onlineConfiguration)
                        }
                    }

                    ProductStatus.NOK -> {
                        showNotification(Notification.INVALID_LINK)
                    }

                    else -> {
                        showNotification(Notification.INVALID_LINK_TRY_AGAIN)
                    }
                }
            } else showNotification(Notification.NO_CONNECTION_TO_SERVICE)
        }
    }

    /**
     * Check that the licensed services include scratch grading, then allocate credit.
     *
     * @param onlineConfiguration - the JSON containing service related data
     */
    private fun validateGradingSupport(onlineConfiguration: OnlineConfig) {
        // Proceeds to credit allocation only if the licensed service list contains the
        // scratch-grading identifier; a list without it ends with INVALID_LINK.
        LICService.getServices(
            this
        ) { checkStatus: Boolean, services: List<String?>, status: String? ->
            if (checkStatus) {
                // Scratch grading service identifier
                if (services.contains("a9484a94-1c19-405f-b7b1-32004fe8a4a1")) allocateCredit(
                    onlineConfiguration
                )
                else showNotification(Notification.INVALID_LINK)
            } else showNotification(Notification.NO_CONNECTION_TO_SERVICE)
        }
    }

    /**
     * Allocate a bundle for the previously provided product. Display error
     * message on failure, otherwise fetch the site details if a site id is set,
     * or apply the mobile service brand directly.
     *
     * @param onlineConfiguration - the JSON containing service related data
     */
    private fun allocateCredit(onlineConfiguration: OnlineConfig) {
        // The session type passed here follows getSessionType. After a SUCCEEDED allocation, site
        // details are fetched only when the stored branch data has a non-empty site id; otherwise
        // branding is applied at once.
        LICService.allocateBundle(
            this,
            getSessionType(onlineConfiguration)
        ) { checkStatus: Boolean, operationCost: Int, status: AllocationStatus ->
            Log.d(
                TAG,
                "allocateCredit()",
                "Bundle allocation status = $status with operation cost = $operationCost"
            )
            if (checkStatus) {
                if (status === AllocationStatus.SUCCEEDED) {
                    val siteId = viewModel.appStateManager.branchData?.siteId
                    if (!siteId.isNullOrEmpty()) getSiteDetails(onlineConfiguration)
                    else applyBrand(onlineConfiguration)
                } else showNotification(Notification.INVALID_LINK)
            } else showNotification(Notification.NO_CONNECTION_TO_SERVICE)
        }
    }

    /**
     * Get site details and save them.
     *
     * @param onlineConfiguration - the JSON containing service related data
     */
    private fun getSiteDetails(onlineConfiguration: OnlineConfig) {
        // branchData!! is not null here, because allocateCredit calls this only after finding a
        // non-empty siteId on that branch data.
        LICService.getSiteDetails(
            this, viewModel.appStateManager.branchData!!.siteId
        ) { checkStatus: Boolean, siteDetails: SiteDetailsData? ->
            if (checkStatus) {
                // The details are stored in app state before branding, so the started workflow can
                // read them.
                if (siteDetails != null) {
                    viewModel.appStateManager.setSiteDetails(siteDetails)
                    applyBrand(onlineConfiguration)
                } else showNotification(Notification.INVALID_LINK)
            } else showNotification(Notification.NO_CONNECTION_TO_SERVICE)
        }
    }

    /**
     * Apply provided mobile service brand, start user service.
     *
     * @param onlineConfiguration - the JSON containing service related data
     */
    private fun applyBrand(onlineConfiguration: OnlineConfig) {
        // After the branding download the language is set, then startService is posted to the main
        // handler. Because that post has no delay, it runs ahead of the 250 ms recreate that
        // setLanguage may schedule.
        PBKService.getInstance(this).downloadBranding(
            onlineConfiguration.productId
        ) {
            setLanguage(
                onlineConfiguration.language
            )
            handler.post { startService(onlineConfiguration) }
        }
    }

    /**
     * Set new language.
     *
     * @param language - the new language
     */
    private fun setLanguage(language: String) {
        // Does nothing for an empty code or one equal to the current default language. Region
        // variants are matched case-insensitively: "PT-BR" becomes pt_BR and "no" becomes nb_NO,
        // while an unmapped code such as "de" becomes a language-only Locale. A code with a
        // region, such as "pt-pt", never equals a bare default language, so it always applies.
        if (language.isNotEmpty() && language != Locale.getDefault().language) {
            // Map language codes to locales with the expected region.
            val locale = when (language.lowercase(Locale.ENGLISH)) {
                "cs", "cs-cz" -> Locale("cs", "CZ")
                "nb", "no", "nb-no" -> Locale("nb", "NO")
                "nl-be" -> Locale("nl", "BE")
                "pl", "pl-pl" -> Locale("pl", "PL")
                "pt", "pt-pt" -> Locale("pt", "PT")
                "ru", "ru-ru" -> Locale("ru", "RU")
                "sk", "sk-sk" -> Locale("sk", "SK")
                "sv", "sv-se" -> Locale("sv", "SE")
                "tr", "tr-tr" -> Locale("tr", "TR")
                "pt-br" -> Locale("pt", "BR")
                else -> Locale(language)
            }
            // The choice is stored in the companion so the recreated activity, and every other
            // BaseActivity instance, picks it up through attachBaseContext and setupLocale.
            BaseActivity.locale = locale
            setupLocale()
            // The recreate is delayed 250 ms, leaving already-posted work such as startService to
            // run first.
            handler.postDelayed({ recreate() }, 250)
        }
    }

    /**
     * Apply locale and layout direction after locale change.
     */
    private fun setupLocale() {
        // The stored locale is applied to the application context only if one has been set. On O
        // and later the layout direction is posted to the main thread: right-to-left only when the
        // default language is "ar", and left-to-right for every other language.
        locale?.let { Utils.setLocale(applicationContext, it) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handler.post {
                if (Locale.getDefault().language == "ar") window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
                else window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
            }
        }
    }

    /**
     * Always removes the overlay first so that re-adding it never hits a view that already has a
     * parent. CONNECTING shows it, CONNECTED shows it and removes it after 250 ms, and every other
     * state leaves it removed and drops the "connecting" extra from the intent. Subclasses may
     * override this.
     */
    protected open fun setUiState(state: UiState) {
        Log.d(TAG, "setUiState()", "Setting UI state: $state")
        runOnUiThread {
            mBaseCoordinatorLayout.removeView(mConnectionView)
            when (state) {
                UiState.CONNECTING -> {
                    mBaseCoordinatorLayout.addView(mConnectionView)
                    mConnectionView.setConnectionStatus(ConnectionStatus.CONNECTING)
                }

                UiState.CONNECTED -> {
                    mBaseCoordinatorLayout.addView(mConnectionView)
                    mConnectionView.setConnectionStatus(ConnectionStatus.CONNECTED)
                    handler.postDelayed({ mBaseCoordinatorLayout.removeView(mConnectionView) }, 250)
                }

                else -> intent.removeExtra("connecting")
            }
        }
    }

    /**
     * Retrieve permission request rationale depending on the provided permission.
     *
     * @param permission - the permission for which to present the rationale to the user.
     * @return the rationale related to the permission.
     */
    protected fun getPermissionRationale(permission: String?): String {
        // Returns an empty string for a null permission or for any permission without a mapped
        // rationale.
        var rationale: String = ""
        if (permission != null) {
            rationale = when (permission) {
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION -> getString(R.string.location_permission_rationale)
                READ_PHONE_STATE, CALL_PHONE -> getString(R.string.phone_state_permission_rationale)
                READ_MEDIA_IMAGES, READ_MEDIA_AUDIO, READ_MEDIA_VIDEO, WRITE_EXTERNAL_STORAGE -> getString(R.string.storage_permission_rationale)
                CAMERA -> getString(R.string.camera_permission_rationale)
                GET_ACCOUNTS, READ_CONTACTS -> getString(R.string.contacts_permission_rationale)
                RECORD_AUDIO -> getString(R.string.record_audio_permission_rationale)
                else -> ""
            }
        }
        return rationale
    }

    /**
     * Open user defined uri in compatible application.
     *
     * @param uri - the user defined uri
     *
     * @return true if an activity managed to handle the intent and false otherwise.
     */
    fun openUri(uri: Uri?): Boolean {
        // A null uri returns false without any banner. The NO_BROWSER banner appears only when no
        // activity can handle the view intent.
        var success = false
        if (uri != null) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                success = true
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                showNotification(Notification.NO_BROWSER)
                recordException(e)
            }
        }
        return success
    }

    /**
     * Start the user service based on the provided configuration type.
     *
     * @param onlineConfiguration - the JSON containing service related data
     */
    private fun startService(onlineConfiguration: OnlineConfig) {
        // The config type picks the workflow. API starts the online flow, ASSISTANT starts
        // grading, and any other type starts the trade-in flow when a trade-in operation config
        // exists, otherwise the custom workflow.
        val type = onlineConfiguration.configType
        if (type == ConfigType.API) {
            startOnline(onlineConfiguration)
        } else if (type == ConfigType.ASSISTANT) {
            startGrading(onlineConfiguration)
        } else {
            if (onlineConfiguration.tradeInOperationConfig != null) startTradeInWorkflow(onlineConfiguration)
            else startCustomWorkflow()
        }
    }

    /**
     * Start the online workflow.
     *
     * @param onlineConfig - the JSON containing service related data
     */
    private fun startOnline(onlineConfig: OnlineConfig) {
        setUiState(UiState.MAIN)
        // Only an empty webflowURL leads to RetailWorkFlowActivity; a non-empty one is logged and
        // nothing starts. The isFinishing check avoids launching from an activity that is closing.
        if (onlineConfig.webflowURL.isNotEmpty()) {
            Log.e(TAG, "startOnline()", "AIOActivity is not supported")
        } else {
            if (!isFinishing()) startActivity(Intent(this, RetailWorkFlowActivity::class.java))
        }
    }

    /**
     * Get customer name and trade in currency from license api and start
     * the trade in workflow.
     *
     * @param onlineConfiguration - the JSON containing service related data
     */
    private fun startTradeInWorkflow(onlineConfiguration: OnlineConfig) {
        // Two license lookups run in sequence. The name and currency are checked only for null
        // here, and TradeInWorkFlowActivity starts only when both calls succeed with non-null
        // values. Every outcome of the currency call first resets the UI to MAIN.
        LICService.getCustomerName(
            this, onlineConfiguration.customerId
        ) { checkStatus: Boolean, customerName: String? ->
            if (checkStatus) {
                if (customerName != null) {
                    LICService.getTradeInCurrency(
                        this
                    ) { checkStatus1: Boolean, currency: String? ->
                        setUiState(UiState.MAIN)
                        if (checkStatus1) {
                            if (currency != null) {
                                startActivity(Intent(this, TradeInWorkFlowActivity::class.java))
                            } else showNotification(Notification.INVALID_LINK)
                        } else showNotification(Notification.NO_CONNECTION_TO_SERVICE)
                    }
                } else showNotification(Notification.INVALID_LINK)
            } else showNotification(Notification.NO_CONNECTION_TO_SERVICE)
        }
    }

    /**
     * Start the custom workflow.
     */
    private fun startCustomWorkflow() {
        // Any exception from starting the activity is caught, logged, shown as a long toast and
        // recorded with link context.
        setUiState(UiState.MAIN)
        try {
            startActivity(Intent(this, CustomWorkflowActivity::class.java))
        } catch (e: Exception) {
            Log.e(TAG, "startCustomWorkflow", "Tring to start CustomWorkflowActivity", e)
            Toast.makeText(this, "Error tring to start CustomWorkflowActivity", Toast.LENGTH_LONG).show()
            recordException(e)
        }
    }

    /**
     * Start grading workflow and display an error on failure.
     *
     * @param onlineConfiguration - the JSON containing service related data
     */
    private fun startGrading(onlineConfiguration: OnlineConfig) {
        // Grading needs API level N or higher; older devices get the TOO_OLD_DEVICE banner and
        // nothing is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            showNotification(Notification.TOO_OLD_DEVICE)
        } else {
            GradingService.getInstance(this.applicationContext).also {
                // The grading session is given the stored referring link; branchData!! throws if
                // no branch data has been saved.
                it.startSession(onlineConfiguration, viewModel.appStateManager.branchData!!.referringLink)
                it.productID = onlineConfiguration.productId
                // The device's ANDROID_ID secure setting is used as the grading application id.
                it.applicationID =
                    Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
            }
            setUiState(UiState.MAIN)
            startActivity(Intent(this, StartScreenScratchesActivity::class.java))
        }
    }

    /**
     * Returns the session type.
     *
     * @param onlineConfig - the online configuration previously received
     *
     * @return the session type.
     */
    private fun getSessionType(onlineConfig: OnlineConfig?): Int {
        // Maps the config to the number passed to allocateBundle. A null config gives 1 (the
        // on-the-fly path), API gives 2, a config with a trade-in operation config gives 4, and
        // any other gives 3.
        return if (onlineConfig == null) {
            1
        } else {
            if (onlineConfig.configType == ConfigType.API) 2
            else if (onlineConfig.tradeInOperationConfig != null) 4
            else 3
        }
    }

    /**
     * Adds link context to every recorded exception. Missing branch data turns siteID and
     * referringLink into the string "null", because toString is called on a null value.
     */
    private fun recordException(e: Exception) {
        val keys: HashMap<String, String> = hashMapOf()
        keys["linkEmbeddedToQrCode"] = linkEmbeddedToQrCode().toString()
        keys["siteID"] = viewModel.appStateManager.branchData?.siteId.toString()
        keys["referringLink"] = viewModel.appStateManager.branchData?.referringLink.toString()

        CrashlyticsUtils.recordException(keys, e)
    }

    /**
     * Broadcast receiver for monitoring network and branch errors.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // BRANCH_ERROR shows the no-service banner at once. Any other action, here the
        // connectivity change, waits one second and then only hides the no-internet banner if the
        // network is back. It never shows that banner itself; onResume does that.
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.syneto.piceaconnector.BRANCH_ERROR") {
                showNotification(Notification.NO_CONNECTION_TO_SERVICE)
            } else {
                handler.postDelayed({
                    if (Utils.isNetworkAvailable(this@BaseActivity)) {
                        if (notificationView.message == getString(R.string.connect_to_network)) {
                            notificationView.hide()
                        }
                    }
                }, 1000)
            }
        }
    }

    /**
     * Online workflow UI state.
     */
    enum class UiState {
        /**
         * The base setUiState treats only CONNECTING and CONNECTED specially; every other value
         * behaves like MAIN unless a subclass overrides setUiState.
         */
        MAIN, JSON_ERROR, IDENTIFY_ERROR, VERIFY_ERROR, DIAGNOSTICS_ERROR, CONNECTING, CONNECTED, VERIFY, DIAGNOSTICS
    }

    /**
     * Available notification types.
     */
    protected enum class Notification {
        /**
         * Each value has its own branch in showNotification, which maps it to a title, an optional
         * message and a banner type.
         */
        NO_INTERNET_CONNECTION, NO_CONNECTION_TO_SERVICE, EXPIRED_LINK, INVALID_LINK, INVALID_LINK_TRY_AGAIN, INVALID_QR_CODE, NO_BROWSER, TOO_OLD_DEVICE,
        REGISTER_DEVICE_ERROR, VALIDATION_ERROR, MISSING_SESSION_DATA, UNKOWN_ERROR
    }

    companion object {
        private const val TAG = "BaseActivity"
        /**
         * Status values in the dynamic link content reply: success, invalid ID and expired, as
         * matched in the content observer.
         */
        private const val LINK_STATUS_SUCCESS = 0
        private const val LINK_STATUS_INVALID = 1002
        private const val LINK_STATUS_EXPIRED = 1005

        /**
         * Process-wide locale choice, shared by every BaseActivity. It stays null until
         * setLanguage or restoreSystemLocale sets it, and while null no locale override is
         * applied.
         */
        private var locale: Locale? = null
    }
}
