/*
 * Runs an automatic Wi-Fi diagnostic: run obtains the WifiManager and ConnectivityManager, fails
 * the test with an operating-system API issue if either is null, and otherwise opens the test
 * activity. When the activity starts, a Wi-Fi connection that is already up goes straight to a URL
 * reachability check. Otherwise the user is asked to connect and offered a settings button, and a
 * Wi-Fi network callback is registered whose onAvailable re-checks the state and starts the same
 * check. Both managers are stored in fields and later dereferenced with !!, so run must succeed
 * before any activity, button or callback method runs.
 */
package com.syneto.diagnosticsservice.tests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.view.View
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType.TT_AUTOMATIC
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Class for performing Wi-Fi connectivity test
 */
class WifiTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration),
        TestBaseActivity.ResultButtonListener {

    /**
     * Assigned only in run; onActivityStarted, handleFail and wifiStateUpdated dereference it with
     * !!, so they depend on run having passed its null check.
     */
    private var mWifiManager: WifiManager? = null
    private var mConnectivityManager: ConnectivityManager? = null
    /**
     * Non-null only while registered or about to be; unregisterWifiStateReceiver resets it to
     * null, so a second unregister does nothing and the next register builds a new callback.
     */
    private var wifiNetworkCallBack : WifiNetworkCallBack? = null
    private var wifiStateReceiver: WifiStateReceiver? = null
    /**
     * Never reset in this class, so only the first fail-button tap reports a failure; later taps
     * are ignored.
     */
    private var mFailButtonClicked = false

    companion object {
        var instance: WifiTest? = null

        /**
         * Returns the cached instance whenever one exists, ignoring the context and configuration
         * passed in; because init also assigns instance, constructing a WifiTest directly replaces
         * the cached one.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = WifiTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_wifi_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_wifi_description)
        }

        /**
         * Empty, so the test needs no runtime permissions.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return true
        }

        fun getTestCaseExecutionType(): TestType {
            return TT_AUTOMATIC
        }
    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun forceRun(): Boolean {
        return true
    }

    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    /**
     * The UI starts with the progress bar shown and only the failure button enabled, letting the
     * user abort while the automatic check runs; registering this as resultButtonListener routes
     * button taps to the on*ButtonClicked methods below.
     */
    init {
        instance = this
        CLASS_NAME = "WifiTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_WIFI
        TEST_CASE_TYPE = TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        // Any exception here is swallowed, leaving REQUIRED_PERMISSIONS as it was.
        try {
            REQUIRED_PERMISSIONS = getNeededPermissions()
        } catch (e: Exception) {
        }

        initCastStatus()

        instructions = context.getString(R.string.tc_wifi_test_ongoing)
        action = context.getString(R.string.action_fail_if_component_malfunction)
        progressBarVisibility = View.VISIBLE
        listenToResultButtons = true
        retryButtonEnabled = false
        failureButtonEnabled = true
        passedButtonEnabled = false
        resultButtonListener = this
        helpViewInstructions = context.getString(R.string.tc_wifi_help_instructions)
        additionalInfo = context.getString(R.string.tc_wifi_help_additional_information)
        tips = context.getString(R.string.tc_wifi_help_tips)
    }

    override fun run(context: Context) {

        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)

        // The cast is to a nullable type, so a missing service takes the failure path below.
        mWifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (mWifiManager == null) {

            // Add a TestIssue according to the reason of the test faulty behaviour
            val data = createInitializationIssueData(WifiManager::class.java, "Could not initialize WifiManager class.")
            Log.e(CLASS_NAME, "run()", "TI_OPERATING_SYSTEM_API_ERROR, mWifiManager = null, Test Failed")
            addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, data)

            // Communicate the test case result back to the client
            testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
            return
        }

        mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (mConnectivityManager == null) {

            // Add a TestIssue according to the reason of the test faulty behaviour
            val data = createInitializationIssueData(ConnectivityManager::class.java, "Could not initialize ConnectivityManager class.")
            Log.e(CLASS_NAME, "run()", "TI_OPERATING_SYSTEM_API_ERROR, mConnectivityManager = null, Test Failed")
            addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, data)

            // Communicate the test case result back to the client
            testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
            return
        }

        // Only reached when both managers are non-null, which the later !! uses require.
        startActivity()
    }

    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)

        val wifiEnable = mWifiManager!!.isWifiEnabled
        Log.d(CLASS_NAME, "onActivityStarted", "Wifi is enabled : $wifiEnable")

        // Start explicit Wi-Fi connectivity test if the Wi-Fi connection has already been established.
        if (mWifiManager!!.isWifiEnabled && isNetworkConnectionAvailable(ConnectivityManager.TYPE_WIFI)) {
            startTestingConnection()
        } else {

            instructions = context.getString(R.string.tc_wifi_connect_required)
            mActivity?.updateInstruction(instructions)

            mActivity?.setTestCaseActionButton(context.getString(R.string.tc_wifi_open_settings)) {
                // On Android 10 (Q) and later this opens the Wi-Fi settings panel; older versions
                // open the full Wi-Fi settings screen.
                val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent(Settings.Panel.ACTION_WIFI)
                } else {
                    Intent(Settings.ACTION_WIFI_SETTINGS)
                }
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
                // context, which the stored context may be.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

            // Register the wifiStateReceiver which will be running until the test has not finished.
            registerWifiStateReceiver()
        }
    }

    /**
     * Shared by the already-connected path and by wifiStateUpdated, so it can start either right
     * after the activity opens or later, once a Wi-Fi network appears.
     */
    private fun startTestingConnection() {
        Log.d(CLASS_NAME, "startTestingConnection")
        instructions = context.getString(R.string.tc_wifi_test_ongoing)
        mActivity?.updateInstruction(instructions)

        testCaseProgress(50)

        val url = "https://www.google.com"
        // The callback first unregisters the network callback so further Wi-Fi events cannot start
        // a second check, then reports the result. A failure here means Wi-Fi is connected but the
        // URL is unreachable, hence the no-internet issue.
        testConnectionToURL(url, 3) { passed ->
            unregisterWifiStateReceiver()
            if (passed) {
                mActivity?.setTestCaseResult(TestCaseResult.TCR_PASSED)
                testCaseFinished(TestCaseResult.TCR_PASSED, context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
                return@testConnectionToURL
            } else {

                // Add a TestIssue according to the reason of the test faulty behaviour
                Log.d(CLASS_NAME, "startTestingConnection", "TI_WIFI_CONNECTED_BUT_NO_INTERNET_CONNECTION, Internet connection is not available")
                addIssue(TestIssue.TI_WIFI_CONNECTED_BUT_NO_INTERNET_CONNECTION, TestIssueSeverity.MEDIUM)

                // Communicate the test case result back to the client
                mActivity?.setTestCaseResult(TestCaseResult.TCR_FAILURE)
                testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
                return@testConnectionToURL
            }
        }
    }

    override fun onFailButtonClicked() {
        Log.e(CLASS_NAME, "onFailButtonClicked()", "User clicked on the fail button")
        if (!mFailButtonClicked) {
            mFailButtonClicked = true
            mActivity?.setTestCaseResult(TestCaseResult.TCR_FAILURE)
            fail()
            // The network callback is released here so no later Wi-Fi event restarts the
            // connection check.
            unregisterWifiStateReceiver()
        }
    }

    /**
     * Picks the issue from the current state before delegating to the base class. Example: Wi-Fi
     * enabled but no Wi-Fi connection gives TI_CONNECTING_TO_WIFI_FAILED; Wi-Fi disabled gives
     * TI_ENABLING_WIFI_FAILED regardless of connectivity. Every branch uses MEDIUM severity.
     */
    override fun handleFail() {
        when {
            mWifiManager!!.isWifiEnabled -> {
                if (isNetworkConnectionAvailable(ConnectivityManager.TYPE_WIFI)) {
                    Log.d(CLASS_NAME, "handleFail()", "TI_WIFI_CONNECTED_BUT_NO_INTERNET_CONNECTION")
                    addIssue(TestIssue.TI_WIFI_CONNECTED_BUT_NO_INTERNET_CONNECTION, TestIssueSeverity.MEDIUM)
                } else {
                    Log.d(CLASS_NAME, "handleFail()", "TI_CONNECTING_TO_WIFI_FAILED")
                    addIssue(TestIssue.TI_CONNECTING_TO_WIFI_FAILED, TestIssueSeverity.MEDIUM)
                }
            }
            else -> {
                Log.d(CLASS_NAME, "handleFail()", "TI_ENABLING_WIFI_FAILED")
                addIssue(TestIssue.TI_ENABLING_WIFI_FAILED, TestIssueSeverity.MEDIUM)
            }
        }
        super.handleFail()
    }

    private fun registerWifiStateReceiver() {
        // Built lazily; its onAvailable action calls wifiStateUpdated.
        if (wifiNetworkCallBack == null) {
            Log.e(CLASS_NAME, "registerWifiStateReceiver", "wifiNetworkCallBack")
            wifiNetworkCallBack = WifiNetworkCallBack {
                wifiStateUpdated()
            }
        }
        // Restricting the request to TRANSPORT_WIFI means only Wi-Fi networks trigger the
        // callback, not mobile or other transports.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()
        mConnectivityManager!!.registerNetworkCallback(request, wifiNetworkCallBack!!)
    }

    private fun unregisterWifiStateReceiver() {
        // Guards against unregistering when nothing was registered, for example after the
        // connection check has already released the callback.
        if(wifiNetworkCallBack != null) {
            mConnectivityManager!!.unregisterNetworkCallback(wifiNetworkCallBack!!)
        }
        wifiNetworkCallBack = null
    }

    /**
     * Re-reads both conditions instead of trusting the event, since onAvailable fires per network.
     * If either condition is false, nothing happens and the test waits for the next event or the
     * fail button.
     */
    private fun wifiStateUpdated() {
        val isWifiEnabled = mWifiManager!!.isWifiEnabled
        val isWifiConnected = isNetworkConnectionAvailable(ConnectivityManager.TYPE_WIFI)
        Log.d(CLASS_NAME, "wifiUpdate", "Wi-Fi Enabled : $isWifiEnabled")
        Log.d(CLASS_NAME, "wifiUpdate", "Wi-Fi Connected : $isWifiConnected")
        if (isWifiEnabled && isWifiConnected) {
            startTestingConnection()
        }
    }

    /**
     * These handlers are empty; init leaves the pass and retry buttons disabled.
     */
    override fun onPermissionGranted() {}

    override fun onPassButtonClicked() {}

    override fun onRetryButtonClicked() {}

    /**
     * Forwards only onAvailable to the supplied action; onLost just logs, so losing Wi-Fi mid-test
     * changes nothing here.
     */
    class WifiNetworkCallBack(private val onWifiAvailable: () -> Unit) : NetworkCallback() {

        override fun onAvailable(network: Network) {
            // Handle the case when Wi-Fi is available
            Log.d("WifiNetworkCallback", "onAvailable")
            onWifiAvailable()
        }

        override fun onLost(network: Network) {
            // Handle the case when Wi-Fi is lost
            Log.d("WifiNetworkCallback", "Wi-Fi Disconnected")
        }
    }

    class WifiStateReceiver(private val wifiStateUpdated: () -> Unit) : BroadcastReceiver() {
        /**
         * Calls the action for every broadcast it receives, without inspecting the intent's action
         * or extras.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("wifiStateReceiver", "onReceive")
            wifiStateUpdated()
        }
    }
}
