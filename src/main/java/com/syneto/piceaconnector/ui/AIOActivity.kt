/*
 * Hosts an online session in which a remote service, reached through OnlineService, starts verify
 * and diagnostics operations on this device and requests device identifiers, while a WebView shows
 * the server page built from the same config. onCreate parses the JSON config from the intent,
 * creates the reporter and loads device information; once loading connects, the online listeners
 * are registered and the remote side drives the rest. Each operation is registered with both
 * OnlineService and the local service before it starts and is removed from both when it finishes
 * or fails to start. The operationInProgress and permissionRequestPending flags are shared across
 * the listeners and gate new identifier requests and new operations.
 */
package com.syneto.piceaconnector.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import com.syneto.piceaconnector.OnlineService
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.ui.views.QuitActionBarTitle
import com.syneto.piceaconnector.ui.views.QuitDialog
import f8.Logger
import g8.DeviceInfoRequest
import g8.DisplayUtils
import m7.DiagnosticsModel
import m7.DiagnosticsService
import n7.DiagnosticsOperationConfig
import n7.DiagnosticsSession
import n8.OnlineConfig
import o7.DiagnosticsOperationStatus
import o7.TestCaseStatus
import o7.TestSetStatus
import org.json.JSONObject
import r8.Reporter
import r8.ReporterConfig
import sa.ServerUrl
import t8.VerifyResult
import t8.VerifyService
import v8.VerifyOperationConfig
import v8.VerifySession
import w8.VerifyCheckStatus
import w8.VerifyOperationStatus
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

/**
 * The activity is its own Reporter listener and OnlineService connection listener, so connection
 * changes arrive through onConnecting, onConnected and the other overrides below.
 */
class AIOActivity : BaseActivity(), Reporter.Listener, OnlineService.ConnectionListener {
  private lateinit var onlineConfig: OnlineConfig
  private lateinit var onlineService: OnlineService
  private lateinit var webViewUrl: String

  private var reporter: Reporter? = null
  /**
   * The three permission callbacks are stored when a component asks for permissions and are
   * invoked from onPermissionResult, matched by request code.
   */
  private lateinit var deviceInformationPermissionCallback: DisplayUtils.PermissionCallback
  private lateinit var dgsPermissionCallback: DiagnosticsService.PermissionCallback
  private lateinit var verifyPermissionCallback: VerifyService.VerifyPermissionCallback
  private lateinit var webView: WebView

  /**
   * True between an operation's started and finished callbacks; while set, onIdentifiersRequested
   * refuses new identifier requests.
   */
  private var operationInProgress = false
  /**
   * Set when any component asks for permissions and cleared when the system result arrives; while
   * set, both onStartOperation methods return -2.
   */
  private var permissionRequestPending = false
  private var quitDialogShown = false

  /**
   * Holds, per operation ID, the test sets that prepareTestSets found supported; concurrent
   * because operation callbacks may not come on the UI thread.
   */
  private val operationTestSets = ConcurrentHashMap<UUID, HashSet<DiagnosticsModel.TestSet>>()

  /**
   * The services and dialog are created on first access of the getters below, not at construction,
   * because they take the activity as a context.
   */
  private val deviceInformationLazy = lazy { DisplayUtils.create(this) }
  private val verifyServiceLazy = lazy { VerifyService.create(this) }
  private val diagnosticsServiceLazy = lazy { DiagnosticsService.create(this) }
  private val quitDialogLazy = lazy { QuitDialog(this) }
  private val deviceInformation get() = deviceInformationLazy.value
  private val verifyService get() = verifyServiceLazy.value
  private val diagnosticsService get() = diagnosticsServiceLazy.value
  private val quitDialog get() = quitDialogLazy.value

  /**
   * Keeps the last list from onIdentifiersRequested so it can be asked for again after a
   * device-info permission result.
   */
  private var identifiers: List<String> = ArrayList()
  /**
   * Filled by fillDeviceInfo with one message per rejected identifier and handed back to the
   * server by onPendingIdentifiersRequested.
   */
  private val unsupportedMessages = ArrayList<String>()

