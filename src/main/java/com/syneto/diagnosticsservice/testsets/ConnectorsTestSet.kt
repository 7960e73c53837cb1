/*
 * Runs the connector checks for the USB, headset, SD card and charger ports as one interactive
 * group shown in TestSetActivity. start() queues the selected cases in the base configuration and
 * advances the queue. When the activity reports it has started, this class fills in the
 * instruction, action and help texts and sets up the result buttons with itself as listener. It
 * then runs the grouped cases. The Fail button fails the remaining cases, and once the whole group
 * finishes the activity is closed before the next queued case runs.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.ChargerPortTest
import com.syneto.diagnosticsservice.tests.HeadsetPortTest
import com.syneto.diagnosticsservice.tests.SDCardPortTest
import com.syneto.diagnosticsservice.tests.USBPortTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestSetActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class ConnectorsTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : DiagnosticTestSet(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {
    companion object {
        /**
         * Replaced by each getInstance call; getLastInstance returns it and yields null before the
         * first call.
         */
        var instance: ConnectorsTestSet? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): DiagnosticTestSet {
            instance = ConnectorsTestSet(context, sessionConfiguration)
            return instance!!
        }

        fun getLastInstance(): DiagnosticTestSet? = instance

        fun getTestSetName(context: Context): String = context.getString(R.string.ts_connectors_name)
        fun getTestSetDescription(context: Context): String = context.getString(R.string.ts_connectors_description)
        fun getTestSetExecutionType() = DiagnosticsConstants.TestType.TT_INTERACTIVE
        fun getTestCases() = arrayOf(
            DiagnosticsConstants.TestCase.TC_USB_PORT,
            DiagnosticsConstants.TestCase.TC_HEADSET_PORT,
            DiagnosticsConstants.TestCase.TC_SDCARD_PORT,
            DiagnosticsConstants.TestCase.TC_CHARGER_PORT,
        )
        /**
         * Returns null for any case outside the four port tests, so a constant from another set
         * produces no test here.
         */
        fun getTestCase(context: Context, testCase: DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
            return when (testCase) {
                DiagnosticsConstants.TestCase.TC_USB_PORT -> USBPortTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HEADSET_PORT -> HeadsetPortTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SDCARD_PORT -> SDCardPortTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHARGER_PORT -> ChargerPortTest(context, sessionConfiguration)
                else -> null
            }
        }
    }

    init {
        setCLASS_NAME("ConnectorsTestSet")
        setTEST_SET_ID(DiagnosticsConstants.TestSet.TS_CONNECTORS)
        setTEST_SET_TYPE(DiagnosticsConstants.TestType.TT_INTERACTIVE)
        setTEST_SET_NAME(getTestSetName(context))
        setTEST_SET_DESCRIPTION(getTestSetDescription(context))
        // Only this set assigns testGroupActivity, choosing TestSetActivity as the screen that
        // hosts the grouped cases.
        testGroupActivity = TestSetActivity::class.java
    }

    override fun start() {
        // A single selected case is queued on its own, while any other count is copied into a new
        // ArrayList and queued as one group. For example, [TC_USB_PORT] goes through
        // addTestCaseToQueue, and [TC_USB_PORT, TC_HEADSET_PORT] goes through addGroupToQueue. An
        // empty selection also takes the group branch.
        if (selectedTestCases.size == 1) {
            diagnosticsOperationConfig!!.addTestCaseToQueue(selectedTestCases[0])
        } else {
            diagnosticsOperationConfig!!.addGroupToQueue(ArrayList(selectedTestCases))
        }

        // The cases are queued before runNextTestCase is called, so the next step finds them
        // already waiting; a null diagnosticsOperationConfig throws at the !! above.
        this.testSetStarted()
        this.runNextTestCase()
    }

    override fun useOwnActivity(): Boolean {
        return true
    }

    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)

        //Setting instructions
        R.string.ts_connectors_instructions.also { setTestSetActivityInstructions(context.getString(it)) }

        //Setting action needed instructions
        R.string.action_fail_if_component_malfunction.also { setTestSetActivityAction(context.getString(it)) }

        // Passes this object as the listener; retry and fail are enabled, but pass is not, so only
        // the user can fail the group.
        setTestSetActivityResultButtons(this, retryButtonEnabled = true, failureButtonEnabled = true, passedButtonEnabled = false)

        //Setting additional help info
        R.string.ts_connectors_help_instructions.also { setTestSetActivityHelpViewInstructions(context.getString(it)) }
        R.string.ts_connectors_help_additional_information.also { setTestSetActivityHelpViewAdditionalInfo(context.getString(it)) }
        R.string.ts_connectors_help_tips.also { setTestSetActivityHelpViewTips(context.getString(it)) }

        // Runs last, after every text and button on the activity has been set.
        this.runGroupCases()
    }

    /**
     * Only logs; no retry logic runs here.
     */
    override fun onRetryButtonClicked() {
        Log.d(CLASS_NAME, "onRetryButtonClicked()", "User clicked on the retry button.")
    }

    override fun onFailButtonClicked() {
        // The flag is set before failCases so that the cancellation is already recorded while the
        // cases are being failed.
        isCanceledByUser = true
        Log.d(CLASS_NAME, "onFailButtonClicked()", "User clicked on the fail button.")
        this.failCases()
    }

    override fun onPassButtonClicked() {
        Log.d(CLASS_NAME, "onPassButtonClicked()", "User clicked on the pass button.")
    }

    /**
     * Closes the group activity first and then moves the queue on to whatever case follows.
     */
    override fun allGroupTestCasesFinished() {
        Log.d(CLASS_NAME, "allGroupTestCasesFinished()", "Finishing Activity and running next test.")
        this.finishActivity()
        this.runNextTestCase()
    }
}
