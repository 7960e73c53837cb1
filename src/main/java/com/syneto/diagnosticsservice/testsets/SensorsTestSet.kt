/*
 * Defines the interactive sensors test set and the order in which its cases run. start() queues
 * Vibrate alone, then bundles the other selected sensor cases, except Fingerprint and Face ID,
 * into one group, then queues Fingerprint and Face ID and moves on. While the group runs in
 * TestSetActivity, onActivityStarted prepares the screen and clears earlier group results,
 * setUserReady(true) runs the group, and allGroupTestCasesFinished either offers retry or fail or
 * finishes the activity and continues. The retry and fail button callbacks loop back to
 * preparation or move on, and they share isCanceledByUser with the finish check.
 */
package com.syneto.diagnosticsservice.testsets

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.AccelerometerTest
import com.syneto.diagnosticsservice.tests.FaceIdTest
import com.syneto.diagnosticsservice.tests.FingerprintTest
import com.syneto.diagnosticsservice.tests.GyroscopeTest
import com.syneto.diagnosticsservice.tests.LightSensorTest
import com.syneto.diagnosticsservice.tests.MagneticSensorTest
import com.syneto.diagnosticsservice.tests.PressureSensorTest
import com.syneto.diagnosticsservice.tests.ProximitySensorTest
import com.syneto.diagnosticsservice.tests.VibrateTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestSetActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Interactive test set for the device sensors.
 *
 * To implement sensor tests in your app:
 * - Add or remove tests in the getTestCases() functions
 * - add your test to "getTestCase(context, testCase, sessionConfiguration)"
 *
 */
class SensorsTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?): DiagnosticTestSet(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {

    companion object {

        /**
         * Holds the instance made by the most recent getInstance call. Lint's StaticFieldLeak
         * check is silenced because this object keeps a Context.
         */
        @SuppressLint("StaticFieldLeak")
        var instance: SensorsTestSet? = null

        /**
         * Builds a new SensorsTestSet on every call and replaces the stored one, so
         * getLastInstance returns the latest. The !! cannot fail right after the assignment.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): DiagnosticTestSet {
            instance = SensorsTestSet(context, sessionConfiguration)
            return instance!!
        }

        /**
         * Returns null until getInstance has been called at least once.
         */
        fun getLastInstance(): DiagnosticTestSet? {
            return instance
        }

        fun getTestSetName(context: Context): String {
            return context.getString(R.string.ts_sensors_name)
        }

        fun getTestSetDescription(context: Context): String {
            return context.getString(R.string.ts_sensors_description)
        }

        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * start() pulls Vibrate to the front and Fingerprint and Face ID to the end, so this
         * list's order does not decide when those three run.
         */
        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            return arrayOf(
                    DiagnosticsConstants.TestCase.TC_VIBRATE,
                    DiagnosticsConstants.TestCase.TC_LIGHT_SENSOR,
                    DiagnosticsConstants.TestCase.TC_MAGNETIC_SENSOR,
                    DiagnosticsConstants.TestCase.TC_ACCELEROMETER,
                    DiagnosticsConstants.TestCase.TC_GYROSCOPE,
                    DiagnosticsConstants.TestCase.TC_PROXIMITY_SENSOR,
                    DiagnosticsConstants.TestCase.TC_PRESSURE,
                    DiagnosticsConstants.TestCase.TC_FINGERPRINT,
                    DiagnosticsConstants.TestCase.TC_FACE_ID
            )
        }

        /**
         * Every case in getTestCases() has a branch here; anything else, such as TC_RAM, yields
         * null.
         */
        fun getTestCase(context: Context, testCase : DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
            when (testCase) {
                DiagnosticsConstants.TestCase.TC_VIBRATE            -> return VibrateTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_LIGHT_SENSOR       -> return LightSensorTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_MAGNETIC_SENSOR    -> return MagneticSensorTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_ACCELEROMETER      -> return AccelerometerTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_GYROSCOPE          -> return GyroscopeTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_PROXIMITY_SENSOR   -> return ProximitySensorTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_PRESSURE           -> return PressureSensorTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_FINGERPRINT        -> return FingerprintTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_FACE_ID            -> return FaceIdTest(context, sessionConfiguration)
                else -> {}
            }
            return null
        }
    }

    init {
        CLASS_NAME = "SensorsTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_SENSORS
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
        TEST_SET_TYPE = getTestSetExecutionType()
        // Unlike the robotic and software sets, this set names TestSetActivity as its activity
        // class.
        testGroupActivity = TestSetActivity::class.java
    }

    override fun useOwnActivity(): Boolean {
        return true
    }

    /**
     * Queues Vibrate, then the remaining sensors as one group (or a single case),
     * then Fingerprint and Face ID individually.
     */
    override fun start() {

        // diagnosticsOperationConfig must be set before start(), because each !! in this method
        // throws if it is null.
        if (selectedTestCases.contains(DiagnosticsConstants.TestCase.TC_VIBRATE)) {
            diagnosticsOperationConfig!!.addTestCaseToQueue(DiagnosticsConstants.TestCase.TC_VIBRATE)
        }

        // Collects every selected case except the three queued separately, in selection order.
        // Example: selecting Vibrate, Light, Gyroscope and Face ID gives [Light, Gyroscope], which
        // is queued as one group between Vibrate and Face ID.
        val sensorsTestCases = ArrayList<DiagnosticsConstants.TestCase>()
        for(tc in selectedTestCases) {

            if (tc != DiagnosticsConstants.TestCase.TC_VIBRATE && tc != DiagnosticsConstants.TestCase.TC_FINGERPRINT && tc != DiagnosticsConstants.TestCase.TC_FACE_ID) {
                sensorsTestCases.add(tc)
            }
        }

        // A lone sensor case is queued as a plain case rather than as a group of one, and with no
        // such case nothing is queued here. Example: selecting Vibrate, Light and Fingerprint
        // queues three single cases.
        if (sensorsTestCases.size == 1) {
            diagnosticsOperationConfig!!.addTestCaseToQueue(sensorsTestCases[0])
            sensorsTestCases.clear()
        } else if (sensorsTestCases.size > 1) {
            diagnosticsOperationConfig!!.addGroupToQueue(sensorsTestCases)
        }

        if (selectedTestCases.contains(DiagnosticsConstants.TestCase.TC_FINGERPRINT)) {
            diagnosticsOperationConfig!!.addTestCaseToQueue(DiagnosticsConstants.TestCase.TC_FINGERPRINT)
        }

        if (selectedTestCases.contains(DiagnosticsConstants.TestCase.TC_FACE_ID)) {
            diagnosticsOperationConfig!!.addTestCaseToQueue(DiagnosticsConstants.TestCase.TC_FACE_ID)
        }

        // All queueing is done before the first case is run.
        testSetStarted()
        runNextTestCase()
    }

    /**
     * Callback from the test set activity once it has started; sets up the basic sensor test cases.
     */
    override fun onActivityStarted(activity: TestBaseActivity) {
        // The base handling runs first; this set then overwrites the activity's instructions and
        // action text.
        super.onActivityStarted(activity)

        runBasicSensorTestCases()
    }

    /**
     * Runs the group test cases once the user is ready.
     */
    override fun setUserReady(isReady: Boolean) {
        super.setUserReady(isReady)
        // A false value is only forwarded to the base class and runs nothing.
        if (isReady) {
            runGroupCases()
        }
    }

    /**
     * Called when all group test cases have finished. On a failure the user is offered
     * retry or fail; otherwise the activity is finished and the next test case runs.
     */
    override fun allGroupTestCasesFinished() {

        // check if all tests passed
        var hasFailure = false

        // A single TCR_FAILURE among the recorded results flags the whole group. Vibrate is
        // skipped because it runs on its own, and its result is kept across retries.
        for (tc in mTestCaseResults.keys) {

            if (tc == DiagnosticsConstants.TestCase.TC_VIBRATE) continue

            if (mTestCaseResults[tc] == DiagnosticsConstants.TestCaseResult.TCR_FAILURE) {
                hasFailure = true
            }
        }

        // After onFailButtonClicked sets isCanceledByUser, this check takes the
        // finish-and-continue branch even when failures are recorded.
        if (hasFailure && !isCanceledByUser) {

            Log.d(CLASS_NAME, "allGroupTestCasesFinished()", "one or more test cases failed.")

            val instructionsText = context.getString(R.string.test_set_retry_message)
            setTestSetActivityInstructions(instructionsText)

            val retryOrFailTxt = context.getString(R.string.action_retry_or_fail)
            setTestSetActivityAction(retryOrFailTxt)

            // Registers this object as the listener, so button presses come back to
            // onRetryButtonClicked, onFailButtonClicked or onPassButtonClicked.
            setTestSetActivityResultButtons(this, true, true, false)

        } else {

            Log.d(CLASS_NAME, "allGroupTestCasesFinished()", "Finishing Activity and running next test.")

            finishActivity()
            runNextTestCase()
        }
    }

    /**
     * Prepares the basic Sensor Tests (except Fingerprint and Face ID)
     */
    private fun runBasicSensorTestCases() {

        // This method is called both on activity start and on retry, so the screen texts are reset
        // each time.
        val phoneMustBeFolded = context.getString(R.string.tc_instructions_phone_needs_to_be_folded)
        this.setTestSetActivityInstructions(phoneMustBeFolded)

        val instructionForVibrate = context.getString(R.string.ts_sensors_instructions)
        this.setTestSetActivityAction(instructionForVibrate)

        this.setTestSetActivityInstructionsVisibility(View.VISIBLE)

        // remove all group test cases from the results, because they will run again, except for Vibrate
        for (tc in mTestCaseResults.keys) {
            if (tc != DiagnosticsConstants.TestCase.TC_VIBRATE) {
                mTestCaseResults.remove(tc)
            }
        }

    }

    /**
     * runBasicSensorTestCases only prepares the screen and results; the group itself is run from
     * setUserReady(true).
     */
    override fun onRetryButtonClicked() {

        Log.d(CLASS_NAME, "onRetryButtonClicked()", "User clicked on the retry button, reset test set activity and run basic sensor test cases.")

        resetTestSetActivity()
        runBasicSensorTestCases()
    }

    override fun onFailButtonClicked() {

        // Set before finishing, so that a later allGroupTestCasesFinished call skips the retry
        // prompt.
        isCanceledByUser = true

        Log.d(CLASS_NAME, "onFailButtonClicked()", "User clicked on the fail button, Finishing Activity and running next test.")

        finishActivity()
        runNextTestCase()
    }

    /**
     * Only logs; it neither finishes the activity nor advances to the next case.
     */
    override fun onPassButtonClicked() {
        Log.d(CLASS_NAME, "onPassButtonClicked()", "User clicked on the pass button.")
    }
}