  /**
   * Bound to the main looper so posted view changes run on the UI thread; onDestroy clears it so
   * nothing runs after the activity is gone.
   */
  private val handler = Handler(Looper.getMainLooper())

  private fun createOnlineService() {
    onlineService = OnlineService(this)
    // The activity listens for connection events from the moment the service exists, before any
    // config is applied.
    onlineService.setConnectionListener(this)
  }

  /**
   * Add the device info modal view to the base coordinator layout.
   */
  private fun addDeviceInfoView() {
    // The modal is created hidden once here and reused by requestDeviceIdentifiers and the input
    // listener; other methods assume it is non-null.
    mDeviceInfoInputModalView = DeviceInfoInputModalView(this)
    mBaseCoordinatorLayout.addView(mDeviceInfoInputModalView)
    mDeviceInfoInputModalView!!.visibility = View.GONE
  }

  private fun buildWebViewUrl() {
    val serverUrl = ServerUrl.parse(onlineConfig.url)
    val serverUri = serverUrl?.toUri()
    if (serverUri != null) {

      // Add the query parameters.
      val urlStringBuilder = StringBuilder(onlineConfig.url)
      val query = serverUri.query

      if (query != null) {

        // If there are existing query parameters, the format depends on if there is a trailing ampersand.
        if (query.isNotEmpty()) {
          // A query already ending in "&" can take the next parameter directly; otherwise a
          // separator is needed.
          if (!query.endsWith("&")) {
            urlStringBuilder.append("&")
          }

        } else if (!urlStringBuilder.endsWith("?")) {
          // The URL already ends in "?", so no other "?" is added.
          urlStringBuilder.append("?")
        }

      } else {
        // A null query means the URL has no "?" yet, so it is added before the first parameter.
        urlStringBuilder.append("?")
      }

      // Add our own query parameters for the product and connection IDs and the device ID.
      urlStringBuilder
        .append("product_id=${onlineConfig.productId}&")
        .append("connection_id=${onlineConfig.connectionId}&")
        .append("device_id=${deviceInformation.deviceId}")
        .toString()

      webViewUrl = urlStringBuilder.toString()
    }

  }
  /**
   * JavaScript is enabled so the server page can run in the WebView.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private fun setupWebView() {
    // The URL has to be built before loading, and buildWebViewUrl reads deviceInformation, which
    // creates the device information object if it does not exist yet.
    buildWebViewUrl()
    webView = findViewById(R.id.aio_view)
    webView.settings.javaScriptEnabled = true

    // Setting any WebViewClient keeps navigation inside this WebView instead of handing links to
    // an external browser.
    webView.webViewClient = AioWebViewClient()

    // Load the URL with the added parameters.
    webView.loadUrl(webViewUrl)
    webView.canGoBackOrForward(0)
  }

  /**
   * Records, for one operation, the requested test sets that this device supports. A set with a
   * "cases" array stays only if at least one listed case is supported. For example, a set whose
   * two cases are both unsupported is added and then removed, while a supported set with no
   * "cases" array is kept.
   */
  private fun prepareTestSets(operationConfig: DiagnosticsOperationConfig) {
    // A fresh set replaces any earlier entry for the same operation ID.
    operationTestSets[operationConfig.id] = HashSet()

    val supportedTestSets = diagnosticsService.getSupportedTestSets()

    for (testSet in operationConfig.testSets) {
      if (supportedTestSets.contains(testSet)) {
        operationTestSets[operationConfig.id]?.add(testSet)

        val testSetConfig =
          operationConfig.testCaseConfigs[testSet] as JSONObject?

        val testCaseConfigs = testSetConfig?.optJSONArray("cases")
        if (testCaseConfigs != null) {
          val supportedTestCases = diagnosticsService.getSupportedTestCases(testSet)

          var supported = false

          val size = testCaseConfigs.length()

          for (index in 0 until size) {
            val testCaseConfig = testCaseConfigs.optJSONObject(index)

            if (testCaseConfig != null) {
              val testCase = DiagnosticsModel.TestCase.fromId(testCaseConfig.optInt("id"))

              if (supportedTestCases.contains(testCase)) {
                supported = true

                // One supported case is enough to keep the set, so the scan stops at the first
                // match.
                break
              }
            }
          }

          if (!supported) {
            operationTestSets[operationConfig.id]?.remove(testSet)
          }
        }
      }
    }
  }

