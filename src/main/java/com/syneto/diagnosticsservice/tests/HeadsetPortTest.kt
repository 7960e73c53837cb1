/*
 * Checks the wired headset port by waiting for a headset-plug broadcast that reports a connected
 * headset. run reports the start, registers mHeadsetPluggedReceiver and may open TestCaseActivity;
 * when a plug-in arrives, the receiver finishes the test as passed and unregisters itself. The
 * result buttons only let the user fail the test, which records a TI_HEADSET_NOT_DETECTED issue,
 * finishes the test with a user-sourced failure and unregisters the receiver. All three unregister
 * calls catch IllegalArgumentException, since the pass path and the fail paths can each try to
 * remove the same receiver.
 */
package com.syneto.diagnosticsservice.tests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

class HeadsetPortTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration),
    TestBaseActivity.ResultButtonListener {

    companion object {
        private val CLASS_NAME: String = "HeadsetPortTest"

        var instance: HeadsetPortTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = HeadsetPortTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_headset_port_name)
        }
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_headset_port_description)
        }
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }
        /**
         * Logs Build.MODEL together with the result so that an unsupported answer can be matched
         * to the device that gave it.
         */
        fun isTestSupported(): Boolean {
            val isSupported = DeviceInformation.hasHeadphoneJack()
            Log.d(CLASS_NAME, "Headset port isSupported", "phone model: '${Build.MODEL}' isSupported: $isSupported")
            return isSupported
        }
        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    /**
     * Stays registered until a plug-in arrives or the test fails, so an unplug event in between is
     * ignored and does not end the test.
     */
    private val mHeadsetPluggedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Comparing the action string keeps any other intent that reaches this receiver from
            // affecting the result.
            if (action != null && action == "android.intent.action.HEADSET_PLUG") {
                // the state is either 0 for plugged-out and '1' for plugged-in state of headset
                val state = intent.getIntExtra("state", -1)
                // A missing extra reads as -1 and an unplug reads as 0; in both cases the test
                // keeps running and the receiver stays registered.
                if (state == 1) {
                    // super@HeadsetPortTest is needed because plain super inside this anonymous
                    // object would refer to BroadcastReceiver. The result source is SERVICE
                    // because the hardware event decided the result, not the user.
                    super@HeadsetPortTest.testCaseFinished(
                        DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                        context.getString(R.string.test_case_result_general_TCR_PASSED, this@HeadsetPortTest.TEST_NAME),
                        DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")

                    try {
                        // Android throws IllegalArgumentException when the receiver is not
                        // registered, which happens if a fail path removed it first; the exception
                        // is only logged.
                        context.unregisterReceiver(this)
                    } catch (e: IllegalArgumentException) {
                        Log.e(CLASS_NAME,"onDestroy()", "Failed to unregister receiver: $e")
                    }
                }
            }
        }
    }

    init {
        instance = this
        CLASS_NAME = "HeadsetPortTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HEADSET_PORT
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = Companion.getTestCaseName(context)
        TEST_DESCRIPTION = Companion.getTestCaseDescription(context)
        initCastStatus()
        instructions = this.context.getString(R.string.tc_headset_port_instruction)
        action = this.context.getString(R.string.action_fail_if_component_malfunction)
        progressBarVisibility = View.VISIBLE
        listenToResultButtons = true
        // Pass and retry are disabled, so a pass can only come from the plug broadcast, while the
        // user can still fail the test.
        retryButtonEnabled = false
        failureButtonEnabled = true
        passedButtonEnabled = false
        // Sends result-button clicks to this object, which is how onFailButtonClicked gets called.
        resultButtonListener = this
        helpViewInstructions = this.context.getString(R.string.tc_accessory_connector_help_instructions)
        additionalInfo = this.context.getString(R.string.tc_accessory_connector_help_additional_information)
        tips = this.context.getString(R.string.tc_accessory_connector_help_tips)
    }

    override fun isSupported(): Boolean {
        val isSupported = Companion.isTestSupported()
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }
    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    override fun forceRun(): Boolean {
        return true
    }

    override fun run(context: Context) {
        // The test counts as part of a group when it does not start its own activity.
        super.setTestInAGroup(!mStartActivity)
        Log.d(CLASS_NAME,"run()", "Start '$TEST_NAME' for device")
        super.testCaseStarted(-1)
        // The receiver is registered before the activity opens, so a headset plugged in as soon as
        // the screen appears is still caught.
        context.registerReceiver(mHeadsetPluggedReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))

        if (mStartActivity) {
            startActivity()
        }
    }

    /**
     * Records the issue and unregisters the receiver before handing off to BaseTest.handleFail, so
     * a later plug event can no longer reach the receiver and report a pass.
     */
    override fun handleFail() {
        addIssue(DiagnosticsConstants.TestIssue.TI_HEADSET_NOT_DETECTED, DiagnosticsConstants.TestIssueSeverity.MAJOR)
        try {
            context.unregisterReceiver(mHeadsetPluggedReceiver)
        } catch (e: IllegalArgumentException) {
            Log.e(CLASS_NAME, "handleFail()", "Failed to unregister mHeadsetPluggedReceiver: $e")
        }
        super.handleFail()
    }

    override fun onFailButtonClicked() {
        Log.e(CLASS_NAME,"onFailButtonClicked()", "TI_HEADSET_NOT_DETECTED, User clicked on the fail button")
        addIssue(DiagnosticsConstants.TestIssue.TI_HEADSET_NOT_DETECTED, DiagnosticsConstants.TestIssueSeverity.MAJOR)
        // The source is USER because the failure comes from the button; the receiver is removed
        // only after the result has been recorded.
        super.testCaseFinished(
            DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
            context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
            DiagnosticsConstants.TestResultSource.USER, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
        try {
            context.unregisterReceiver(mHeadsetPluggedReceiver)
        } catch (e: IllegalArgumentException) {
            Log.e(CLASS_NAME, "onDestroy()", "Failed to unregister mHeadsetPluggedReceiver: $e")
        }
    }

    override fun onPassButtonClicked() {
    }

    override fun onRetryButtonClicked() {
    }

    override fun onPermissionGranted() {
    }
}
