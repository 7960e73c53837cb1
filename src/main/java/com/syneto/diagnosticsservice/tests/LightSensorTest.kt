/*
 * Runs an interactive light sensor test. It listens to the default light sensor for five seconds
 * and passes if the readings vary enough between their minimum and maximum. run() and
 * setUserReady(true) both initialize the sensor and call runTestCase(). That call resets the
 * recorded state, registers the listener and schedules endTest() on the main looper. The listener
 * keeps a running min and max and logs throttled samples into a JSON array, which is guarded by a
 * lock shared across instances. On failure, the activity's result buttons let the user retry,
 * which re-runs the measurement, or fail, which attaches the recorded samples.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

/**
 * Implements ResultButtonListener so endTest() can register it for the retry and fail buttons on
 * the test activity.
 */
class LightSensorTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {

    companion object {
        /**
         * Minimum gap in seconds between recorded samples. Events arriving sooner after the last
         * kept sample are dropped.
         */
        private const val SENSOR_READING_INTERVAL = 0.1f
        /**
         * Required spread between max and min as a whole percentage of max; endTest() treats
         * anything below it as failure.
         */
        private const val LIMIT_PERCENT = 50
        var instance: LightSensorTest? = null
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = LightSensorTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_light_sensor_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_light_sensor_description)
        }

        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return emptyArray()
        }

        /**
         * Checks the default light sensor first and falls back to the package manager's
         * light-sensor feature flag when none is returned. When a sensor exists, support is
         * decided by whether a no-op listener can be registered; the listener is unregistered
         * right away.
         */
        fun isTestSupported(context: Context): Boolean {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

            var lightSensor: Sensor? = null
            if (sensorManager != null) {
                Log.e("LightSensorTest", "isTestSupported", "sensorManager = null")
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
            }
            if (lightSensor == null) {
                Log.e("LightSensorTest", "isTestSupported", "lightSensor = null")
                return context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)
            } else {
                val sensorListener = object : SensorEventListener {
                    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
                    }

                    override fun onSensorChanged(event: SensorEvent) {
                    }

                }
                if (sensorManager != null && sensorManager.registerListener(sensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                    Log.e("LightSensorTest", "isTestSupported", "Failed to register listener")
                    sensorManager.unregisterListener(sensorListener)
                    return true
                }
                return false
            }
        }

        /**
         * Lives in the companion, so a single lock guards the event array of every instance
         * between the sensor callback and getSensorJSON().
         */
        private val mSensorEventsLock = Any()
    }

    init {
        instance = this
        CLASS_NAME = "LightSensorTest"
        TEST_CASE_ID = TestCase.TC_LIGHT_SENSOR
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
        // The same sensors instruction string is shown again by onRetryButtonClicked().
        action = context.getString(R.string.tc_sensors_instructions)
        helpViewInstructions = context.getString(R.string.tc_light_sensor_help_instructions_android)
        additionalInfo = context.getString(R.string.tc_light_sensor_help_additional_information_android)
        tips = context.getString(R.string.tc_light_sensor_help_tips_android)
    }

    private var mSensorManager: SensorManager? = null
    private var mLightSensor: Sensor? = null
    /**
     * Replaced with a new array on each reset(), so samples from an earlier attempt are not kept.
     */
    private var mSensorEvents = JSONArray()
    private var mSensorEventCaught: Boolean = false
    /**
     * Starts at the opposite extremes so that the first recorded reading sets both the min and the
     * max.
     */
    private var mMinLightSensorValue: Float = Float.MAX_VALUE
    private var mMaxLightSensorValue: Float = -Float.MAX_VALUE
    /**
     * Time of the last kept sample, in seconds since the first event. The first event sets it to
     * minus the interval, so that event is always kept.
     */
    private var mPreviousSensorEventTimestamp = 0.0
    /**
     * Raw timestamp of the first event. A value of 0.0 means no event has been seen yet in this
     * attempt.
     */
    private var mMeasureStartTime = 0.0
    /**
     * Cleared by endTest() so that events delivered after the measurement window are not appended
     * to the array.
     */
    private var mRecordSensorEvents: Boolean = true
    private var testInitialized: Boolean = false
    override fun getTestActivity(): Class<*>? {
        return TestCaseActivity::class.java
    }

    override fun isSupported(): Boolean {
        val result = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $result")
        return result
    }

    /**
     * If initialization fails, initializeLightSensor() has already finished the test with a
     * failure, so nothing is scheduled.
     */
    override fun run(context: Context) {
        isTestInAGroup = true
        testCaseStarted(-1)
        testInitialized = initializeLightSensor()
        if (testInitialized)
            runTestCase()
    }


    /**
     * Repeats the start sequence of run() once the user confirms readiness; a false value only
     * reaches the superclass.
     */
    override fun setUserReady(isReady: Boolean) {
        super.setUserReady(isReady)
        if (isReady) {
            testCaseStarted(-1)
            testInitialized = initializeLightSensor()
            if (testInitialized)
                runTestCase()
        }
    }

    override fun onPassButtonClicked() {
        //  ToDo not used yet, we are not passing based on user decision
    }

    /**
     * Attaches whatever samples were recorded before failing. The no-change issue is added only
     * when at least one event arrived.
     */
    override fun onFailButtonClicked() {
        Log.d(
            CLASS_NAME, "onFailButtonClicked()",
            "TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, User clicked on the fail button"
        )
        addData(TestCaseData.constructJsonData(TestDataType.RESULT_JSON, getSensorJSON()))
        if (mSensorEventCaught) {
            addIssue(TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, TestIssueSeverity.MAJOR)
        }
        testCaseFinished(
            TestCaseResult.TCR_FAILURE,
            context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE,
            ErrorCode.EDGS_OK, ""
        )
    }

    override fun onPermissionGranted() {
        // ToDo not used
    }

    /**
     * Reuses the sensor manager and sensor from the earlier initialization; runTestCase() clears
     * the old readings and issues before listening again.
     */
    override fun onRetryButtonClicked() {
        Log.d(CLASS_NAME, "onRetryButtonClicked()", "User clicked on the retry button")

        resetTestCaseActivity()
        mActivity?.updateAction(context.getString(R.string.tc_sensors_instructions))
        runTestCase()
    }

    private val mSensorListener: SensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent?) {
            if (event?.sensor?.type == Sensor.TYPE_LIGHT) {
                mSensorEventCaught = true
                // seconds elapsed since the first caught event
                val elapsedSec: Double
                // The first event after a reset anchors the time base, so elapsed time counts from
                // the first reading, not from registration.
                if (mMeasureStartTime == 0.0) {
                    elapsedSec = 0.0
                    mMeasureStartTime = event.timestamp.toDouble()
                    mPreviousSensorEventTimestamp = -SENSOR_READING_INTERVAL.toDouble()
                } else {
                    // Sensor event timestamps are in nanoseconds, so multiplying by 10^-9 gives
                    // seconds. For example, 250,000,000 ns after the start gives 0.25 s.
                    elapsedSec = (event.timestamp - mMeasureStartTime) * Math.pow(10.0, -9.0)
                }

                // Throttles to one sample per 0.1 s. If the last kept sample was at 0.0, an event
                // at 0.05 is dropped and one at 0.12 is kept and becomes the new reference.
                if (mPreviousSensorEventTimestamp + SENSOR_READING_INTERVAL <= elapsedSec) {
                    mPreviousSensorEventTimestamp = elapsedSec
                    Log.d(CLASS_NAME, "onSensorChanged()", "Light sensor: ${event.values[0]}")

                    // Min and max are updated only for kept samples, and they are updated even
                    // after recording stops.
                    if (mMinLightSensorValue > event.values[0]) {
                        mMinLightSensorValue = event.values[0]
                    }

                    if (mMaxLightSensorValue < event.values[0]) {
                        mMaxLightSensorValue = event.values[0]
                    }
                    addSensorEvent(elapsedSec, event.values[0].toDouble())
                }
            }
        }
    }

    /**
     * Returns false after finishing the test with a failure. A missing SensorManager is reported
     * as a major OS API issue; a missing light sensor is reported as a critical not-detected
     * issue.
     */
    private fun initializeLightSensor(): Boolean {
        mSensorManager = ContextCompat.getSystemService(context, SensorManager::class.java)
        if (mSensorManager == null) {
            val issueData = createInitializationIssueData(SensorManager::class.java, "Could not initialize SensorManager class.")
            Log.e(CLASS_NAME, "initializeLightSensor()", "TI_OPERATING_SYSTEM_API_ERROR, mSensorManager = null, Could not initialize SensorManager class.")
            addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, issueData)
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE,
                ErrorCode.EDGS_OK, ""
            )
            return false
        } else {
            mLightSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_LIGHT)
            if (mLightSensor == null) {
                Log.e(CLASS_NAME, "initializeLightSensor()", "TI_SENSOR_NOT_DETECTED, mLightSensor = null, Could not initialize SensorManager class.")
                val issueData = createInitializationIssueData(Sensor::class.java, "Could not initialize Sensor.TYPE_LIGHT class.")
                addIssue(TestIssue.TI_SENSOR_NOT_DETECTED, TestIssueSeverity.CRITICAL, issueData)
                testCaseFinished(
                    TestCaseResult.TCR_FAILURE,
                    context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE,
                    ErrorCode.EDGS_OK, ""
                )
                return false
            }
        }
        return true
    }

    /**
     * Also clears issues, so a retry does not carry over the failure issues added by the previous
     * endTest().
     */
    private fun reset() {
        Log.d(CLASS_NAME, "reset()")
        mSensorEventCaught = false
        mRecordSensorEvents = true
        mMinLightSensorValue = Float.MAX_VALUE
        mMaxLightSensorValue = -Float.MAX_VALUE
        mPreviousSensorEventTimestamp = 0.0
        mMeasureStartTime = 0.0
        clearIssues()
        mSensorEvents = JSONArray()
    }

    /**
     * reset() must run before registering, or the first new event would be timed against the
     * previous attempt's start time.
     */
    private fun runTestCase() {
        reset()
        // start listening

        Log.d(CLASS_NAME, "runTestCase()", "Register listener")
        mSensorManager?.registerListener(mSensorListener, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL)

        // end test after 5 seconds
        val handler = Handler(Looper.getMainLooper())
        // Ends the measurement after 5000 ms on the main looper, whatever thread run() was called
        // from.
        handler.postDelayed({ endTest() }, 5000L)
    }

    /**
     * Unregisters before judging so the min and max cannot change while the result is computed.
     */
    private fun endTest() {
        mRecordSensorEvents = false

        // stop listening
        mSensorManager?.unregisterListener(mSensorListener)

        Log.d(CLASS_NAME, "endTest()", "mMaxLightSensorValue:$mMaxLightSensorValue, mMinLightSensorValue:$mMinLightSensorValue")
        // The spread is (max - min) / max * 100, truncated. With max 200 and min 50 that gives 75,
        // which passes; with max 100 and min 60 it gives 40, which fails. If no event arrived, max
        // is -Float.MAX_VALUE and min is Float.MAX_VALUE, so the value is negative and the test
        // fails.
        if ((abs(mMaxLightSensorValue - mMinLightSensorValue) / mMaxLightSensorValue * 100).toInt() < LIMIT_PERCENT) {
            // Distinguishes a silent sensor from one that reported values that barely changed.
            if (!mSensorEventCaught) {
                Log.e(CLASS_NAME, "endTest()", "TI_NO_DATA_FROM_COMPONENT, no sensor event was caught")
                addIssue(TestIssue.TI_NO_DATA_FROM_COMPONENT, TestIssueSeverity.MAJOR)
            } else addIssue(TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, TestIssueSeverity.MAJOR)
            mActivity?.updateInstruction(context.getString(R.string.test_case_retry_message))
            mActivity?.updateAction(context.getString(R.string.action_retry_or_fail))
            mActivity?.updateProgressBarVisibility(View.INVISIBLE)
            // Hands the button callbacks to this object, so onRetryButtonClicked() and
            // onFailButtonClicked() handle the user's choice.
            mActivity?.listenToResultButtons(this, true, true, false)
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE,
                ErrorCode.EDGS_OK, ""
            )
        } else {
            // Only the passing path attaches samples here; the failing path attaches them when the
            // user presses fail.
            addData(TestCaseData.constructJsonData(TestDataType.RESULT_JSON, getSensorJSON()))
            testCaseFinished(
                TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME), TestResultSource.SERVICE,
                ErrorCode.EDGS_OK, ""
            )
        }
    }

    /**
     * Samples are stored as objects with elapsed_time in seconds and the raw sensor value.
     */
    private fun addSensorEvent(elapsedTime: Double, value: Double) {
        if (!mRecordSensorEvents) {
            return
        }
        val sensorEvent = JSONObject()
        try {
            sensorEvent.put("elapsed_time", elapsedTime)
            sensorEvent.put("value", value)
            // Only the append is locked, because the sensor callback may run on a different thread
            // from getSensorJSON().
            synchronized(mSensorEventsLock) { mSensorEvents.put(sensorEvent) }
        } catch (e: JSONException) {
            Log.e(CLASS_NAME, "addSensorEvent()", "JSONException: $e")
            e.printStackTrace()
        }
    }

    private fun getSensorJSON(): JSONObject {
        val sensorJson = JSONObject()
        synchronized(mSensorEventsLock) {
            try {
                // Re-parses the array from its string form, so the returned JSON is a snapshot
                // that later appends do not change.
                sensorJson.put("light_sensor_values", JSONArray(mSensorEvents.toString()))
            } catch (e: JSONException) {
                Log.e(CLASS_NAME, "getSensorJSON()", "JSONException: $e")
                e.printStackTrace()
            }
        }
        return sensorJson
    }
}
