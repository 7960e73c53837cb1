/*
 * Hosts the online session screen: it parses a JSON config from the launching intent, identifies
 * the device, then connects an OnlineService that drives verify and diagnostics operations and
 * streams their progress into three tabbed fragments. Control runs from onCreate through
 * loadDeviceInformation, whose identify callback attaches the service listeners; those listeners
 * start operations on VerifyService or DiagnosticsService and register per-operation result
 * listeners that update the UI. Shared flags such as permissionRequestPending, operationActive and
 * issueResolutionPending are read across these callbacks to block new work during permission
 * prompts and to decide what the back key closes. Permission prompts go through a modal and are
 * routed back to the requesting component by request code.
 */
package com.syneto.piceaconnector.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.syneto.pbkuikit.components.PBKTabLayout
import com.syneto.piceaconnector.OnlineService
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.ui.ConnectionView.ConnectionStatus
import com.syneto.piceaconnector.ui.views.DeviceInfoHeaderView
import com.syneto.piceaconnector.ui.views.QuitDialog
import com.syneto.piceaconnector.ui.views.ActionBarTitle
import logging.Logger
import deviceinfo.DeviceInfoRequest
import deviceinfo.DisplayUtils
import diagnostics.DiagnosticsModel
import diagnostics.DiagnosticsService
import diagnosticsconfig.DiagnosticsOperationConfig
import diagnosticsconfig.DiagnosticsSession
import onlineconfig.OnlineConfig
import diagnosticsstatus.DiagnosticsOperationStatus
import diagnosticsstatus.TestCaseStatus
import diagnosticsstatus.TestSetStatus
import org.json.JSONObject
import consent.ConsentManager
import verify.VerifyCheck
import verify.VerifyResult
import verify.VerifyService
import verifyconfig.VerifyOperationConfig
import verifyconfig.VerifySession
import verifystatus.VerifyCheckStatus
import verifystatus.VerifyOperationStatus
import java.util.ArrayList
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore

/**
 * Each operation listener registers itself with the service and removes itself on finish, so
 * per-operation listener registration is tied to the operation's lifetime.
 */
class OnlineActivity : BaseActivity(), VerifyFragment.SelectionListener, DiagnosticsFragment.SelectionListener, OnlineService.Callbacks {

    /**
     * The three request codes let handlePermissionResult route a permission result back to the
     * component that asked for it; they must stay distinct.
     */
    companion object {
        private const val TAG = "OnlineActivity"
        private const val PERMISSIONS_DEVICE_INFO_REQUEST_CODE = 1
        private const val PERMISSIONS_VERIFY_REQUEST_CODE = 2
        private const val PERMISSIONS_DGS_REQUEST_CODE = 3
    }

    /**
     * Each state maps to exactly one overlay in showConnectionState: a connection view for
     * CONNECTING and CONNECTED, an error view with its own message for the three error states.
     */
    private enum class ConnectionState {
        CONNECTING,
        CONNECTED,
        CONNECTION_ERROR,
        JSON_ERROR,
        IDENTIFY_ERROR
    }

    /**
     * Main-looper handler used to remove the connection overlay after a delay; onDestroy clears
     * its queued callbacks so none run after teardown.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val deviceInformation: DisplayUtils by lazy { DisplayUtils.getInstance(this) }
    private val verifyService: VerifyService by lazy { VerifyService.getInstance(this) }
    private val diagnosticsService: DiagnosticsService by lazy { DiagnosticsService.getInstance(this) }
    private val consentManager: ConsentManager by lazy {
        ConsentManager.provider.getInstance(this)
    }

    private val deviceDetailsFragment = DeviceDetailsFragment()
    private val verifyFragment = VerifyFragment()
    private val diagnosticsFragment = DiagnosticsFragment()
    private val quitDialog: QuitDialog by lazy {
        QuitDialog(this)
    }

    /**
     * Identifiers last asked for by the service, kept so the request can be repeated after a
     * device-info permission result if the device is still unidentified.
     */
    private var identifiersToRequest: List<String> = ArrayList()
    /**
     * Messages for rejected or unsupported identifier values, rebuilt on each
     * applyDeviceInfoValues call and appended to the service's list in onIdentifiersCollected.
     */
    private val identifierErrors = ArrayList<String>()
    /**
     * Maps each diagnostics operation ID to the test sets that are both supported and have at
     * least one supported case; filled before the operation starts so set start and finish events
     * can be filtered.
     */
    private val selectedTestSets = ConcurrentHashMap<UUID, HashSet<DiagnosticsModel.TestSet>>()

    private lateinit var onlineService: OnlineService
    private lateinit var onlineConfig: OnlineConfig
    private lateinit var deviceInfoHeaderView: DeviceInfoHeaderView
    private lateinit var tabLayout: PBKTabLayout
    private lateinit var pagerAdapter: OnlinePagerAdapter
    private lateinit var verifyInstructionsView: VerifyInstructionsWebView
    private lateinit var issueResolutionView: IssueResolutionView
    private lateinit var issueResolutionHelpMenuItem: MenuItem