  /**
   * Returns true when at least one requested identifier has a supported input field, even though
   * the modal is shown later on the UI thread. It returns false when inputs are already showing or
   * no identifier is supported.
   */
  private fun requestDeviceIdentifiers(identifiers: List<String>): Boolean {
    var submitted = false

    if (!mDeviceInfoInputModalView!!.isShowingInputs()) {
      val inputFields = ArrayList<DeviceInfoInputModalView.InputField>()

      for (identifier in identifiers) {
        val inputField = DeviceInfoInputModalView.InputField.fromKey(identifier)

        if (mDeviceInfoInputModalView!!.supports(inputField)) {
          inputFields.add(inputField)
        }
      }

      if (inputFields.isNotEmpty()) {
        runOnUiThread {
          mDeviceInfoInputModalView!!.clear()

          // The completion callback hides the modal; a false result means the input was not
          // completed, and the activity finishes.
          val success = mDeviceInfoInputModalView!!.showInputs(inputFields) {
            mDeviceInfoInputModalView!!.visibility = View.GONE

            if (!it) {
              finish()
            }
          }

          // The modal is made visible only if showInputs accepted the fields.
          if (success) {
            mDeviceInfoInputModalView!!.visibility = View.VISIBLE
          }

        }

        submitted = true
      }
    }

    return submitted
  }

  /**
   * Called only after device information has loaded and connected, so the remote side cannot start
   * operations or ask for input before then.
   */
  private fun registerOnlineListeners() {
    onlineService.setVerifyListener(verifyOnlineListener)
    onlineService.setDiagnosticsListener(diagnosticsOnlineListener)
    onlineService.setInputListener(onlineInputListener)
    onlineService.setFinishListener(onlineFinishListener)
  }

  /**
   * True shows the quit title in the action bar, false clears it.
   */
  private fun updateActionBar(showQuitDialog: Boolean) {
    runOnUiThread {
      if (showQuitDialog) {
        supportActionBar?.title = QuitActionBarTitle(
          resources,
          getString(R.string.action_quit))
      } else {
        supportActionBar?.title = null
      }
    }
  }

  /**
   * Both state views are removed before one is added back, because a view that already has a
   * parent cannot be added again. States not matched below leave the frame empty.
   */
  private fun displayState(state: ConnectionState) {
    runOnUiThread {
      mBaseFrameLayout.removeView(mConnectionView)
      mBaseFrameLayout.removeView(mErrorView)

      when (state) {
        ConnectionState.CONNECTING -> displayConnectionView(ConnectionView.ConnectionStatus.CONNECTING)
        ConnectionState.CONNECTED -> displayConnectionView(ConnectionView.ConnectionStatus.CONNECTED)
        ConnectionState.JSON_ERROR -> {
          val errorString = getString(R.string.error_invalid_qr_code)
          showError(errorString)
        }
        ConnectionState.IDENTIFY_ERROR -> {
          val errorString = getString(R.string.error_failed_to_identify_device)
          showError(errorString)
        }
        ConnectionState.CONNECTION_ERROR -> {
          val errorString = getString(R.string.general_error_message)
          showError(errorString)
        }

        else -> {}
      }
    }
  }

