/*
 * Runs an interactive check that mobile data gives working internet access. `run` confirms that
 * TelephonyManager and WifiManager are available, failing with an OS API issue if either is
 * missing, and otherwise opens the test activity. `onActivityStarted` starts the URL test at once
 * when Wi-Fi is off and the active network is cellular. Otherwise it shows instructions and waits
 * on Wi-Fi and cellular network callbacks plus a one-second poll, all of which go through the
 * synchronized `networkStateUpdated`. The `connectionTestingStarted` flag makes the URL test start
 * at most once and stops the poll.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.content.Context.TELEPHONY_SERVICE
import android.content.Context.WIFI_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.common.SimUtils
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestBaseActivity.ResultButtonListener
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Acts as its own `ResultButtonListener`, so the Fail button on the test activity comes back to
 * `onFailButtonClicked`, while the Pass and Retry handlers stay empty.
 */
class MobileDataTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration),
    ResultButtonListener {
    /**
     * Nullable because it is obtained with a safe cast; `run` stops the test when it is null,
     * which is what lets the later `!!` uses assume a value.
     */
    private val wifiManager: WifiManager?
    private val connectivityManager: ConnectivityManager

    /**
     * Guards the Fail button so a second click does not call `fail()` again or unregister twice.
     */
    private var mFailButtonClicked = false
    /**
     * Non-null only while the cellular callback is created and not yet unregistered.
     */
    private var mobileDatakCallback: MobileDatakCallback? = null
    private var wifiNetworkCallBack: WifiNetworkCallBack? = null
    private var mobileDataBroadCastReceiver: MobileDataBroadCastReceiver? = null
    private var wifiStateReceiver: WifiStateReceiver? = null
    /**
     * Set to true when the URL test begins; it stops `repeatConnectionCheck` from rescheduling and
     * keeps `networkStateUpdated` from starting a second test.
     */
    private var connectionTestingStarted = false

    init {
        // Taken from the application context; a missing service yields null here instead of
        // throwing.
        wifiManager = getContext().applicationContext.getSystemService(WIFI_SERVICE) as? WifiManager
        // Hard cast, so unlike `wifiManager` a null service fails during construction.
        connectivityManager = getContext().getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

        // Also sets the companion singleton, so an instance built directly is the one
        // `getInstance` returns later.
        instance = this
        CLASS_NAME = MobileDataTest::class.java.simpleName
        TEST_CASE_ID = TestCase.TC_MOBILE_DATA
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(getContext())
        TEST_DESCRIPTION = getTestCaseDescription(getContext())
        // Probes by reflection for the class and field; if either lookup throws, only
        // READ_PHONE_STATE is required.
        REQUIRED_PERMISSIONS = try {
            val cls = Class.forName("com.mediatek.permission")
            cls.getField("CTA_ENABLE_WIFI")
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                "com.mediatek.permission.CTA_ENABLE_WIFI"
            )

        } catch (e: Exception) {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE
            )
        }
        initCastStatus()

        /* Set texts for Views */
        instructions = getContext().getString(R.string.tc_mobiledata_connect_required)
        action = getContext().getString(R.string.action_fail_if_component_malfunction)
        // The progress bar is visible from the start, since the test waits for the user's network
        // change.
        progressBarVisibility = View.VISIBLE

        /* Set buttons to be enabled or disabled */
        listenToResultButtons = true
        retryButtonEnabled = false // Hide "Retry"-button
        failureButtonEnabled = true // Show "Fail"-Button
        passedButtonEnabled = false // Hide "Pass"-Button

        /* Set Listener to intercept clicks to "Pass" and "Fail" buttons */
        setResultButtonListener(this)

        /* The following text shown in the HelpView */
        helpViewInstructions =
            getContext().getString(R.string.tc_mobiledata_help_instructions_android)
        additionalInfo =
            getContext().getString(R.string.tc_mobiledata_help_additional_information)
        tips =
            getContext().getString(R.string.tc_mobiledata_help_tips_android)
    }


    /**
     *  Check if Test is supported on Device
     */
    override fun isSupported(): Boolean {
        // Supported only when the device reports the telephony system feature.
        val isSupported = isTestSupported(getContext()).also { result ->
            Log.d(CLASS_NAME, "isSupported: $result")
        }
        return isSupported
    }


    override fun getTestActivity(): Class<*>? {
        return TestCaseActivity::class.java
    }


    /**
     * This method contains the actual test steps
     *
     * @param context Context provided by super class.
     */
    override fun run(context: Context) {
        Log.d(
            CLASS_NAME,
            "run()",
            "Start '$TEST_NAME' for device"
        )

        testCaseStarted(-1)

        /*
         * Initialize telephonyManager first
         * If this fails, a result is never returned to test case controller
         */
        val telephonyManager = context.getSystemService(TELEPHONY_SERVICE) as? TelephonyManager

        // On failure it reports the result and returns, so `startActivity()` is never reached; the
        // manager is only checked here, and `addDataAndIssues` fetches it again.
        if (telephonyManager == null) {
            Log.e(
                CLASS_NAME,
                "run()",
                "TI_OPERATING_SYSTEM_API_ERROR, " + "telephonyManager = null, " + "Could not initialize TelephonyManager class."
            )

            /* Add result data that includes name of the class that could not be initialized */
            val mTestCaseResultTemp =
                createInitializationIssueData(TelephonyManager::class.java, "Could not initialize TelephonyManager class.")

            addIssue(
                TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                DiagnosticsConstants.TestIssueSeverity.MAJOR,
                mTestCaseResultTemp
            )

            // The test is marked as failed with `EDGS_OK` and an empty message, so the missing API
            // shows up as an issue, not as an error code.
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE, context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    TEST_NAME
                ), DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )

            return
        }

        /*
         * Check wifiManager next
         */
        if (wifiManager == null) {
            // This null check is the precondition for every `wifiManager!!` in `onActivityStarted`
            // and `networkStateUpdated`.
            Log.e(
                CLASS_NAME,
                "run()",
                "TI_OPERATING_SYSTEM_API_ERROR, " + "wifiManager = null, " + "Could not initialize WifiManager class."
            )

            /* Add result data that includes name of the class that could not be initialized */
            val mTestCaseResultTemp =
                createInitializationIssueData(WifiManager::class.java, "Could not initialize WifiManager class.")

            addIssue(
                TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                DiagnosticsConstants.TestIssueSeverity.MAJOR,
                mTestCaseResultTemp
            )

            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE, context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    TEST_NAME
                ), DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )

            return
        }
        /*
         * All main classes (wifiManager and telephonyManager) could be initialized,
         * so we can run the test case on activity bound interface
         */
        startActivity()
    }

    /**
     * Decides from the current state whether to test now or wait. "Mobile data enabled" here means
     * the active network has cellular transport, so with Wi-Fi connected it is false even when
     * data is switched on.
     */
    override fun onActivityStarted(activity: TestBaseActivity) {

        super.onActivityStarted(activity)

        val isWifiEnabled = wifiManager!!.isWifiEnabled
        val isMobileDataEnabled = checkForMobileInternet()

        Log.d(CLASS_NAME, "onActivityStarted", "Wifi is enabled : $isWifiEnabled")
        Log.d(CLASS_NAME, "onActivityStarted", "Mobile data is enabled : $isMobileDataEnabled")


        // Shows the settings button when Wi-Fi is on, or on Android 10+ when the active network is
        // not cellular. Example: on API 28 with Wi-Fi off and no cellular network, no button is
        // shown.
        if (isWifiEnabled || (!isMobileDataEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q))) {
            getMActivity()?.setTestCaseActionButton( getContext().getString(R.string.tc_mobiledata_open_settings)) {
                // Android 10+ opens the internet connectivity panel; older versions open the
                // wireless settings screen.
                val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                } else {
                    Intent(Settings.ACTION_WIRELESS_SETTINGS)
                }
                // Needed because `getContext()` may not be an Activity context, and starting an
                // activity from such a context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                getContext().startActivity(intent)
            }
        }

        // This is the only path that tests at once. Otherwise the two callbacks and the poll all
        // watch for the switch, and whichever sees it first starts the test.
        if (!isWifiEnabled && isMobileDataEnabled) {
            startTestingConnection()
        } else {
            getMActivity()?.setInstructions(getContext().getString(R.string.tc_mobiledata_connect_required))
            registerWifiStateReceiver()
            registerMobileDataStateReceiver()
            repeatConnectionCheck()
        }
    }


    /**
     * Records SIM data, moves progress to 50, and then lets the result of the URL check decide
     * between pass and failure.
     */
    private fun startTestingConnection() {
        Log.d(CLASS_NAME, "startTestingConnection")
        // Set before anything else so the poll and any pending callback see the test as started.
        connectionTestingStarted = true

        // SIM state and related data are added before the connection attempt, so they are present
        // for both outcomes.
        addDataAndIssues()

        testCaseProgress(50)
        getMActivity()?.setProgressBarVisibility(View.VISIBLE)
        getMActivity()?.setInstructions(getContext().getString(R.string.tc_mobiledata_test_ongoing))
        testConnectionToURL("https://www.google.com", 3) { connectionSucceeded ->
            if (connectionSucceeded) {
                // The activity result is set before `testCaseFinished` in both branches, so the UI
                // shows the outcome the service reports.
                getMActivity()?.setTestCaseResult(TestCaseResult.TCR_PASSED)
                testCaseFinished(
                    TestCaseResult.TCR_PASSED, getContext().getString(
                        R.string.test_case_result_general_TCR_PASSED,
                        TEST_NAME
                    ), TestResultSource.SERVICE, ErrorCode.EDGS_OK, ""
                )
            } else {
                Log.e(
                    CLASS_NAME,
                    "startTestingConnection",
                    "TI_MOBILE_DATA_CONNECTED_BUT_NO_INTERNET_CONNECTION, " + "connectionSucceeded = " + connectionSucceeded
                )
                // A failed URL check while the network is cellular counts as connected without
                // internet, with MAJOR severity.
                addIssue(TestIssue.TI_MOBILE_DATA_CONNECTED_BUT_NO_INTERNET_CONNECTION, DiagnosticsConstants.TestIssueSeverity.MAJOR)

                getMActivity()?.setTestCaseResult(TestCaseResult.TCR_FAILURE)
                testCaseFinished(
                    TestCaseResult.TCR_FAILURE, getContext().getString(
                        R.string.test_case_result_general_TCR_FAILURE,
                        TEST_NAME
                    ), TestResultSource.SERVICE, ErrorCode.EDGS_OK, ""
                )
            }

        }
    }


    /**
     * This method is called when the test case failed.
     */
    override fun handleFail() {

        // Sorts the failure into one of three issues. Cellular active network with
        // `isNetworkConnectionAvailable(TYPE_MOBILE)` true gives connected-but-no-internet.
        // Cellular without that gives enabled-but-not-connected. A non-cellular active network
        // gives data disabled, with INFORMATIVE severity.
        Log.d(
            CLASS_NAME,
            "handleFail()",
            "Mobile data test failed"
        )

        // Add issues according to status of mobile data and network connection

        if (checkForMobileInternet()) {
            if (isNetworkConnectionAvailable(ConnectivityManager.TYPE_MOBILE)) {
                Log.e(
                    CLASS_NAME,
                    "handleFail()",
                    "TI_MOBILE_DATA_CONNECTED_BUT_NO_INTERNET_CONNECTION, " + "ConnectivityManager: TYPE_MOBILE"
                )
                addIssue(TestIssue.TI_MOBILE_DATA_CONNECTED_BUT_NO_INTERNET_CONNECTION, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            } else {
                Log.e(
                    CLASS_NAME,
                    "handleFail()",
                    "TI_MOBILE_DATA_ENABLED_BUT_NOT_CONNECTED, " + "ConnectivityManager: TYPE_MOBILE"
                )
                addIssue(TestIssue.TI_MOBILE_DATA_ENABLED_BUT_NOT_CONNECTED, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            }
        } else {
            Log.e(
                CLASS_NAME,
                "handleFail()",
                "TI_MOBILE_DATA_DISABLED, " + "ConnectivityManager: TYPE_MOBILE"
            )
            addIssue(TestIssue.TI_MOBILE_DATA_DISABLED, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE)
        }

        // The issues are added before delegating to the base failure handling.
        super.handleFail()

    }

    /**
     * Checks whether the active network of the device uses mobile data
     * @return  True : if the active network has cellular transport
     *          False: otherwise
     */
    private fun checkForMobileInternet(): Boolean {
        // Queries a fresh ConnectivityManager instead of the field. It returns false when there is
        // no active network or its capabilities are unavailable.
        val cm =
            getContext().getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork ?: return false

        val networkCapabilities = cm.getNetworkCapabilities(activeNetwork) ?: return false

        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }


    /**
     * The hard cast relies on `run` having already found a TelephonyManager. SIM state and test
     * data are read for the slot that SimUtils reports as active.
     */
    private fun addDataAndIssues() {
        val cm = getContext().getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val slotIndex = SimUtils.getActiveSimSlotIndex(getContext())
        val simCardState = SimUtils.getSimCardState(cm, slotIndex)
        addSimIssues(
            simCardState, SimUtils.createSimStateRelatedTestData(
                getContext(), cm, slotIndex, simCardState
            )
        )
    }


    /**
     * Marks failure in the UI, then calls `fail()`, then removes both network callbacks so a later
     * network change cannot start the URL test.
     */
    override fun onFailButtonClicked() {

        Log.e(
            CLASS_NAME,
            "onFailButtonClicked()",
            "User clicked on the fail button"
        )


        if (!mFailButtonClicked) {
            mFailButtonClicked = true
            getMActivity()?.setTestCaseResult(TestCaseResult.TCR_FAILURE)
            fail()
            unregisterMobileDataStateReceiver()
            unregisterWifiStateReceiver()
        }

    }


    /**
     * The Pass and Retry buttons are disabled in the init block, so these handlers do nothing.
     */
    override fun onPassButtonClicked() {

    }

    override fun onRetryButtonClicked() {

    }

    override fun onPermissionGranted() {

    }

    /* Static methods to instantiate and obtain the test case name and description */
    companion object {

        /**
         * Shared by `getInstance` and the constructor; it is never cleared in the class code.
         */
        var instance: MobileDataTest? = null

        /* Static methods to be implemented in every test case */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // Reads the field once, so the null check and the returned value agree. An existing
            // instance is returned even if a different session configuration is passed.
            val localInstance = instance
            return if (localInstance != null) {
                localInstance
            } else MobileDataTest(
                context,
                sessionConfiguration
            ).also { instance = it }
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_mobiledata_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_mobiledata_description)
        }

        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_INTERACTIVE
        }

        fun isTestSupported(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        }

        /**
         * Get needed Permissions for the test case
         *
         * @return an empty array
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    /**
     * The callback object is created once and reused. It watches networks with Wi-Fi transport,
     * and each new one triggers `networkStateUpdated`.
     */
    private fun registerWifiStateReceiver() {
        if (wifiNetworkCallBack==null) {
            Log.d(CLASS_NAME, "registerWifiStateReceiver","wifiNetworkCallBack")
            wifiNetworkCallBack = WifiNetworkCallBack { networkStateUpdated() }
        }

        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

        connectivityManager.registerNetworkCallback(request, wifiNetworkCallBack!!)
    }

    /**
     * Cleared after unregistering, so a repeat call does nothing and the next register builds a
     * new callback.
     */
    private fun unregisterWifiStateReceiver() {
        wifiNetworkCallBack?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
        wifiNetworkCallBack = null
    }

    /**
     * Same pattern as the Wi-Fi registration, but the request matches cellular networks.
     */
    private fun registerMobileDataStateReceiver() {
        if (mobileDatakCallback==null) {
            Log.e(CLASS_NAME, "registerMobileDataStateReceiver","mobileDatakCallback")
            mobileDatakCallback = MobileDatakCallback { networkStateUpdated() }
        }



        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()

        connectivityManager.registerNetworkCallback(request, mobileDatakCallback!!)

    }

    private fun unregisterMobileDataStateReceiver() {
        mobileDatakCallback?.let {
            connectivityManager.unregisterNetworkCallback(it)
        }
        mobileDatakCallback = null
    }


    /**
     * Forwards every broadcast it receives to the given lambda.
     */
    class WifiStateReceiver(private val wifiStateUpdated: () -> Unit) :
        BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("wifiStateReceiver", "onReceive")
            wifiStateUpdated()
        }

    }

    /**
     * Forwards every broadcast it receives to the given lambda.
     */
    class MobileDataBroadCastReceiver(private val networkStateUpdated: () -> Unit) :
        BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("MobileDataBroadCastReceiver", "onReceive")
            networkStateUpdated()
        }
    }

    /**
     * Only `onAvailable` reacts. Losing Wi-Fi is just logged and is picked up by the poll or the
     * cellular callback.
     */
    class WifiNetworkCallBack(private val onWifiAvailable: () -> Unit) :
        ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Log.d("WifiNetworkCallback", "onAvailable")
            onWifiAvailable()
        }

        override fun onLost(network: Network) {
            Log.d("WifiNetworkCallback", "Wi-Fi Disconnected")
        }
    }

    /**
     * Like the Wi-Fi callback, only a newly available cellular network triggers the lambda; losing
     * one is only logged.
     */
    class MobileDatakCallback(private val onMobileDataAvailable: () -> Unit) :
        ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Log.d("MobileDataListener", "📶 Mobile Data Enabled")
            onMobileDataAvailable()
        }

        override fun onLost(network: Network) {
            Log.d("MobileDataListener", "🚫 Mobile Data Disabled")
        }
    }


    /**
     * Every 1000 ms on the main looper, it calls `networkStateUpdated` and then reschedules
     * itself. It stops once the test has started or the base test is finishing, checked before
     * each new post.
     */
    private fun repeatConnectionCheck() {
        if (!connectionTestingStarted && !testFinishing) {
            Handler(getContext().mainLooper).postDelayed({
                networkStateUpdated()
                repeatConnectionCheck()
            }, 1000L)
        }
    }

    /**
     * Synchronized because it is called both from network callbacks, which ConnectivityManager
     * delivers on its own thread, and from the main-looper poll. This keeps the check of
     * `connectionTestingStarted` and the start of the test together.
     */
    @Synchronized
    private fun networkStateUpdated() {
        val isWifiEnabled = wifiManager!!.isWifiEnabled
        val isMobileDataEnabled = checkForMobileInternet()
        Log.d(
            CLASS_NAME, "networkStateUpdated",
            "Wifi is enabled : $isWifiEnabled  ---  Mobile data is enabled : $isMobileDataEnabled"
        )

        // Hides the settings button when Wi-Fi is off before Android 10, or when the test
        // condition is met. Example: API 29, Wi-Fi off and a non-cellular active network leaves
        // the button visible.
        if ((!isWifiEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) || (!isWifiEnabled && isMobileDataEnabled)) {
            getMActivity()?.hideTestCaseActionButton()
        }

        if (!isWifiEnabled && isMobileDataEnabled) {
            // Both callbacks are removed before the test starts, so no further network events
            // reach this method from them.
            unregisterMobileDataStateReceiver()
            unregisterWifiStateReceiver()

            if (!connectionTestingStarted) {
                startTestingConnection()
            }
        }
    }

    override fun forceRun() = true
}