    /**
     * True while a test-case issue resolution is open but its help view is not; the help menu item
     * and back handling branch on it.
     */
    private var issueResolutionPending = false
    /**
     * Set when any component asks for permissions and cleared only in handlePermissionResult;
     * while set, both operation-start callbacks refuse with -2.
     */
    private var permissionRequestPending = false
    private var quitConfirmShown = false
    private var issueHelpDisplayed = false
    /**
     * True between an operation's start and finish events; onIdentifiersRequested returns false
     * while it is set.
     */
    private var operationActive = false

    private lateinit var deviceInfoPermissionCallback: DisplayUtils.PermissionCallback
    private lateinit var dgsPermissionCallback: DiagnosticsService.PermissionCallback
    private lateinit var verifyPermissionCallback: VerifyService.PermissionCallback

    private val verifyOperationListener = object : OnlineService.VerifyOperationListener {
        override fun onReset() {
            verifyService.reset()
        }

        override fun onSessionStarted(verifySessionConfig: VerifySession): Boolean {
            return verifyService.startSession(verifySessionConfig) == VerifyResult.EVERIFY_OK
        }

        // Returns 0 when the verify operation started, -1 when VerifyService rejected it, in which
        // case the operation and listener registered just above are removed again.
        override fun onOperationStarting(verifyOperationConfig: VerifyOperationConfig): Int {
            // -2: a permission request is still pending
            if (permissionRequestPending) return -2
            // Registration happens before startOperation so that events fired during the start
            // already reach verifyListener.
            onlineService.addVerifyOperation(verifyOperationConfig.id)
            verifyService.addListener(verifyOperationConfig.id, verifyListener)
            return if (verifyService.startOperation(verifyOperationConfig) == VerifyResult.EVERIFY_OK) {
                setLoading(false)
                0
            } else {
                onlineService.removeVerifyOperation(verifyOperationConfig.id)
                verifyService.removeListener(verifyOperationConfig.id, verifyListener)
                -1
            }
        }

        // While consent is active the loading indicator is shown after the operation ends, hiding
        // the tab pager.
        override fun onOperationEnded(operationID: UUID) {
            if (consentManager.isActive()) {
                setLoading(true)
            }
            verifyService.endOperation(operationID)
        }
    }

    private val connectionListener = object : OnlineService.ConnectionListener {
        override fun onConnecting() {
            setLoading(true)
        }

        override fun onRetrying() {
            setLoading(true)
        }

        override fun onReady() {
            setLoading(false)
        }

        // Clears the session on all three services before hiding the loading indicator, so no
        // service keeps a stale session after a reset.
        override fun onReset() {
            verifyService.setSession(null)
            diagnosticsService.setSession(null)
            consentManager.setSession(null)
            setLoading(false)
        }
    }

    private val diagnosticsOperationListener = object : OnlineService.DiagnosticsOperationListener {
        override fun onReset() {
            diagnosticsService.reset()
        }

        override fun onSessionStarted(diagnosticsSessionConfig: DiagnosticsSession): Boolean {
            return diagnosticsService.startSession(diagnosticsSessionConfig) == DiagnosticsModel.Result.EDGS_OK
        }

        // Same return contract as the verify path: 0 on EDGS_OK, -1 on any other result after
        // undoing the registration, -2 while a permission prompt is open.
        override fun onOperationStarting(diagnosticsOperationConfig: DiagnosticsOperationConfig): Int {
            // -2: a permission request is still pending
            if (permissionRequestPending) return -2
            onlineService.addDiagnosticsOperation(diagnosticsOperationConfig.id)
            diagnosticsService.addListener(diagnosticsOperationConfig.id, diagnosticsListener)
            // Must run before startOperation because test set start and finish events are filtered
            // against selectedTestSets.
            registerTestSets(diagnosticsOperationConfig)
            return when (diagnosticsService.startOperation(diagnosticsOperationConfig)) {
                DiagnosticsModel.Result.EDGS_OK -> {
                    // A newly started diagnostics run closes any open issue help or resolution and
                    // the test set selection, so stale detail views are not left over the new
                    // results.
                    runOnUiThread {
                        if (issueHelpDisplayed) setIssueResolutionVisible(false)
                        if (issueResolutionPending && diagnosticsFragment.getSelectedTestCase() != null) {
                            issueResolutionPending = false
                            diagnosticsFragment.clearSelectedTestCase()
                            issueResolutionView.visibility = View.GONE
                            issueResolutionHelpMenuItem.isVisible = false
                        }
                        diagnosticsFragment.clearSelectedTestSet()
                    }
                    setLoading(false)
                    0
                }
                else -> {
                    onlineService.removeDiagnosticsOperation(diagnosticsOperationConfig.id)
                    diagnosticsService.removeListener(diagnosticsOperationConfig.id, diagnosticsListener)
                    -1
                }
            }
        }

        override fun onOperationEnded(operationID: UUID) {
            diagnosticsService.endOperation(operationID)
            if (consentManager.isActive()) {
                setLoading(true)
            }
        }
    }

