/*
 * Runs an automatic Bluetooth check that passes when a discovery scan reports any nearby device
 * and fails on a missing adapter, on Bluetooth being off when the scan should start, on a scan
 * that cannot start, on a 20-second timeout or on the fail button. The flow is run(), which
 * obtains the adapter and opens the activity; then onActivityStarted, which checks permissions on
 * Android S and above; then proceedTest, which waits for Bluetooth to be switched on; then
 * continueTest, which waits for location on Q and above and then starts discovery. Shared flags
 * (mMissingPermissionString, bluetoothTestPaused, testCaseSucceded) decide when a callback may
 * re-enter continueTest. Three broadcast receivers are registered as needed, and
 * unregisterAllReceivers removes them on fail or teardown. The companion object keeps one shared
 * instance and gives static metadata.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Context.BLUETOOTH_SERVICE
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestBaseActivity.ResultButtonListener
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.diagnosticsservice.util.PermissionDialogUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Implements ResultButtonListener, and init sets resultButtonListener to this, so presses of the
 * activity's result buttons come back to the handlers below.
 */
class BluetoothTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) :
    BaseTest(cx, sessionConfiguration), ResultButtonListener {

    /**
     * Null until run() sets it; continueTest, handleFail and proceedTest's caller chain use !! on
     * it, so they rely on run() having found an adapter before the activity starts.
     */
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Lets unregisterBluetoothReceiver call unregisterReceiver only while the found-device
     * receiver is actually registered.
     */
    private var mBluetoothReceiverRegistered = false
    /**
     * Makes onFailButtonClicked act once; repeated taps do not cancel, unregister or fail again.
     */
    private var mFailButtonClicked = false
    private var mBluetoothDiscovered = false
    /**
     * Ensures the permission check and proceedTest run on the first onActivityStarted call only.
     */
    private var onActvityStarted = false
    /**
     * Set by the found-device callback; the delayed timeout checks it and skips reporting failure
     * once a device was found.
     */
    private var testCaseSucceded = false
    /**
     * Empty means no permission is missing. It is filled only on Android S and above by
     * PermissionDialogUtils and cleared by onPermissionGranted, and every callback checks it
     * before calling continueTest.
     */
    private var mMissingPermissionString: String = ""
    private var bluetoothReceiver: BluetoothReceiver? = null
    private var bluetoothStateReceiver: BluetoothStateReceiver? = null
    private var locationReceiver: LocationStateReceiver? = null
    /**
     * True makes the state receiver's callback ignore events. Registering sets it false, and the
     * first STATE_ON sets it back to true, so continueTest runs once per registration.
     */
    private var stopBluetoothStateReciver: Boolean = true
    private var mLocationManager: LocationManager? = null
    /**
     * Set when continueTest stops because the app is in the background; startForeground reads it
     * to resume.
     */
    private var bluetoothTestPaused = false

    /**
     * Registers this object as the companion's shared instance, fills the test metadata and sets
     * up the activity's buttons and help texts.
     */
    init {
        instance = this
        CLASS_NAME = "BluetoothTest"
        TEST_CASE_ID = TestCase.TC_BLUETOOTH
        TEST_CASE_TYPE = TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        mLocationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // On Android Q and above, ask the user to enable location if it is off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Reflects the location state at construction only; continueTest updates the
            // instruction again later. Below Q no instruction is set here.
            if (!mLocationManager!!.isLocationEnabled)
                instructions =
                    context.getString(R.string.tc_bluetooth_enable_location_instructions_android_q)
            else
                instructions =
                    context.getString(R.string.tc_bluetooth_test_ongoing)
        }

        action = context.getString(R.string.action_fail_if_component_malfunction)
        progressBarVisibility = View.VISIBLE
        // Only the fail button is enabled, because a pass is reported automatically by the
        // found-device receiver.
        listenToResultButtons = true
        retryButtonEnabled = false
        failureButtonEnabled = true
        passedButtonEnabled = false
        resultButtonListener = this
        helpViewInstructions = context.getString(R.string.tc_bluetooth_help_instructions)
        additionalInfo = context.getString(R.string.tc_bluetooth_help_additional_information)
        tips = context.getString(R.string.tc_bluetooth_help_tips)
        initCastStatus()
    }

    /**
     * Delegates to the companion's adapter lookup, which runs twice here, once for the log and
     * once for the result.
     */
    override fun isSupported(): Boolean {
        Log.d(CLASS_NAME, "isSupported: ${isTestSupported(context)}")
        return isTestSupported(context)
    }

    /**
     * Yields null both when the system service is not a BluetoothManager and when the manager has
     * no adapter.
     */
    private fun initializeBluetoothAdapter(): BluetoothAdapter? {
        val bluetoothManager = context.getSystemService(BLUETOOTH_SERVICE)
        return if (bluetoothManager is BluetoothManager) {
            bluetoothManager.adapter
        } else {
            null
        }
    }

    override fun getTestActivity(): Class<*>? {
        return TestCaseActivity::class.java
    }

    /**
     * Every failure here is reported with source SERVICE and error code EDGS_OK. The activity is
     * started only when the required system objects exist.
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)

        mBluetoothAdapter = initializeBluetoothAdapter()


        // A missing adapter is recorded with MEDIUM severity, while a missing LocationManager on Q
        // and above is MAJOR.
        if (mBluetoothAdapter == null) {
            Log.e(CLASS_NAME, "run()", "TI_OPERATING_SYSTEM_API_ERROR, mBluetoothAdapter = null")
            var testCaseData: TestCaseData = createInitializationIssueData(
                BluetoothAdapter::class.java,
                "Could not initialize BluetoothAdapter class."
            )
            addIssue(
                TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                TestIssueSeverity.MEDIUM,
                testCaseData
            )
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    TEST_NAME
                ),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
            return
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mLocationManager == null) {
            val testCaseData: TestCaseData = createInitializationIssueData(
                LocationManager::class.java,
                "Could not initialize LocationManager class."
            )

            Log.e(
                CLASS_NAME,
                "run()",
                "TI_OPERATING_SYSTEM_API_ERROR, mLocationManager = null"
            )
            addIssue(
                TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                TestIssueSeverity.MAJOR,
                testCaseData
            )
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    TEST_NAME
                ),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
            return
        }
        // Control continues in onActivityStarted once the test activity reports that it has
        // started.
        startActivity()

    }

    /**
     * On S and above, a missing permission stops here without calling proceedTest;
     * onPermissionGranted resumes the flow later.
     */
    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)
        if (!onActvityStarted) {
            onActvityStarted = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mMissingPermissionString =
                    PermissionDialogUtils.getMissingPermission(activity, TEST_CASE_ID)
                if (mMissingPermissionString.isNotEmpty()) {
                    return
                }
            }
            proceedTest()
        }
    }

    /**
     * Each step may end the call early. A background app pauses the test, a disabled adapter fails
     * at once, and disabled location on Q and above waits for a provider change. Only after these
     * checks does discovery start, followed by a timeout.
     */
    private fun continueTest() {
        // When the app is in the background, the test pauses instead of scanning. startForeground
        // calls this method again when the app returns.
        if (!DiagnosticsService.getInstance().appLifecycleObserver.isAppForeground) {
            bluetoothTestPaused = true
            Log.d(
                CLASS_NAME,
                "continueTest()",
                "Pausing bluetooth discovery as the app is in the background."
            )
            return
        }
        mActivity?.hideTestCaseActionButton()
        mActivity?.updateInstruction(
            context.getString(R.string.tc_bluetooth_test_ongoing)
        )
        // Registered before startDiscovery so that ACTION_FOUND broadcasts from this scan are not
        // missed. Calling it again while a receiver is already held does nothing.
        registerBluetoothReceiver()
        if (!mBluetoothAdapter!!.isEnabled) {
            Log.e(
                CLASS_NAME,
                "continueTest()",
                "TI_ENABLING_BLUETOOTH_ADAPTER_FAILED, mBluetoothAdapter is not enabled"
            )
            addIssue(
                TestIssue.TI_ENABLING_BLUETOOTH_ADAPTER_FAILED,
                TestIssueSeverity.MEDIUM
            )
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    TEST_NAME
                ),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
            return
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !mLocationManager!!.isLocationEnabled) {
            mActivity?.updateInstruction(
                context.getString(R.string.tc_bluetooth_enable_location_instructions_android_q)
            )
            registerLocationReceiver()
            return


        }

        // startDiscovery returns false when the scan cannot be started.
        if (mBluetoothAdapter!!.startDiscovery()) {
            mBluetoothDiscovered = true
        }
        // Fail if discovery could not be started while the app is in the foreground
        if (!mBluetoothDiscovered && DiagnosticsService.getInstance().appLifecycleObserver.isAppForeground) {
            Log.e(
                CLASS_NAME, "continueTest()",
                "TI_STARTING_BLUETOOTH_DISCOVERY_FAILED, mBluetoothAdapter couldn't start discovery"
            )
            unregisterBluetoothReceiver()
            addIssue(
                TestIssue.TI_STARTING_BLUETOOTH_DISCOVERY_FAILED,
                TestIssueSeverity.MEDIUM
            )
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    TEST_NAME
                ),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
            return
        }
        // Fail after 20 seconds if no device was found during discovery
        Handler(Looper.getMainLooper()).postDelayed({
            if (!testCaseSucceded) {
                Log.d(
                    CLASS_NAME,
                    "continueTest()",
                    "No devices found during discovery process. timeout"
                )
                addIssue(
                    TestIssue.TI_NO_BLUETOOTH_DEVICES_FOUND,
                    TestIssueSeverity.INFORMATIVE
                )

                testCaseFinished(
                    TestCaseResult.TCR_FAILURE,
                    context.getString(
                        R.string.test_case_result_general_TCR_FAILURE,
                        TEST_NAME
                    ),
                    TestResultSource.SERVICE,
                    ErrorCode.EDGS_OK,
                    ""
                )

            }
        }, 20000)
    }

    /**
     * Resumes only a test that continueTest paused. With permissions still missing, resuming waits
     * for onPermissionGranted.
     */
    override fun startForeground() {
        super.startForeground()
        if (bluetoothTestPaused) {
            bluetoothTestPaused = false
            Log.d(
                CLASS_NAME,
                "startForeground()",
                "Resuming bluetooth test after app returned to foreground."
            )
            if (mMissingPermissionString.isEmpty()) {
                continueTest()
            }
        }
    }

    /**
     * Waits for the user to switch Bluetooth on. The first STATE_ON unregisters this receiver
     * before continuing, and STATE_OFF arrives as false and is ignored.
     */
    private fun registerBluetoothStateReceiver() {
        Log.e(CLASS_NAME, "registerBluetoothStateReceiver")
        stopBluetoothStateReciver = false
        bluetoothStateReceiver = BluetoothStateReceiver { isEnabled ->
            if (isEnabled) {
                if (!stopBluetoothStateReciver) {
                    stopBluetoothStateReciver = true
                    unregisterBluetoothStateReceiver()
                    if (mMissingPermissionString.isEmpty()) {
                        continueTest()
                    }

                }
            }

        }
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothStateReceiver, intentFilter)


    }

    /**
     * Does nothing when no receiver is held, and clearing the field keeps a second call from
     * unregistering again.
     */
    private fun unregisterBluetoothStateReceiver() {

        bluetoothStateReceiver?.let { context.unregisterReceiver(it) }
        bluetoothStateReceiver = null
    }

    /**
     * Any earlier location receiver is removed first, so repeated waits do not stack receivers.
     * PROVIDERS_CHANGED_ACTION fires on any provider change, so the callback checks
     * isLocationEnabled and stays registered until location is actually on.
     */
    private fun registerLocationReceiver() {
        Log.e(CLASS_NAME, "registerLocationReceiver")
        unregisterLocationReceiver()
        locationReceiver = LocationStateReceiver {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mLocationManager!!.isLocationEnabled) {
                Log.e(CLASS_NAME, "location enabled")
                unregisterLocationReceiver()
                if (mMissingPermissionString.isEmpty()) {
                    continueTest()
                }

            }
        }
        val intentFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(locationReceiver, intentFilter)
    }

    private fun unregisterLocationReceiver() {

        locationReceiver?.let { context.unregisterReceiver(it) }
        locationReceiver = null
    }

    /**
     * Registers only when no receiver is held. The first found device marks success, removes the
     * receiver and reports a pass.
     */
    private fun registerBluetoothReceiver() {

        if (bluetoothReceiver == null) {
            Log.e(CLASS_NAME, "registerBluetoothReceiver")
            bluetoothReceiver = BluetoothReceiver {
                // Set before reporting, so a pending timeout sees success and does not add a
                // failure.
                testCaseSucceded = true
                unregisterBluetoothReceiver()

                Log.d(
                    CLASS_NAME, "mBroadcastReceiver",
                    "Bluetooth test passed. Discovery process finished successfully."
                )

                testCaseFinished(
                    TestCaseResult.TCR_PASSED,
                    context.getString(
                        R.string.test_case_result_general_TCR_PASSED,
                        TEST_NAME
                    ), TestResultSource.SERVICE, ErrorCode.EDGS_OK, ""
                )
            }


            val bluetoothRecieverIntent = IntentFilter(BluetoothDevice.ACTION_FOUND)
            context.registerReceiver(bluetoothReceiver, bluetoothRecieverIntent)

            mBluetoothReceiverRegistered = true
        }

    }

    /**
     * The field is cleared even when the receiver was never registered, so the next
     * registerBluetoothReceiver creates a new one.
     */
    private fun unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null && mBluetoothReceiverRegistered) {
            context.unregisterReceiver(bluetoothReceiver)
            mBluetoothReceiverRegistered = false

        }
        bluetoothReceiver = null
    }

    private fun unregisterAllReceivers() {
        unregisterBluetoothStateReceiver()
        unregisterLocationReceiver()
        unregisterBluetoothReceiver()
    }

    /**
     * On S and above, cancelDiscovery needs BLUETOOTH_SCAN, so it runs only below S or with that
     * permission granted. A SecurityException is still caught and only logged, and the receivers
     * are removed in either case.
     */
    override fun onActivityFinished() {
        super.onActivityFinished()
        if (mBluetoothAdapter != null) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S /*31*/
                    || ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    mBluetoothAdapter?.cancelDiscovery()
                }
            } catch (se: SecurityException) {
                Log.w(CLASS_NAME, "onActivityFinished", "Permission missing for cancelDiscovery: ${se.message}")
            }
        }
        unregisterAllReceivers()
    }

    override fun forceRun(): Boolean {
        return true
    }

    /**
     * Adds an issue before the base fail handling. On Q and above, disabled location gives
     * TI_LOCATION_SERVICE_DISABLED. Below Q, an enabled adapter gives
     * TI_NO_BLUETOOTH_DEVICES_FOUND. A null LocationManager gives
     * TI_ENABLING_BLUETOOTH_ADAPTER_FAILED. super.handleFail runs in every case.
     */
    override fun handleFail() {
        if (mLocationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!mLocationManager!!.isLocationEnabled) {
                    Log.e(
                        CLASS_NAME, "handleFail()",
                        "Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, TI_LOCATION_SERVICE_DISABLED"
                    )
                    addIssue(
                        TestIssue.TI_LOCATION_SERVICE_DISABLED,
                        TestIssueSeverity.INFORMATIVE
                    )
                }
            } else {
                // Uses !! on the adapter, so this branch expects run() to have set it.
                if (mBluetoothAdapter!!.isEnabled) {
                    Log.e(
                        CLASS_NAME, "handleFail()",
                        "Build.VERSION.SDK_INT < Build.VERSION_CODES.Q, TI_NO_BLUETOOTH_DEVICES_FOUND"
                    )
                    addIssue(
                        TestIssue.TI_NO_BLUETOOTH_DEVICES_FOUND,
                        TestIssueSeverity.INFORMATIVE
                    )
                }
            }
        } else {
                Log.e(CLASS_NAME, "handleFail()", "TI_ENABLING_BLUETOOTH_ADAPTER_FAILED")
                addIssue(
                    TestIssue.TI_ENABLING_BLUETOOTH_ADAPTER_FAILED,
                    TestIssueSeverity.MEDIUM
                )
            }
            super.handleFail()
    }

    /**
     * The pass and retry buttons are disabled in init, so these handlers are left empty.
     */
    override fun onPassButtonClicked() {}

    override fun onRetryButtonClicked() {}
    /**
     * Clears the missing-permission marker first, because proceedTest and continueTest only
     * proceed when it is empty.
     */
    override fun onPermissionGranted() {
        mMissingPermissionString = ""
        proceedTest()
    }

    /**
     * On S and above, shows a button that opens the system request to enable Bluetooth. It is
     * started with FLAG_ACTIVITY_NEW_TASK because it is launched from the test's context.
     */
    private fun proceedTest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mActivity?.updateInstruction(
                context.getString(R.string.tc_bluetooth_connect_required)
            )
            mActivity?.setTestCaseActionButton(context.getString(R.string.tc_bluetooth_open_settings))
            { view ->
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }

        // A null adapter means run() failed and already reported the result, so nothing is done.
        if (mBluetoothAdapter == null) {
            return
        }

        if (!mBluetoothAdapter!!.isEnabled) {
            Log.e(
                CLASS_NAME,
                "registerAndContinueTesting",
                "bluetooth adapter disabled"
            )
            mActivity?.updateInstruction(
                context.getString(R.string.tc_bluetooth_connect_required)
            )
            // Continues in the state receiver's callback once the adapter reports STATE_ON.
            registerBluetoothStateReceiver()
        } else {
            Log.e(
                CLASS_NAME,
                "registerAndContinueTesting",
                "bluetooth adapter enabled"
            )
            if (mMissingPermissionString.isEmpty()) {
                continueTest()
            }
        }
    }

    /**
     * Stops any scan when allowed, using the same permission rule as onActivityFinished. It
     * removes all receivers before fail() so that no late broadcast reports a pass afterwards.
     */
    override fun onFailButtonClicked() {
        Log.d(CLASS_NAME, "onFailButtonClicked()", "User clicked on fail button")
        if (!mFailButtonClicked) {
            mFailButtonClicked = true
            if (mBluetoothAdapter != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)) {
                mBluetoothAdapter?.cancelDiscovery()
            }
            unregisterAllReceivers()
            fail()
        }
    }

    /**
     * Invokes the callback for every ACTION_FOUND broadcast, meaning each discovered device. The
     * caller unregisters it after the first one.
     */
    class BluetoothReceiver(
        private val onBluetoothConnected: () -> Unit
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                if (action == BluetoothDevice.ACTION_FOUND) {
                    onBluetoothConnected()
                }
            }
        }
    }

    /**
     * Forwards every providers-changed broadcast without reading its extras; the callback itself
     * checks whether location is enabled.
     */
    class LocationStateReceiver(
        private val onLocationStateChanged: () -> Unit
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                onLocationStateChanged()
            }
        }
    }

    /**
     * Maps STATE_ON to true and STATE_OFF to false. Turning states, and a missing extra that
     * defaults to ERROR, produce no callback.
     */
    class BluetoothStateReceiver(
        private val onBluetoothStateChanged: (Boolean) -> Unit
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR
                )
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        Log.d("BluetoothReceiver", "Bluetooth is ON")
                        onBluetoothStateChanged(true)
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        Log.d("BluetoothReceiver", "Bluetooth is OFF")
                        onBluetoothStateChanged(false)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * init also writes this field, so constructing a BluetoothTest directly replaces the
         * shared instance.
         */
        var instance: BluetoothTest? = null

        /**
         * Creates the instance only on the first call. Later calls return the existing one and
         * ignore their arguments.
         */
        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            if (instance == null) {
                instance = BluetoothTest(context, sessionConfiguration)
            }
            return instance!!
        }

        /**
         * Get the needed permissions for the test case.
         *
         * @return The needed permissions list
         */
        fun getNeededPermissions(): Array<String> {
            // On S and above, the scan and connect permissions replace the older BLUETOOTH and
            // BLUETOOTH_ADMIN permissions used below S.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            } else {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                )
            }
        }

        /**
         * Get the name of the test
         *
         * @param context The context in which the test is being run.
         *
         * @return Test case name
         */
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_bluetooth_name)
        }

        /**
         * Get the description of the test.
         *
         * @param context The context in which the test is being run.
         * @return The test case description.
         */
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_bluetooth_description)
        }

        /**
         * Matches TEST_CASE_TYPE set in init.
         */
        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_AUTOMATIC
        }


        /**
         * Uses the same lookup as initializeBluetoothAdapter: the test is supported exactly when
         * an adapter can be obtained.
         */
        fun isTestSupported(context: Context): Boolean {

            val bluetoothManager = context.getSystemService(BLUETOOTH_SERVICE)
            val bluetoothAdapter =
                if (bluetoothManager is BluetoothManager) {
                    bluetoothManager.adapter
                } else {
                    null
                }
            return bluetoothAdapter != null
        }
    }
}