  /**
   * Shows a modal explaining the permissions; the system dialog is requested only after the user
   * confirms it, and its result arrives in onRequestPermissionsResult with the same requestCode.
   */
  private fun showPermissionRequest(permissions: Array<String>, requestCode: Int) {
    // Don't continue if we are already showing a permission request.
    if (mPermissionRequestModalView?.isShowing() == true) {
      return
    }

    runOnUiThread {
      if (mPermissionRequestModalView == null) {
        mPermissionRequestModalView = PermissionRequestModalView(this)
      }

      // An attached modal means a request is already on screen, so a second one is not stacked.
      if (mPermissionRequestModalView!!.parent != null) {
        return@runOnUiThread
      }

      mBaseCoordinatorLayout.addView(mPermissionRequestModalView)

      // Create the list of unique explanations.
      val explanations = ArrayList<String>()
      // Permissions that share a rationale give one explanation, so three permissions with two
      // distinct rationales produce two lines.
      for (permission in permissions) {
        val explanation = getPermissionRationale(permission)

        if (!explanations.contains(explanation)) {
          explanations.add(explanation)
        }
      }

      // Show the request.
      mPermissionRequestModalView!!.show(permissions,
        explanations.toTypedArray(),
        requestCode) { permissions1, requestCode1 ->
        if (mPermissionRequestModalView != null) {
          mBaseCoordinatorLayout.removeView(mPermissionRequestModalView)
        }

        // The original permissions and code are passed through, so the result is routed to the
        // right callback.
        ActivityCompat.requestPermissions(this@AIOActivity, permissions1, requestCode1)
      }
    }
  }

  /**
   * Applies each submitted value through valueSetter and returns true only if every entry was
   * supported and valid. For example, two entries where one is accepted and the other is "meid"
   * with an invalid value give a count of 1 against a size of 2, so the result is false and an
   * invalid-MEID message is queued.
   */
  private fun fillDeviceInfo(values: Map<String, String>,
                             valueSetter: (DeviceInfoInputModalView.InputField, String) -> Unit): Boolean {
    // Only messages from the latest submission are kept.
    unsupportedMessages.clear()

    var result = true

    var validIdentifierCount = 0
    for ((k, value) in values) {

      val inputField = DeviceInfoInputModalView.InputField.fromKey(k)

      if (!mDeviceInfoInputModalView!!.supports(inputField)) {
        unsupportedMessages.add(getString(R.string.unsupported_identifier, k))
      } else {

        if (mDeviceInfoInputModalView!!.isValid(inputField, value)) {
          valueSetter.invoke(inputField, value)
          validIdentifierCount++
        } else {
          // Only these three keys get a message when their value is invalid; other invalid values
          // are rejected without one, but they still make the result false.
          when (k) {

            "meid" -> {
              unsupportedMessages.add(getString(R.string.invalid_meid))
            }
            "model_code" -> {
              unsupportedMessages.add(getString(R.string.invalid_model_code))
            }
            "imei2" -> {
              unsupportedMessages.add(getString(R.string.invalid_imei2))
            }
          }
        }
      }
    }

    // An empty map gives 0 against 0, so it returns true.
    if (validIdentifierCount != values.size) {
      result = false
    }

    return result
  }

  private fun displayConnectionView(status: ConnectionView.ConnectionStatus) {
    mBaseFrameLayout.addView(mConnectionView)
    mConnectionView?.setConnectionStatus(status)

    if (status == ConnectionView.ConnectionStatus.CONNECTED) {
      // The connected status stays on screen for 250 ms before the view is removed.
      handler.postDelayed({
        mBaseFrameLayout.removeView(mConnectionView)

      }, 250)
    }
  }

  /**
   * quitDialogShown stops repeated back presses from stacking dialogs; cancel clears it, and
   * confirm ends the activity.
   */
  private fun displayQuitConfirmDialog() {
    if (!quitDialogShown) {
      quitDialogShown = true

      Logger.debugLogger.log(
        "OnlineActivity", "displayQuitConfirmDialog()", "Displaying quit confirm dialog.")

      this.quitDialog.setMessage(getString(R.string.quit_confirm))
      this.quitDialog.setOnCancelListener {
        quitDialogShown = false

        this.quitDialog.dismiss()
      }

      this.quitDialog.setOnConfirmListener {
        this.quitDialog.dismiss()

        finish()
      }

      this.quitDialog.show()
    }
  }

  /**
   * Must run before loadDeviceInformation, whose completion callback advances the reporter stage.
   */
  private fun initializeReporter() {
    val reporterConfig = ReporterConfig(onlineConfig.reporterConfig)

    reporter = Reporter(this, reporterConfig)

    reporter!!.addListener(this)
  }