    private val deviceInfoListener = object : OnlineService.DeviceInfoListener {
        // Returns true only when at least one value was valid and applied; with the input modal
        // open, values go into its fields, otherwise straight into DisplayUtils.
        override fun onDeviceInfoValues(values: Map<String, String>): Boolean {
            var result = false
            if (mDeviceInfoInputModalView!!.isShowing()) {
                // The semaphore starts at zero, so acquire blocks this thread until the UI-thread
                // block has set result and released it; the return value therefore reflects the
                // applied values.
                val semaphore = Semaphore(0)
                runOnUiThread {
                    result = applyDeviceInfoValues(values) { id, value ->
                        mDeviceInfoInputModalView!!.setValue(id, value)
                    }
                    semaphore.release()
                }
                semaphore.acquire()
            } else {
                result = applyDeviceInfoValues(values) { id, value ->
                    when (id) {
                        // Only these four identifiers are stored into DisplayUtils; any other
                        // valid identifier counts as applied but is not stored.
                        DeviceInfoInputModalView.Identifier.IMEI -> deviceInformation.setImei(value)
                        DeviceInfoInputModalView.Identifier.IMEI2 -> deviceInformation.setImei2(value)
                        DeviceInfoInputModalView.Identifier.MEID -> deviceInformation.setMeid(value)
                        DeviceInfoInputModalView.Identifier.SERIAL -> deviceInformation.setSerial(value)
                        else -> Unit
                    }
                }
            }
            return result
        }

        override fun onIdentifiersCollected(list: ArrayList<String>): Boolean {
            // Appends the errors from the last applyDeviceInfoValues call; returns false when
            // there are none, otherwise the result of addAll.
            return if (identifierErrors.size > 0) list.addAll(identifierErrors) else false
        }

        override fun onIdentifiersRequested(identifiers: List<String>): Boolean {
            // Refuses while an operation is running; otherwise the list is saved so it can be
            // re-requested after a permission result.
            if (operationActive) return false
            identifiersToRequest = identifiers
            return requestIdentifiers(identifiers)
        }
    }

    private val deviceInformationListener = object : DisplayUtils.Listener {
        override fun onPermissionsNeeded(
            permissions: Array<String>,
            callback: DisplayUtils.PermissionCallback
        ) {
            Logger.instance.log(TAG, "onPermissionsNeeded()", "Permissions requested by DeviceInformation.")
            // Raising the flag here makes any operation start return -2 until the user answers the
            // prompt.
            permissionRequestPending = true
            showPermissionRequest(permissions, PERMISSIONS_DEVICE_INFO_REQUEST_CODE)
            deviceInfoPermissionCallback = callback
        }

        override fun onDeviceInformationReady(deviceInformation: DisplayUtils) {
            refreshDeviceInformation()
            // Relies on onlineConfig, which onCreate assigns before loadDeviceInformation adds
            // this listener.
            deviceInformation.setDeviceSettings(onlineConfig.getDeviceSettings())
        }
    }

    private val verifyListener = object : VerifyService.Listener {
        override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            Logger.instance.log(TAG, "onCheckFinished()", "Verify check started: ${verifyCheckStatus.getCheck()}")
            verifyFragment.checkFinished(verifyCheckStatus)
        }

