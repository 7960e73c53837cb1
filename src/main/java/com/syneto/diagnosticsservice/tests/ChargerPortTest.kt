/*
 * Checks that the charging port works by watching battery broadcasts until a charger is plugged in
 * through AC or USB and the battery reports charging or full. run reads the current battery state
 * once and registers mChargerStateReceiver for later changes. Whichever of the two sees the
 * condition first reports a pass and calls unregisterChargerReceiver. The user cannot pass the
 * test by hand, only fail it through onFailButtonClicked, which records a major not-charging
 * issue. isReceiverRegistered is shared by run and every exit path, so the receiver is removed at
 * most once.
 */
package com.syneto.diagnosticsservice.tests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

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

public class ChargerPortTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {

    /**
     * True from run until the first unregisterChargerReceiver call, and guards against
     * unregistering twice.
     */
    private var isReceiverRegistered = false

    init {
        // Assigning instance here means any direct construction replaces the cached object that
        // getInstance returns.
        instance = this
        CLASS_NAME = "ChargerPortTest"
        TEST_CASE_ID = TestCase.TC_CHARGER_PORT
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
        instructions = context.getString(R.string.tc_charger_port_instruction)
        action = context.getString(R.string.action_fail_if_component_malfunction)
        progressBarVisibility = 0
        // Only the failure button is enabled, because a pass comes from battery broadcasts;
        // onPassButtonClicked and onRetryButtonClicked are therefore empty.
        listenToResultButtons = true
        retryButtonEnabled = false
        failureButtonEnabled = true
        passedButtonEnabled = false
        setResultButtonListener(this)
        helpViewInstructions = context.getString(R.string.tc_charger_port_help_instructions)
        additionalInfo = context.getString(R.string.tc_charger_port_help_additional_information)
        tips = context.getString(R.string.tc_charger_port_help_tips)
    }