  /**
   * The listener is added before load so permission requests raised during loading reach this
   * activity.
   */
  private fun loadDeviceInformation() {
    deviceInformation.addListener(deviceInformationListener)

    // The online config is applied whether or not loading succeeded. Only a connected result
    // registers the remote listeners; otherwise the identify error is shown.
    deviceInformation.load(DeviceInfoRequest(onlineConfig.reporterConfig)) { connected, exception ->
      onlineService.setConfig(onlineConfig)

      if (connected) {
        reporter?.setStage(2)
        // Begin listening for services.
        registerOnlineListeners()

      } else {
        displayState(ConnectionState.IDENTIFY_ERROR)
      }
    }
  }

  private fun showError(errorString: String) {
    mBaseFrameLayout.addView(mErrorView)
    mErrorView?.setErrorText(errorString)
  }

  /**
   * Steps that must happen even with a bad config (showing a state, creating the modal and the
   * online service) come before the parsing. onDestroy uses onlineService unconditionally, so it
   * is created before anything can fail.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    layoutInflater.inflate(R.layout.activity_all_in_one, mBaseFrameLayout)

    displayState(ConnectionState.CONNECTING)

    addDeviceInfoView()

    createOnlineService()

    try {
      // A missing extra fails the !! check and, like malformed JSON, ends in the catch that shows
      // the invalid QR code error.
      val configString =
        intent.extras?.getString("config")!!
      val config = JSONObject(configString)
      onlineConfig = OnlineConfig(config)

      initializeReporter()

      loadDeviceInformation()
    } catch (exception: Exception) {
      displayState(ConnectionState.JSON_ERROR)
    }

    // This runs only when the config was read, because buildWebViewUrl reads onlineConfig.
    if (::onlineConfig.isInitialized) {
      setupWebView()
    }

    supportActionBar?.setDisplayHomeAsUpEnabled(false)

    updateActionBar(true)

    // Keeps the screen on while this activity's window is visible, for the length of the session.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }

  /**
   * Stops reporting and online listening, then resets and ends both local services. Reading the
   * lazy services here creates them if the session never used them.
   */
  override fun onDestroy() {
    super.onDestroy()
    handler.removeCallbacksAndMessages(null)

    reporter?.stop()
    reporter?.removeListener(this)

    onlineService.stopVerifyListening()
    onlineService.stopDiagnosticsListening()
    onlineService.close()

    verifyService.reset()
    // endOperation is called with a null operation ID and the same listener objects that were
    // registered for operations.
    verifyService.endOperation(null, verifyListener)

    diagnosticsService.reset()
    diagnosticsService.endOperation(null, diagnosticsListener)

    deviceInformation.removeListener(deviceInformationListener)

    MainActivity.prepareRestart(this)
  }

