/*
 * Runs an interactive check that passes once the device is charging from AC or USB and also
 * reports a USB connection. Otherwise it waits for the user to fail it. run registers one receiver
 * for battery and USB state broadcasts, optionally opens TestCaseActivity, then reads the current
 * sticky state directly and passes at once if the condition already holds. Later broadcasts update
 * the receiver's own flags and pass the test when the condition becomes true. The fail button and
 * handleFail record a major USB connection issue instead. The mListenerRegistered flag is shared
 * by all these paths, and each path unregisters only while the flag still says registered.
 */
package com.syneto.diagnosticsservice.tests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * ResultButtonListener lets the test activity forward pass, fail and retry button presses to this
 * object.
 */
class USBPortTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration),
    TestBaseActivity.ResultButtonListener {


    companion object {

        var instance: USBPortTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = USBPortTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String =
            context.getString(R.string.tc_usb_port_name)

        fun getTestCaseDescription(context: Context): String =
            context.getString(R.string.tc_usb_port_description)

        fun getTestCaseExecutionType(): TestType = TestType.TT_INTERACTIVE

        fun getNeededPermissions(): Array<String> = arrayOf()

        fun isTestSupported(): Boolean = true
    }

    private var mListenerRegistered: Boolean = false

    init {
        instance = this
        CLASS_NAME = "USBPortTest"
        TEST_CASE_ID = TestCase.TC_USB_PORT
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
        // Set the test case instructions
        instructions = context.getString(R.string.tc_usb_port_instruction)
        action = context.getString(R.string.action_fail_if_component_malfunction)
        progressBarVisibility = View.VISIBLE
        listenToResultButtons = true
        // Only the failure button is enabled, so the user can end the test as failed but cannot
        // pass or retry it by hand. Passing comes only from detected cable state.
        passedButtonEnabled = false
        retryButtonEnabled = false
        failureButtonEnabled = true
        // Routes the activity's button presses to the on*ButtonClicked methods below.
        resultButtonListener = this
        helpViewInstructions = context.getString(R.string.tc_usb_port_help_instructions)
        additionalInfo = context.getString(R.string.tc_usb_port_help_additional_information)
        tips = context.getString(R.string.tc_usb_port_help_tips)
    }

    /**
     * Property initializers and init blocks run in textual order, so this receiver is created
     * after the init block. Its flags persist across broadcasts because each action updates only
     * its own flags. For example, a BATTERY_CHANGED with EXTRA_PLUGGED = BATTERY_PLUGGED_USB sets
     * mUSBPlugged, and a later USB_STATE with connected = true completes the condition.
     */
    private val mUSBStateReceiver = object : BroadcastReceiver() {
        private var mACPlugged: Boolean = false
        private var mUSBPlugged: Boolean = false
        private var mUSBConnected: Boolean = false

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (action != null) {
                if (action == Intent.ACTION_BATTERY_CHANGED) {
                    // A missing EXTRA_PLUGGED defaults to -1, which matches neither AC nor USB, so
                    // both flags become false.
                    mACPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC
                    mUSBPlugged = intent!!.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB
                } else if (action == "android.hardware.usb.action.USB_STATE") {
                    mUSBConnected = intent.getBooleanExtra("connected", false)
                }

                // Evaluated after every broadcast, including ones with other actions, using the
                // flags as last stored.
                if ((mACPlugged || mUSBPlugged) && mUSBConnected) {
                    // Prepare the result of the test case
                    val result = TestCaseResult.TCR_PASSED
                    val testResult = context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME)
                    val source = TestResultSource.SERVICE
                    val errCode = ErrorCode.EDGS_OK
                    val errorMessage = ""

                    // Set the test case as finished
                    testCaseFinished(result, testResult, source, errCode, errorMessage)

                    if (mListenerRegistered) {
                        Log.d(CLASS_NAME, "onReceive()", "unregisterReceiver")
                        try {
                            // Unregisters through the context that delivered the broadcast. An
                            // IllegalArgumentException, thrown when the receiver is not registered
                            // there, is logged and ignored.
                            context.unregisterReceiver(this)
                        } catch (e: IllegalArgumentException) {
                            Log.e(CLASS_NAME, "onDestroy()", "Failed to unregister mChargerReceiver: $e")
                        }

                        mListenerRegistered = false
                    }
                }
            }
        }
    }

    override fun getTestActivity(): Class<*>? {
        return TestCaseActivity::class.java
    }

    override fun run(context: Context) {
        // The test is marked as part of a group exactly when it does not start its own activity.
        setTestInAGroup(!mStartActivity)

        Log.d(CLASS_NAME, "run()", "Start '" + TEST_NAME + "' for device")

        // Set the test case as started
        testCaseStarted(-1)

        // Listen for battery and USB state changes
        context.registerReceiver(mUSBStateReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Both filters register the same receiver object, so a single unregisterReceiver call
        // removes it for both actions.
        context.registerReceiver(mUSBStateReceiver, IntentFilter("android.hardware.usb.action.USB_STATE"))
        mListenerRegistered = true

        if (mStartActivity) {
            startActivity()
        }

        // Checking if a battery charging cable is already attached to the phone
        var mACPlugged = false
        var mUSBPlugged = false
        val mUSBConnected: Boolean

        // Registering a null receiver only returns the current sticky intent, if any, without
        // registering anything. This lets a cable attached before the test started pass without
        // waiting for a state change.
        var batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (batteryStatus != null) {
            mACPlugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC
            mUSBPlugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB
        }

        // Checking if a USB cable is already attached to the phone
        val USBStatus = context.registerReceiver(null, IntentFilter("android.hardware.usb.action.USB_STATE"))
        if (USBStatus != null) {
            // A USB_STATE intent without the connected extra counts as not connected.
            mUSBConnected = USBStatus!!.getBooleanExtra("connected", false)
        } else {
            mUSBConnected = false
        }

        Log.d(CLASS_NAME, "run()", "acPlugged: $mACPlugged, usbPlugged: $mUSBPlugged, usbConnected: $mUSBConnected")

        // Applies the receiver's pass condition to the state read at start.
        if ((mACPlugged || mUSBPlugged) && mUSBConnected) {
            // Prepare the result of the test case
            val result = TestCaseResult.TCR_PASSED
            val testResult = context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME)
            val source = TestResultSource.SERVICE
            val errCode = ErrorCode.EDGS_OK
            val errorMessage = ""

            // Set the test case as finished
            testCaseFinished(result, testResult, source, errCode, errorMessage)

            if (mListenerRegistered) {
                Log.d(CLASS_NAME, "run()", "unregisterReceiver")
                try {
                    context.unregisterReceiver(mUSBStateReceiver)
                } catch (e: IllegalArgumentException) {
                    Log.e(CLASS_NAME, "onDestroy()", "Failed to unregister mChargerReceiver: $e")
                }

                mListenerRegistered = false
            }

        }
    }

    /**
     * Records the major issue and unregisters the receiver before BaseTest's handleFail runs.
     */
    override fun handleFail() {
        Log.d(CLASS_NAME, "handleFail()", "TI_USB_CONNECTION_NOT_DETECTED")
        addIssue(TestIssue.TI_USB_CONNECTION_NOT_DETECTED, TestIssueSeverity.MAJOR)
        if (mListenerRegistered) {
            try {
                context.unregisterReceiver(mUSBStateReceiver)
            } catch (e: IllegalArgumentException) {
                Log.e(CLASS_NAME, "handleFail()", "Failed to unregister mUSBStateReceiver: $e")
            }
            mListenerRegistered = false
        }

        super.handleFail()
    }

    // For manually executed cases
    override fun onPassButtonClicked() {

    }

    /**
     * Ends the test as a user failure: a MAJOR issue, result TCR_FAILURE with source USER and
     * error code EDGS_OK. The receiver is then unregistered if it is still marked registered.
     */
    override fun onFailButtonClicked() {

        Log.e(CLASS_NAME, "onFailButtonClicked()", "User clicked on the skip button")
        addIssue(TestIssue.TI_USB_CONNECTION_NOT_DETECTED, TestIssueSeverity.MAJOR)

        // Add the result to the test case
        val resultFail = TestCaseResult.TCR_FAILURE
        val testResultFail = context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME)
        val sourceFail = TestResultSource.USER
        val errCodeFail = ErrorCode.EDGS_OK
        val errorMessageFail = ""

        // Set the test as finished
        testCaseFinished(resultFail, testResultFail, sourceFail, errCodeFail, errorMessageFail)

        if (mListenerRegistered) {
            Log.d(CLASS_NAME, "onFailButtonClicked()", "unregisterReceiver")
            try {
                context.unregisterReceiver(mUSBStateReceiver)
            } catch (e: IllegalArgumentException) {
                Log.e(CLASS_NAME, "onDestroy()", "Failed to unregister mUSBStateReceiver: $e")
            }

        }

    }

    override fun onRetryButtonClicked() {

    }

    override fun onPermissionGranted() {}

    override fun forceRun(): Boolean {
        return true
    }

    override fun isSupported(): Boolean {
        return true
    }

}