    companion object {
        var instance: ChargerPortTest? = null
        fun isTestSupported(): Boolean {
            return true
        }

        fun getTestCaseExecutionType(): TestType = TestType.TT_INTERACTIVE

        fun getNeededPermissions(): Array<String> = arrayOf()

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_charger_port_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_charger_port_description)
        }

        /**
         * Creates the test on the first call only; later calls return the same object and ignore
         * the context and sessionConfiguration they pass in.
         */
        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            if (instance == null) {
                instance = ChargerPortTest(
                    context,
                    sessionConfiguration
                )
            }
            return instance!!
        }
    }

    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun forceRun(): Boolean {
        return true
    }

    override fun onPermissionGranted() {
    }

    override fun run(context: Context) {
        // When mStartActivity is false the caller shows the screen, so the test is marked as
        // running inside a group.
        isTestInAGroup = !mStartActivity
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)
        // Set before registering so that any later exit path, including the receiver itself, sees
        // the receiver as registered and removes it.
        isReceiverRegistered = true
        context
            .registerReceiver(
                mChargerStateReceiver,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )

        // If it is not GroupTest you have to start Activity
        if (mStartActivity) {
            startActivity()
        }
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // battery intent without listening, which gives the state at start; the result may be
        // null, and the else branch handles that case.
        val batteryStatus = context
            .registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
        val acCharge: Boolean
        val usbCharge: Boolean
        var isCharging: Boolean
        if (batteryStatus != null) {
            // EXTRA_PLUGGED defaults to -1 when absent, and -1 matches neither AC nor USB; other
            // plug types, such as wireless, also count as not plugged here.
            acCharge =
                batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC
            usbCharge =
                batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB

            //is charging?
            val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery counts as charging, so a device already full on a charger still
            // passes; for example, plugged = BATTERY_PLUGGED_USB with status = BATTERY_STATUS_FULL
            // gives a pass.
            isCharging =
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        } else {
            acCharge = false
            usbCharge = false
            isCharging = false
        }
        Log.d(
            CLASS_NAME, "run()",
            "acPlugged = " + acCharge + ", usbPlugged = "
                    + usbCharge + ", batteryCharging = " + isCharging
        )
        // If the device is not charging yet, nothing is reported here; the receiver stays
        // registered and waits for a charger or the fail button.
        if ((acCharge || usbCharge) && isCharging) {
            testCaseFinished(
                TestCaseResult.TCR_PASSED,
                context
                    .getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK, ""
            )
            unregisterChargerReceiver()
        }
    }

    override fun onPassButtonClicked() {
    }

    /**
     * Records a user-sourced failure, then removes the receiver so a later charge broadcast cannot
     * report a pass for a finished test.
     */
    override fun onFailButtonClicked() {
        Log.e(
            CLASS_NAME, "onFailButtonClicked()",
            "TI_DEVICE_NOT_CHARGING, Test Failed"
        )
        addIssue(
            TestIssue.TI_DEVICE_NOT_CHARGING,
            TestIssueSeverity.MAJOR
        )
        testCaseFinished(
            TestCaseResult.TCR_FAILURE,
            context
                .getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
            TestResultSource.USER,
            ErrorCode.EDGS_OK, ""
        )
        unregisterChargerReceiver()
    }

    override fun onRetryButtonClicked() {
    }

    /**
     * Handle fail test.
     */
    override fun handleFail() {
        Log.e(
            CLASS_NAME, "handleFail()",
            "TI_DEVICE_NOT_CHARGING"
        )
        addIssue(
            TestIssue.TI_DEVICE_NOT_CHARGING,
            TestIssueSeverity.MAJOR
        )
        // Unregisters before super.handleFail so no battery broadcast can report a pass once the
        // failure is being handled.
        unregisterChargerReceiver()
        super.handleFail()
    }

    private val mChargerStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Last seen plug and charge state, kept across broadcasts; only ACTION_BATTERY_CHANGED
        // intents update it, so any other action re-checks the previous values.
        private var mACPlugged: Boolean = false
        private var mUSBPlugged: Boolean = false
        private var mBatteryCharging: Boolean = false
        override fun onReceive(context: Context, intent: Intent) {
            val action =
                intent.action
            if (action != null) {
                if (action == Intent.ACTION_BATTERY_CHANGED) {
                    //which charger is plugged?
                    mACPlugged =
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_AC
                    mUSBPlugged =
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB

                    //is charging?
                    val status =
                        intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    mBatteryCharging =
                        status == BatteryManager.BATTERY_STATUS_CHARGING ||
                                status == BatteryManager.BATTERY_STATUS_FULL
                }

                Log.d(
                    CLASS_NAME,
                    "mACPlugged = $mACPlugged, mUSBPlugged = $mUSBPlugged, mBatteryCharging = $mBatteryCharging"
                )
                // Uses the same pass rule as run; reaching it unregisters the receiver so further
                // battery changes are ignored.
                if ((mACPlugged || mUSBPlugged) && mBatteryCharging) {
                    testCaseFinished(
                        TestCaseResult.TCR_PASSED,
                        context
                            .getString(
                                R.string.test_case_result_general_TCR_PASSED,
                                TEST_NAME
                            ),
                        TestResultSource.SERVICE, ErrorCode.EDGS_OK, ""
                    )
                    unregisterChargerReceiver()
                }
            }
        }
    }

    fun unregisterChargerReceiver() {
        // The flag is cleared before the call so a second caller, such as the fail button after a
        // pass, skips it. Context.unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered, and that exception is logged instead of propagated.
        if (isReceiverRegistered) {
            isReceiverRegistered = false
            try {
                context.unregisterReceiver(mChargerStateReceiver)
            } catch (e: IllegalArgumentException) {
                Log.e(
                    CLASS_NAME, "onDestroy()",
                    "Failed to unregister mChargerStateReceiver: $e"
                )
            }
        }
    }
}