  /**
   * Back finishes at once when an error is shown and otherwise asks for confirmation; the event is
   * always consumed.
   */
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    return when (keyCode) {
      KeyEvent.KEYCODE_BACK -> {
        if (mErrorView?.isAttachedAndVisible() == true) {
          finish()

        } else {
          displayQuitConfirmDialog()
        }
        true
      }
      else -> super.onKeyDown(keyCode, event)
    }
  }

  /**
   * The home item behaves the same as the back key.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        if (mErrorView?.isAttachedAndVisible() == true) {
          finish()

        } else {
          displayQuitConfirmDialog()
        }
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onConnectionError() {
    displayState(ConnectionState.CONNECTION_ERROR)
  }

  override fun onConnecting() {
    displayState(ConnectionState.CONNECTING)
  }

  override fun onReconnecting() {
    displayState(ConnectionState.CONNECTING)
  }

  /**
   * The session is started before listening begins, so incoming events find it in place.
   */
  override fun onConnected() {
    displayState(ConnectionState.CONNECTED)
    onlineService.startSession()

    // Start listening for events.
    onlineService.startListening()
  }

  override fun onReportSubmitted(status: Int, reportID: String) {}

  /**
   * Android can deliver an empty grantResults when a request is interrupted; then no callback is
   * notified and only the pending flag is cleared.
   */
  override fun onRequestPermissionsResult(requestCode: Int,
                                          permissions: Array<String>,
                                          grantResults: IntArray) {
    permissionRequestPending = false
    if (grantResults.isNotEmpty()) {
      onPermissionResult(requestCode)

      deviceInformation.onPermissionsUpdated()
    }
  }

  /**
   * Routes the result to the callback stored for that request code. Each lateinit callback is set
   * in the matching onPermissionsNeeded before its request is shown.
   */
  private fun onPermissionResult(requestCode: Int) {
    permissionRequestPending = false

    // Inform the service which made the request.
    when (requestCode) {
      DEVICE_INFO_PERMISSION_REQUEST -> {
        deviceInformationPermissionCallback.onResult()

        // If the permissions are still missing, the identifiers are asked from the user through
        // the modal instead.
        if (!deviceInformation.hasPermissions() && identifiers.isNotEmpty()) {
          requestDeviceIdentifiers(identifiers)
        }

      }
      VERIFY_PERMISSION_REQUEST -> {
        verifyPermissionCallback.onResult()
      }
      DGS_PERMISSION_REQUEST -> {
        dgsPermissionCallback.onResult()
      }
    }
  }

  private enum class ConnectionState {
    CONNECTING,
    CONNECTED,
    CONNECTION_ERROR,
    JSON_ERROR,
    IDENTIFY_ERROR
  }

  /**
   * Bridges remote verify commands to the local verify service. onStartOperation returns 0 when
   * started, -1 when the start failed and was undone, and -2 while a permission request is
   * pending.
   */
  private val verifyOnlineListener = object : OnlineService.VerifyListener {
    override fun onCancelOperation(operationID: UUID) {
      verifyService.cancelOperation(operationID)
    }

    override fun onReset() {
      verifyService.reset()
    }

    override fun onStartOperation(verifyOperationConfig: VerifyOperationConfig): Int {
      if (!permissionRequestPending) {
        // Prime the online service for handling events from this operation.
        onlineService.addVerifyOperation(verifyOperationConfig.id)

        // Set the listener to listen for operation events.
        verifyService.addOperation(verifyOperationConfig.id, verifyListener)

        // Start the operation for the operation configuration.
        val result = verifyService.startOperation(verifyOperationConfig)

        return if (result == VerifyResult.EVERIFY_OK) {
          0

        } else {

          // Remove the operation id from the online service.
          onlineService.removeVerifyOperation(verifyOperationConfig.id)

          // Remove the operation from the verify service.
          verifyService.endOperation(verifyOperationConfig.id, verifyListener)

          -1
        }

      } else {
        return -2
      }
    }

    // The reporter is attached only after the session starts successfully.
    override fun onStartSession(verifySessionConfig: VerifySession): Boolean {
      val result = verifyService.startSession(verifySessionConfig)

      // Ensure the reporter is ready to report verify events.
      if (result == VerifyResult.EVERIFY_OK) {
        verifyService.attachReporter(reporter)

        return true
      }

      return false
    }
  }

  /**
   * Mirrors the verify bridge for diagnostics, with the same 0, -1 and -2 return codes and the
   * same order of registration and cleanup.
   */
  private val diagnosticsOnlineListener = object : OnlineService.DiagnosticsListener {
    override fun onCancelOperation(operationID: UUID) {
      diagnosticsService.cancelOperation(operationID)
    }

    override fun onReset() {
      diagnosticsService.reset()
    }

    override fun onStartOperation(diagnosticsOperationConfig: DiagnosticsOperationConfig): Int {
      if (!permissionRequestPending) {
        // Prime the online service for handling events from this operation.
        onlineService.addDiagnosticsOperation(diagnosticsOperationConfig.id)

        // Set the listener to listen for operation events.
        diagnosticsService.addOperation(diagnosticsOperationConfig.id,
          diagnosticsListener)
        // Supported test sets are recorded before the start, using the same operation ID that
        // onOperationFinished clears.
        prepareTestSets(diagnosticsOperationConfig)

        // Start the operation for the operation configuration.
        return when (diagnosticsService.startOperation(diagnosticsOperationConfig)) {
          DiagnosticsModel.Result.EDGS_OK -> {
            0
          }
          else -> {

            // Remove the operation id from the online service.
            onlineService.removeDiagnosticsOperation(diagnosticsOperationConfig.id)

            // Remove the operation id from the local service.
            diagnosticsService.endOperation(
              diagnosticsOperationConfig.id, diagnosticsListener)

            -1
          }
        }

      } else {
        return -2
      }
    }

    override fun onStartSession(diagnosticsSessionConfig: DiagnosticsSession): Boolean {
      val result = diagnosticsService.startSession(diagnosticsSessionConfig)

      // Ensure the reporter is ready to report diagnostics events.
      if (result == DiagnosticsModel.Result.EDGS_OK) {
        diagnosticsService.attachReporter(reporter)

        return true
      }

      return false
    }
  }

  /**
   * Handles identifier input from the remote side and reports which identifiers were rejected.
   */
  private val onlineInputListener = object : OnlineService.InputListener {
    override fun onDeviceInfoSubmitted(values: Map<String, String>): Boolean {
      // While the modal is showing, values are set on the UI thread. runOnUiThread runs the block
      // at once only when the caller is already on the UI thread. Otherwise the block is posted
      // and the caller waits until it has run.
      return if (mDeviceInfoInputModalView!!.isShowingInputs()) {
        // The latch makes the result written on the UI thread visible to this thread after await
        // returns.
        var result = false
        val filled = CountDownLatch(1)

        runOnUiThread {
          result = fillDeviceInfo(values) { inputField, value ->
            mDeviceInfoInputModalView!!.setValue(inputField, value)

          }
          filled.countDown()
        }

        filled.await()
        result

      } else {
        fillDeviceInfo(values) { inputField, value ->
          mDeviceInfoInputModalView!!.setValue(inputField, value)
        }
      }
    }

    // New identifier requests are refused while an operation runs; otherwise the list is stored
    // for a later retry and passed to the modal.
    override fun onIdentifiersRequested(identifiers: List<String>): Boolean {
      if (operationInProgress) {
        return false
      }

      this@AIOActivity.identifiers = identifiers

      return requestDeviceIdentifiers(identifiers)
    }

    // Appends the queued messages to the caller's list; addAll returns true here because the list
    // grows, and false is returned when nothing is queued.
    override fun onPendingIdentifiersRequested(availableIdentifiers: ArrayList<String>): Boolean {
      return if (unsupportedMessages.size > 0) {
        availableIdentifiers.addAll(unsupportedMessages)

      } else {
        false
      }
    }

  }

  /**
   * Receives permission requests and the ready signal from the device information object.
   */
  private val deviceInformationListener = object : DisplayUtils.Listener {
    override fun onPermissionsNeeded(
      permissions: Array<String>,
      callback: DisplayUtils.PermissionCallback) {
      Logger.debugLogger.log(
        "OnlineActivity", "onPermissionsNeeded()", "Permissions requested by DeviceInformation.")

      // New operations are refused until the permission result arrives.
      permissionRequestPending = true

      showPermissionRequest(permissions, DEVICE_INFO_PERMISSION_REQUEST)

      deviceInformationPermissionCallback = callback
    }

    override fun onDeviceInformationReady(deviceInformation: DisplayUtils) {
      // Once ready, the device information from the online config is applied to it.
      deviceInformation.applyOnlineInfo(onlineConfig.deviceInfo)
    }
  }

  /**
   * Tracks verify operation lifecycle; check callbacks only log.
   */
  private val verifyListener = object : VerifyService.Listener {
    override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onCheckFinished()",
        "Verify check started: ${verifyCheckStatus.description}")
    }

    override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onCheckStarted()",
        "Verify check started: ${verifyCheckStatus.description}")
    }

    // Undoes both registrations made in onStartOperation and allows identifier requests again.
    override fun onOperationFinished(operationID: UUID, status: VerifyOperationStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onOperationFinished()",
        "Verify operation finished: ${status.description}")

      // Remove the operation id from the online service.
      onlineService.removeVerifyOperation(operationID)

      // Remove the operation from the verify service.
      verifyService.endOperation(operationID, this)

      // Mark the operation in progress state as false.
      operationInProgress = false
    }

    override fun onOperationStarted(operationID: UUID, status: VerifyOperationStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onOperationStarted()",
        "Verify operation started: ${status.description}")

      operationInProgress = true
    }

    override fun onPermissionsNeeded(permissions: Array<String>,
                                     callback: VerifyService.VerifyPermissionCallback) {
      Logger.debugLogger.log("OnlineActivity",
        "onPermissionsNeeded()",
        "Permissions requested by VerifyService.")

      permissionRequestPending = true

      verifyPermissionCallback = callback

      showPermissionRequest(permissions, VERIFY_PERMISSION_REQUEST)
    }


  }

  /**
   * Tracks diagnostics operation lifecycle; test case and test set callbacks only log.
   */
  private val diagnosticsListener = object : DiagnosticsService.Listener {
    override fun onOperationFinished(operationID: UUID, status: DiagnosticsOperationStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onOperationFinished()",
        "Diagnostics operation finished: ${status.description}")

      // Remove the operation id from the online service.
      onlineService.removeDiagnosticsOperation(operationID)

      // Remove the operation from the diagnostics service.
      diagnosticsService.endOperation(operationID, this)

      // Identifier requests are allowed again once the operation is removed from both services.
      operationInProgress = false

      // Empties the operation's recorded test sets, but its map entry stays.
      operationTestSets[operationID]?.clear()
    }

    override fun onOperationStarted(operationID: UUID, status: DiagnosticsOperationStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onOperationStarted()",
        "Diagnostics operation started: ${status.description}")

      operationInProgress = true
    }

    override fun onPermissionsNeeded(permissions: Array<String>,
                                     callback: DiagnosticsService.PermissionCallback) {
      Logger.debugLogger.log("OnlineActivity",
        "onPermissionsNeeded()",
        "Permissions requested by DGSService.")

      // The callback is stored before the request is shown so onPermissionResult can reach it.
      permissionRequestPending = true

      dgsPermissionCallback = callback

      showPermissionRequest(permissions, DGS_PERMISSION_REQUEST)
    }

    override fun onTestCaseFinished(operationID: UUID, testCaseStatus: TestCaseStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onTestCaseFinished()",
        "Diagnostics test case finished: ${testCaseStatus.description}")
    }

    override fun onTestCaseProgress(operationID: UUID, testCaseStatus: TestCaseStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onTestCaseProgress()",
        "Diagnostics test case progress: ${testCaseStatus.description}")
    }

    override fun onTestCaseStarted(operationID: UUID, testCaseStatus: TestCaseStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onTestCaseStarted()",
        "Diagnostics test case started: ${testCaseStatus.description}")
    }

    override fun onTestSetFinished(operationID: UUID, testSetStatus: TestSetStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onTestSetFinished()",
        "Diagnostics test set finished: ${testSetStatus.description}")
    }

    override fun onTestSetProgress(operationID: UUID, testSetStatus: TestSetStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onTestSetProgress()",
        "Diagnostics test set progress: ${testSetStatus.description}")
    }

    override fun onTestSetStarted(operationID: UUID, testSetStatus: TestSetStatus) {
      Logger.debugLogger.log("OnlineActivity",
        "onTestSetFinished()",
        "Diagnostics test set finished: ${testSetStatus.description}")
    }

  }

  /**
   * Lets the remote side end the session by finishing this activity.
   */
  private val onlineFinishListener = object : OnlineService.FinishListener {
    override fun onFinish() {
      finish()
    }

  }

  /**
   * An empty subclass is enough; only the default WebViewClient behaviour is needed.
   */
  private class AioWebViewClient : WebViewClient()

  companion object {
    // Request codes identifying which component asked for permissions.
    private const val DEVICE_INFO_PERMISSION_REQUEST = 1
    /**
     * Values must stay distinct because onPermissionResult picks the callback by request code
     * alone.
     */
    private const val VERIFY_PERMISSION_REQUEST = 2
    private const val DGS_PERMISSION_REQUEST = 3
  }
}