        override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            Logger.instance.log(TAG, "onCheckStarted()", "Verify check started: ${verifyCheckStatus.getCheck()}")
            verifyFragment.checkStarted(verifyCheckStatus.getCheck())
        }

        // Undoes the registration done in onOperationStarting and clears operationActive, which
        // lets identifier requests through again.
        override fun onOperationFinished(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            Logger.instance.log(TAG, "onOperationFinished()", "Verify operation finished: ${verifyOperationStatus.getStatus()}")
            onlineService.removeVerifyOperation(operationID)
            verifyService.removeListener(operationID, this)
            operationActive = false
        }

        // Enables the verify tab on the first started event, as the tab is disabled until then.
        override fun onOperationStarted(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            Logger.instance.log(TAG, "onOperationStarted()", "Verify operation started: ${verifyOperationStatus.getStatus()}")
            enableTab(pagerAdapter.getPosition(verifyFragment))
            operationActive = true
        }

        override fun onPermissionsNeeded(
            permissions: Array<String>,
            callback: VerifyService.PermissionCallback,
        ) {
            Logger.instance.log(TAG, "onPermissionsNeeded()", "Permissions requested by VerifyService.")
            permissionRequestPending = true
            verifyPermissionCallback = callback
            showPermissionRequest(permissions, PERMISSIONS_VERIFY_REQUEST_CODE)
        }
    }

    private val diagnosticsListener = object : DiagnosticsService.Listener {
        override fun onOperationFinished(operationID: UUID, operationStatus: DiagnosticsOperationStatus) {
            Logger.instance.log(TAG, "onOperationFinished()", "Diagnostics operation finished: ${operationStatus.getStatus()}")
            onlineService.removeDiagnosticsOperation(operationID)
            diagnosticsService.removeListener(operationID, this)
            operationActive = false
            // The set is emptied but the map entry stays, so later set events for this operation
            // match nothing.
            selectedTestSets[operationID]?.clear()
        }

        override fun onOperationStarted(operationID: UUID, operationStatus: DiagnosticsOperationStatus) {
            Logger.instance.log(TAG, "onOperationStarted()", "Diagnostics operation started: ${operationStatus.getStatus()}")
            enableTab(pagerAdapter.getPosition(diagnosticsFragment))
            operationActive = true
        }

        override fun onPermissionsNeeded(
            permissions: Array<String>,
            callback: DiagnosticsService.PermissionCallback,
        ) {
            Logger.instance.log(TAG, "onPermissionsNeeded()", "Permissions requested by DGSService.")
            permissionRequestPending = true
            dgsPermissionCallback = callback
            showPermissionRequest(permissions, PERMISSIONS_DGS_REQUEST_CODE)
        }

        override fun onTestCaseFinished(operationID: UUID, testCaseStatus: TestCaseStatus) {
            Logger.instance.log(TAG, "onTestCaseFinished()", "Diagnostics test case finished: ${testCaseStatus.getTestCase()}")
            // Only test cases that DiagnosticsService supports for their own test set are passed
            // on to the fragment.
            if (diagnosticsService.getSupportedTestCases(DiagnosticsModel.TestCase.getTestSet(testCaseStatus.getTestCase()))
                    .contains(testCaseStatus.getTestCase())
            ) {
                diagnosticsFragment.testCaseFinished(testCaseStatus)
            }
            // If the user has this test case's resolution open, it is rebuilt from the new status
            // through onTestCaseSelected.
            if (issueResolutionPending && diagnosticsFragment.getSelectedTestCase() == testCaseStatus.getTestCase()) {
                onTestCaseSelected(testCaseStatus)
            }
        }

        override fun onTestCaseProgress(operationID: UUID, testCaseStatus: TestCaseStatus) {
            Logger.instance.log(TAG, "onTestCaseProgress()", "Diagnostics test case progress: ${testCaseStatus.getTestCase()}")
        }

        override fun onTestCaseStarted(operationID: UUID, testCaseStatus: TestCaseStatus) {
            Logger.instance.log(TAG, "onTestCaseStarted()", "Diagnostics test case started: ${testCaseStatus.getTestCase()}")
            if (diagnosticsService.getSupportedTestCases(DiagnosticsModel.TestCase.getTestSet(testCaseStatus.getTestCase()))
                    .contains(testCaseStatus.getTestCase())
            ) {
                diagnosticsFragment.testCaseStarted(testCaseStatus.getTestCase())
            }
        }

        override fun onTestSetFinished(operationID: UUID, testSetStatus: TestSetStatus) {
            Logger.instance.log(TAG, "onTestSetFinished()", "Diagnostics test set finished: ${testSetStatus.getTestSet()}")
            // Events for test sets dropped or never registered by registerTestSets are ignored
            // here.
            if (selectedTestSets[operationID]?.contains(testSetStatus.getTestSet()) == true) {
                diagnosticsFragment.testSetFinished(testSetStatus.getTestSet())
            }
        }

        override fun onTestSetProgress(operationID: UUID, testSetStatus: TestSetStatus) {
            Logger.instance.log(TAG, "onTestSetProgress()", "Diagnostics test set progress: ${testSetStatus.getTestSet()}")
        }

        override fun onTestSetStarted(operationID: UUID, testSetStatus: TestSetStatus) {
            Logger.instance.log(TAG, "onTestSetFinished()", "Diagnostics test set finished: ${testSetStatus.getTestSet()}")
            if (selectedTestSets[operationID]?.contains(testSetStatus.getTestSet()) == true) {
                diagnosticsFragment.testSetStarted(testSetStatus.getTestSet())
            }
        }
    }

    private val exitListener = object : OnlineService.ExitListener {
        // Called when the service asks the screen to exit; the loading indicator is hidden first
        // so it does not stay up during finish.
        override fun onExit() {
            setLoading(false)
            finish()
        }
    }

    override fun onTestSetSelected(testset: DiagnosticsModel.TestSet) {
        Logger.instance.log(TAG, "testSetSelected()", "Selected test set: $testset")
        // Hides the quit action while a test set detail is open; handleBackPressed restores it
        // when the selection is cleared.
        setActionBarQuitVisible(false)
    }

    override fun onVerifyCheckSelected(check: VerifyCheck) {
        Logger.instance.log(TAG, "verifyCheckSelected()", "Selected check: $check")
        setActionBarQuitVisible(false)
        showVerifyInstructions(check)
    }

    override fun onTestCaseSelected(testCaseStatus: TestCaseStatus) {
        Logger.instance.log(TAG, "testCaseSelected()", "Selected test case: ${testCaseStatus.getTestCase()}")
        showTestCaseResolution(testCaseStatus)
    }

    /**
     * Order matters: the views and tabs must exist before showConnectionState and setLoading touch
     * them, and onlineService must exist before the identify callback in loadDeviceInformation
     * uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_online, mBaseFrameLayout)
        showConnectionState(ConnectionState.CONNECTING)
        setupTabs()
        createOnlineService()

        try {
            // A missing "config" extra makes the !! throw, and malformed JSON makes JSONObject
            // throw; both are caught below and shown as the invalid-QR-code error, so device
            // identification never starts.
            val configData = intent.extras?.getString("config")!!
            val configJSON = JSONObject(configData)
            onlineConfig = OnlineConfig(configJSON)
            loadDeviceInformation()
        } catch (e: Exception) {
            showConnectionState(ConnectionState.JSON_ERROR)
        }

        supportActionBar?.s(true)
        setActionBarQuitVisible(true)
        // Keeps the screen on for the whole session so long-running operations are not cut off by
        // the display timing out.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The help item has an empty title and starts hidden; it is shown only when a test-case
        // resolution opens, and onOptionsItemSelected recognises it by identity.
        val helpMenuItem = menu.add("")
        helpMenuItem.setIcon(R.drawable.ic_info_outline_white)
        helpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        helpMenuItem.isVisible = false
        this.issueResolutionHelpMenuItem = helpMenuItem

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Teardown stops and disconnects the service after dropping its listeners, then resets both
     * operation services and removes this screen's listeners from them with a null operation ID.
     */
    override fun onDestroy() {
        super.onDestroy()
        setLoading(false)
        handler.removeCallbacksAndMessages(null)
        onlineService.removeListeners()
        onlineService.stop()
        onlineService.disconnect()
        verifyService.reset()
        verifyService.removeListener(null, this.verifyListener)
        diagnosticsService.reset()
        diagnosticsService.removeListener(null, this.diagnosticsListener)
        consentManager.release()
        deviceInformation.removeListener(this.deviceInformationListener)
        MainActivity.prepareRestart(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed: it closes the screen from the error view, otherwise closes the
        // topmost detail view, and only when none is open does it ask for quit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mErrorView?.isAttachedAndVisible() == true) {
                finish()
            } else if (!handleBackPressed()) {
                displayQuitConfirmDialog()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item == issueResolutionHelpMenuItem) {
            // The help item switches between the resolution view and its help view; with neither
            // open it does nothing.
            if (issueResolutionPending) {
                setIssueResolutionVisible(true)
            } else if (issueHelpDisplayed) {
                setIssueResolutionVisible(false)
            }
            return true
        } else if (item.itemId == android.R.id.home) {
            if (mErrorView?.isAttachedAndVisible() == true) {
                finish()
            } else if (!handleBackPressed()) {
                displayQuitConfirmDialog()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // An empty result array means the request was interrupted; then nothing happens, the
        // pending flag stays set and operation starts keep returning -2.
        if (grantResults.isNotEmpty()) {
            handlePermissionResult(requestCode)
            // Refreshes device information when diagnostics is disabled, or when it is enabled and
            // the device is already identified.
            if (diagnosticsService.isEnabled() && deviceInformation.isIdentified() || !diagnosticsService.isEnabled()) {
                deviceInformation.refresh()
            }
        }
    }

    override fun onConnectionError() {
        showConnectionState(ConnectionState.CONNECTION_ERROR)
    }

    override fun onConnecting() {
        showConnectionState(ConnectionState.CONNECTING)
    }

    override fun onReconnecting() {
        showConnectionState(ConnectionState.CONNECTING)
    }

    /**
     * Once connected, the device information is sent before operations are requested.
     */
    override fun onConnected() {
        showConnectionState(ConnectionState.CONNECTED)
        onlineService.sendDeviceInfo()
        onlineService.requestOperations()
    }

    private fun enableTab(index: Int) {
        val tab = tabLayout.x(index)
        tab?.i?.isEnabled = true
        tab?.l()
    }

    /**
     * Callers must remove mErrorView first, as showConnectionState does, since a view already
     * attached to a parent cannot be added again.
     */
    private fun showErrorMessage(message: String) {
        mBaseFrameLayout.addView(mErrorView)
        mErrorView?.setErrorText(message)
    }

    private fun showTestCaseResolution(testCaseStatus: TestCaseStatus) {
        runOnUiThread {
            // Opens the resolution view in its non-help state and shows the help menu item so the
            // user can switch to the help view.
            issueResolutionPending = true
            issueResolutionHelpMenuItem.isVisible = true
            issueResolutionView.visibility = View.VISIBLE
            issueResolutionView.showTestCase(testCaseStatus)
        }
    }

    private fun showVerifyInstructions(check: VerifyCheck) {
        runOnUiThread {
            title = getString(R.string.help)
            verifyInstructionsView.visibility = View.VISIBLE
            verifyInstructionsView.showInstructions(check)
        }
    }

    /**
     * Clears the pending flag before dispatching, so a callback that immediately starts an
     * operation is not refused with -2.
     */
    private fun handlePermissionResult(requestCode: Int) {
        permissionRequestPending = false
        when (requestCode) {
            PERMISSIONS_DEVICE_INFO_REQUEST_CODE -> {
                deviceInfoPermissionCallback.onPermissionsResult()
                // A device-info permission result retries the saved identifier request if
                // identification has still not succeeded.
                if (!deviceInformation.isIdentified() && identifiersToRequest.isNotEmpty()) {
                    requestIdentifiers(identifiersToRequest)
                }
            }
            PERMISSIONS_VERIFY_REQUEST_CODE -> verifyPermissionCallback.onPermissionsResult()
            PERMISSIONS_DGS_REQUEST_CODE -> dgsPermissionCallback.onPermissionsResult()
        }
    }

    /**
     * The service receives the config whether or not identification succeeds, but its listeners
     * are only attached after success; on failure the identify error is shown.
     */
    private fun loadDeviceInformation() {
        deviceInformation.addListener(deviceInformationListener)
        deviceInformation.identify(
            DeviceInfoRequest(onlineConfig.getDeviceInfoRequestJson())
        ) { success, _ ->
            onlineService.setOnlineConfig(onlineConfig)
            if (success) {
                bindOnlineService()
            } else {
                showConnectionState(ConnectionState.IDENTIFY_ERROR)
            }
        }
    }

    private fun createOnlineService() {
        onlineService = OnlineService(this)
        onlineService.setCallbacks(this)
    }

    /**
     * Adds the pages in order device details, verify, diagnostics; positions are always looked up
     * through pagerAdapter.getPosition rather than assumed.
     */
    private fun setupTabs() {
        pagerAdapter = OnlinePagerAdapter(supportFragmentManager)
        pagerAdapter.addFragment(deviceDetailsFragment, getString(R.string.device_details_title_device_details))
        pagerAdapter.addFragment(verifyFragment, getString(R.string.otf_title_verify))
        pagerAdapter.addFragment(diagnosticsFragment, getString(R.string.otf_title_diagnostics))

        // Starts with the pager visible and the loading indicator hidden.
        setLoading(false)
        verifyInstructionsView = findViewById(R.id.verify_instructions_layout)
        issueResolutionView = findViewById(R.id.issue_resolution_layout)

        val viewPager = findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = pagerAdapter

        tabLayout = findViewById(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.d(object : TabLayout.d_2 {
            override fun b(tab: TabLayout.Tab) {
                // Every tab change sets the screen title; the device tab also refreshes the shown
                // device information, and the diagnostics tab shows quit only when no test set is
                // selected.
                val title: String
                if (tab == tabLayout.x(pagerAdapter.getPosition(deviceDetailsFragment))) {
                    refreshDeviceInformation()
                    setActionBarQuitVisible(true)
                    title = getString(R.string.otf_title_device)
                } else if (tab == tabLayout.x(pagerAdapter.getPosition(diagnosticsFragment))) {
                    setActionBarQuitVisible(diagnosticsFragment.getSelectedTestSet() == null)
                    title = getString(R.string.otf_title_diagnostics)
                } else if (tab == tabLayout.x(pagerAdapter.getPosition(verifyFragment))) {
                    setActionBarQuitVisible(true)
                    title = getString(R.string.otf_title_verify)
                } else {
                    setActionBarQuitVisible(true)
                    title = getString(R.string.app_name)
                }
                this@OnlineActivity.title = title
            }

            override fun a(tab: TabLayout.Tab) = Unit
            override fun c(tab: TabLayout.Tab) = Unit
        })
        tabLayout.x(pagerAdapter.getPosition(deviceDetailsFragment))?.p(R.drawable.ic_device_details_tab)
        tabLayout.x(pagerAdapter.getPosition(verifyFragment))?.p(R.drawable.ic_verify_tab)
        tabLayout.x(pagerAdapter.getPosition(diagnosticsFragment))?.p(R.drawable.ic_diagnostics_tab)

        // The identifier input modal is created hidden and stored in the base field;
        // requestIdentifiers and applyDeviceInfoValues depend on it being set here.
        val deviceInfoInputView = DeviceInfoInputModalView(this)
        mBaseCoordinatorLayout.addView(deviceInfoInputView)
        deviceInfoInputView.visibility = View.GONE
        mDeviceInfoInputModalView = deviceInfoInputView

        deviceInfoHeaderView = findViewById(R.id.device_info_header_view)
    }

    /**
     * Closes one layer per call, in priority: issue help, then an open test-case resolution, then
     * a selected diagnostics test set, then verify instructions; returns false when nothing was
     * open.
     */
    private fun handleBackPressed(): Boolean {
        if (issueHelpDisplayed) {
            setIssueResolutionVisible(false)
            return true
        } else if (issueResolutionPending) {
            // With no selected test case the pending resolution is left as is and the checks below
            // continue.
            if (diagnosticsFragment.getSelectedTestCase() != null) {
                issueResolutionPending = false
                diagnosticsFragment.clearSelectedTestCase()
                issueResolutionView.visibility = View.GONE
                issueResolutionHelpMenuItem.isVisible = false
                return true
            }
        }
        if (tabLayout
                .x(pagerAdapter.getPosition(diagnosticsFragment))
                ?.j() == true &&
            diagnosticsFragment.getSelectedTestSet() != null
        ) {
            diagnosticsFragment.clearSelectedTestSet()
            setActionBarQuitVisible(true)
            return true
        }
        if (verifyInstructionsView.visibility == View.VISIBLE) {
            verifyInstructionsView.visibility = View.GONE
            setActionBarQuitVisible(true)
            title = getString(R.string.otf_title_verify)
            return true
        }
        return false
    }

    /**
     * Example: with a test set supported and its config holding cases with ids 5 and 9, it stays
     * registered if the service supports either case and is removed if it supports neither; a set
     * without a "cases" array stays registered.
     */
    private fun registerTestSets(operationConfig: DiagnosticsOperationConfig) {
        selectedTestSets[operationConfig.id] = HashSet()
        val testSetsSupported = diagnosticsService.supportedTestSets
        operationConfig.getTestSets().forEach { testSet ->
            if (testSetsSupported.contains(testSet)) {
                selectedTestSets[operationConfig.id]?.add(testSet)
                val cases =
                    operationConfig.getTestSetConfigs()[testSet]?.optJSONArray("cases")
                if (cases != null) {
                    val testCaseSupported: Boolean
                    val testCases = diagnosticsService.getSupportedTestCases(testSet)
                    var index = 0
                    val length = cases.length()
                    var exists = false
                    // Stops at the first supported case; entries that are not JSON objects are
                    // skipped.
                    while (index < length) {
                        val testCaseJSON = cases.optJSONObject(index)
                        if (testCaseJSON != null &&
                            testCases.contains(
                                DiagnosticsModel.TestCase.fromId(
                                    testCaseJSON.optInt("id")
                                )
                            )
                        ) {
                            exists = true
                            break
                        }
                        index += 1
                    }
                    testCaseSupported = exists
                    // Drop test sets whose configured cases are all unsupported on this device
                    if (!testCaseSupported) selectedTestSets[operationConfig.id]?.remove(testSet)
                }
            }
        }
    }

    /**
     * Returns true as soon as at least one requested identifier is supported, before the modal is
     * set up on the UI thread; returns false if the modal is already showing or nothing is
     * supported.
     */
    private fun requestIdentifiers(identifiers: List<String>): Boolean {
        if (!mDeviceInfoInputModalView!!.isShowing()) {
            val identifiersNeeded = ArrayList<DeviceInfoInputModalView.Identifier>()
            // Each key is converted with fromKey, and only identifiers the modal reports as
            // supported are kept.
            for (i in identifiers) {
                val identifier = DeviceInfoInputModalView.Identifier.fromKey(i)
                if (mDeviceInfoInputModalView!!.isSupported(identifier)) identifiersNeeded.add(identifier)
            }
            if (identifiersNeeded.isNotEmpty()) {
                runOnUiThread {
                    mDeviceInfoInputModalView!!.reset()
                    if (mDeviceInfoInputModalView!!
                            .setup(identifiersNeeded) { success ->
                                mDeviceInfoInputModalView!!.visibility = View.GONE
                                if (!success) finish()
                            }
                    ) {
                        // The modal is made visible only when setup returns true.
                        mDeviceInfoInputModalView!!.visibility = View.VISIBLE
                    }
                }
                return true
            }
        }
        return false
    }

    private fun displayConnectionView(connectionStatus: ConnectionStatus) {
        mBaseFrameLayout.addView(mConnectionView)
        mConnectionView?.setConnectionStatus(connectionStatus)
        // The connected state is shown briefly: the overlay is removed 250 ms later through the
        // handler, which onDestroy clears.
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            handler.postDelayed({ mBaseFrameLayout.removeView(mConnectionView) }, 250L)
        }
    }

    private fun displayQuitConfirmDialog() {
        // Guards against stacking dialogs on repeated back presses; only the negative button
        // clears the guard, as the positive one finishes the screen.
        if (quitConfirmShown) return
        quitConfirmShown = true
        Logger.instance.log(TAG, "displayQuitConfirmDialog()", "Displaying quit confirm dialog.")
        val dialog: QuitDialog = quitDialog
        dialog.setMessage(getString(R.string.quit_confirm))
        dialog.setNegativeButtonListener {
            quitConfirmShown = false
            dialog.dismiss()
        }
        dialog.setPositiveButtonListener {
            dialog.dismiss()
            finish()
        }
        dialog.show()
    }

    /**
     * Both branches keep the resolution view visible and swap between its help and non-help states
     * by flipping the two flags in opposite directions.
     */
    private fun setIssueResolutionVisible(visible: Boolean) {
        if (visible) {
            issueResolutionPending = false
            issueHelpDisplayed = true
            issueResolutionView.visibility = View.VISIBLE
            issueResolutionHelpMenuItem.isVisible = true
            issueResolutionView.setIssueResolutionHelpViewVisible(true)
        } else {
            issueResolutionPending = true
            issueHelpDisplayed = false
            issueResolutionView.visibility = View.VISIBLE
            issueResolutionView.setIssueResolutionHelpViewVisible(false)
        }
    }

    /**
     * Attaches all five service listeners at once; called only after device identification
     * succeeds.
     */
    private fun bindOnlineService() {
        onlineService.setVerifyOperationListener(verifyOperationListener)
        onlineService.setDiagnosticsOperationListener(diagnosticsOperationListener)
        onlineService.setConnectionListener(connectionListener)
        onlineService.setDeviceInfoListener(deviceInfoListener)
        onlineService.setExitListener(exitListener)
    }

    /**
     * Passes an ActionBarTitle carrying the quit label when visible and null otherwise, always on
     * the UI thread since callers include service callbacks.
     */
    private fun setActionBarQuitVisible(visible: Boolean) {
        runOnUiThread {
            if (visible) supportActionBar?.t(ActionBarTitle(resources, getString(R.string.action_quit))) else supportActionBar?.t(
                null
            )
        }
    }

    /**
     * Both overlays are removed first, so exactly one connection or error overlay is attached
     * after each call.
     */
    private fun showConnectionState(state: ConnectionState) {
        runOnUiThread {
            mBaseFrameLayout.removeView(mConnectionView)
            mBaseFrameLayout.removeView(mErrorView)
            when (state) {
                ConnectionState.JSON_ERROR -> showErrorMessage(getString(R.string.error_invalid_qr_code))
                ConnectionState.IDENTIFY_ERROR -> showErrorMessage(getString(R.string.error_failed_to_identify_device))
                ConnectionState.CONNECTION_ERROR -> showErrorMessage(getString(R.string.general_error_message))
                ConnectionState.CONNECTING -> displayConnectionView(ConnectionStatus.CONNECTING)
                ConnectionState.CONNECTED -> displayConnectionView(ConnectionStatus.CONNECTED)
                else -> Unit
            }
        }
    }

    /**
     * The pager and the ongoing indicator are always in opposite visibility; views are looked up
     * on each call on the UI thread.
     */
    private fun setLoading(loading: Boolean) {
        runOnUiThread {
            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            val indicator = findViewById<View>(R.id.tradein_ongoing_indicator)
            viewPager.visibility = if (loading) View.GONE else View.VISIBLE
            indicator.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }

    /**
     * While the modal is already showing, a further request is ignored and the first prompt
     * remains.
     */
    private fun showPermissionRequest(
        permissions: Array<String>,
        code: Int,
    ) {
        if (mPermissionRequestModalView != null && mPermissionRequestModalView!!.isShowing()) {
            return
        }
        runOnUiThread {
            if (mPermissionRequestModalView == null) {
                mPermissionRequestModalView = PermissionRequestModalView(this)
            }
            mBaseCoordinatorLayout.addView(mPermissionRequestModalView)
            val reasons =
                ArrayList<String>()
            // Rationales are de-duplicated, so several permissions with the same rationale show
            // one line.
            for (i in permissions) {
                val reason = getPermissionRationale(i)
                if (!reasons.contains(reason)) reasons.add(reason)
            }
            mPermissionRequestModalView!!
                .show(
                    permissions,
                    reasons.toTypedArray(), code,
                ) { perms: Array<out String>, requestCode: Int ->
                    if (mPermissionRequestModalView != null) {
                        mBaseCoordinatorLayout.removeView(
                            mPermissionRequestModalView
                        )
                    }
                    // The system result arrives in onRequestPermissionsResult with the same
                    // request code, which routes it to the stored callback.
                    ActivityCompat.requestPermissions(
                        this@OnlineActivity,
                        perms,
                        requestCode,
                    )
                }
        }
    }

    private fun refreshDeviceInformation() {
        deviceInfoHeaderView.setDeviceInformation(this.deviceInformation)
        deviceDetailsFragment.setDeviceInformation(this.deviceInformation)
    }

    /**
     * Example: {"imei": valid, "meid": invalid, "foo": unsupported} applies one value, records the
     * invalid MEID and unsupported-identifier messages, and returns true.
     */
    private fun applyDeviceInfoValues(values: Map<String, String>, apply: (DeviceInfoInputModalView.Identifier?, String) -> Unit): Boolean {
        identifierErrors.clear()
        var identifiersApplied = 0
        for ((key, value) in values) {
            val identifier = DeviceInfoInputModalView.Identifier.fromKey(key)
            if (mDeviceInfoInputModalView!!.isSupported(identifier)) {
                if (mDeviceInfoInputModalView!!.isValid(identifier, value)) {
                    apply(identifier, value)
                    identifiersApplied += 1
                } else {
                    // Invalid values are reported only for these three keys; an invalid value
                    // under any other key is skipped without a message.
                    when (key) {
                        "meid" -> identifierErrors.add(getString(R.string.invalid_meid))
                        "imei2" -> identifierErrors.add(getString(R.string.invalid_imei2))
                        "model_code" -> identifierErrors.add(getString(R.string.invalid_model_code))
                    }
                }
            } else {
                identifierErrors.add(getString(R.string.unsupported_identifier, key))
            }
        }
        return identifiersApplied > 0
    }
}
