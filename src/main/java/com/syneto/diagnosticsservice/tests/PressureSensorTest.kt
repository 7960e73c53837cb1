/*
 * Checks a barometric pressure sensor by recording its readings for five seconds. It passes only
 * when the lowest kept reading is below the highest. run or setUserReady(true) looks up the sensor
 * and calls runTestCase, which resets state, registers mSensorListener and schedules endTest on
 * the main looper. The listener thins readings to one per 0.1 s, tracks the min and max, and
 * appends readings through addSensorEvent. endTest stops recording and unregisters, then reports
 * the kept readings as a pass, or reports failure and offers retry and fail buttons, whose
 * handlers rerun runTestCase or finish as failure.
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

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue as Issue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

import kotlin.math.pow

class PressureSensorTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {
    /******************
     * STATIC METHODS
     ******************/
    companion object {
        /**
         * Returns the existing instance if there is one, ignoring the arguments of later calls.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = PressureSensorTest(context, sessionConfiguration)
            }
            return instance as PressureSensorTest
        }

        var instance: PressureSensorTest? = null
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_pressure_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_pressure_description)
        }

        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_INTERACTIVE
        }

        /**
         * A default pressure sensor means the test is supported. Without one, a device whose
         * hardware ID contains any listed ID, compared in lowercase, is unsupported; otherwise the
         * barometer system feature flag decides.
         */
        fun isTestSupported(context: Context): Boolean {
            val sensorManager: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            if (sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE) == null) {
                // Hardware IDs that are excluded from the test
                val blacklistedHardwareIDs: MutableList<String> = mutableListOf("moto e7", "XT-2045-3", "XT-2052-1")
                val deviceHardwareID = DeviceInformation.getHardwareID()

                for (hardwareID: String in blacklistedHardwareIDs) {
                    // This is a substring match, so a listed ID also matches any longer hardware
                    // ID that contains it.
                    if (deviceHardwareID.lowercase(Locale.getDefault()).contains(hardwareID.lowercase(Locale.getDefault()))) {
                        return false
                    }
                }
                return context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)
            }
            return true
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        /**
         * Declared in the companion, so every instance shares it; it guards mSensorEvents between
         * the listener's appends and the copy made in getSensorJSON.
         */
        private val mSensorEventsLock: Any = Any()

        /**
         * Minimum spacing, in seconds, between kept readings; events that arrive sooner after the
         * last kept one are dropped.
         */
        private const val SENSOR_READING_INTERVAL = 0.1f
    }

    init {
        // Each new object replaces the shared instance, whichever way it was created.
        instance = this
        CLASS_NAME = "PressureSensorTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_PRESSURE
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
        action = context.getString(R.string.tc_pressure_sensor_instructions)
        helpViewInstructions = context.getString(R.string.tc_pressure_sensor_help_instructions)
        additionalInfo = context.getString(R.string.tc_pressure_sensor_help_additional_information)
        tips = context.getString(R.string.tc_pressure_sensor_help_tips)
    }

    /*****************
     * TEST & TOOLS
     *****************/
    private var testInitialized: Boolean = false
    private var mSensorEvents = JSONArray()
    private var mSensorManager: SensorManager? = null
    private var mPressureSensor: Sensor? = null

    /**
     * Start at the extremes so the first kept reading replaces both, as long as it is above
     * Float.MIN_VALUE, the smallest positive float rather than a negative one.
     */
    private var mMinPressureSensorValue: Float = Float.MAX_VALUE
    private var mMaxPressureSensorValue: Float = Float.MIN_VALUE

    /**
     * Set by any pressure event, kept or not; endTest uses it to tell missing data apart from
     * readings that never changed.
     */
    private var mSensorEventCaught: Boolean = false
    /**
     * Cleared by endTest so that events arriving after the window are not appended to the result.
     */
    private var mRecordSensorEvents: Boolean = true

    /**
     * Elapsed seconds of the last kept reading; stays 0.0 until a reading is kept.
     */
    private var mPreviousSensorEventTimestamp: Double = 0.0
    /**
     * Nanosecond timestamp of the first event in a run; 0.0 means no event yet, and the listener
     * tests for that value.
     */
    private var mMeasureStartTime: Double = 0.0

    private val mSensorListener: SensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

        override fun onSensorChanged(event: SensorEvent?) {
            if (event == null || event.sensor == null) {
                return
            }

            if (event.sensor.type == Sensor.TYPE_PRESSURE) {
                mSensorEventCaught = true
                val timestampInSeconds: Double
                // The first event anchors the clock at elapsed 0. Later events convert the
                // nanosecond difference to seconds; for example, 250,000,000 ns after the anchor
                // gives 0.25 s.
                if (mMeasureStartTime == 0.0) {
                    timestampInSeconds = 0.0
                    mMeasureStartTime = event.timestamp.toDouble()
                } else {
                    timestampInSeconds = (event.timestamp - mMeasureStartTime) * 10.0.pow(-9.0)
                }
                // Because the previous kept time starts at 0.0, the anchoring event at 0 fails 0.1
                // <= 0 and is not kept. Example: events at 0, 0.05, 0.12 and 0.2 s keep only 0.12,
                // since 0.12 + 0.1 = 0.22 is greater than 0.2.
                if (mPreviousSensorEventTimestamp + SENSOR_READING_INTERVAL <= timestampInSeconds) {
                    mPreviousSensorEventTimestamp = timestampInSeconds
                    Log.i(CLASS_NAME, "onSensorChanged()", "Pressure sensor: ${event.values[0]}")
                    if (mMinPressureSensorValue > event.values[0]) {
                        mMinPressureSensorValue = event.values[0]
                    }
                    if (mMaxPressureSensorValue < event.values[0]) {
                        mMaxPressureSensorValue = event.values[0]
                    }
                    addSensorEvent(timestampInSeconds, event.values[0].toDouble())
                }
            }
        }
    }

    override fun isSupported(): Boolean {
        val supported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $supported")
        return supported
    }

    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    override fun run(context: Context) {
        // Marks the test as grouped, then starts the case and, if the sensor is found, the timed
        // measurement.
        isTestInAGroup = true
        testCaseStarted(-1)
        testInitialized = initializePressureSensor()
        if (testInitialized) {
            runTestCase()
        }
    }

    override fun setUserReady(isReady: Boolean) {
        super.setUserReady(isReady)
        // After the base handling, a ready user starts the same sequence as run, but without
        // setting the group flag.
        if (isReady) {
            testCaseStarted(-1)
            testInitialized = initializePressureSensor()
            if (testInitialized) {
                runTestCase()
            }
        }
    }

    override fun onPermissionGranted() { }

    private fun initializePressureSensor(): Boolean {
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                ?: let {
                    val data = createInitializationIssueData(SensorManager::class.java, "Could not initialize SensorManager class.")
                    Log.e(CLASS_NAME, "initializeLightSensor()", "TI_OPERATING_SYSTEM_API_ERROR, mSensorManager = null, Could not initialize SensorManager class.")
                    addIssue(Issue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, data)
                    testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
                    return false
                }
        // Without a default pressure sensor, this adds a CRITICAL TI_SENSOR_NOT_DETECTED issue and
        // finishes the case as a failure. Returning false stops callers from starting the
        // measurement.
        mPressureSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE) ?: run {
            Log.e(CLASS_NAME, "initializeLightSensor()", "TI_SENSOR_NOT_DETECTED, mPressureSensor = null, Could not initialize SensorManager class.")
            val data = createInitializationIssueData(Sensor::class.java, "Could not initialize Sensor.TYPE_PRESSURE class.")
            addIssue(Issue.TI_SENSOR_NOT_DETECTED, TestIssueSeverity.CRITICAL, data)
            testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
            return false
        }
        return true
    }

    /**
     * Restores every per-run field and clears issues, so a retry starts from an empty record.
     * Setting mMeasureStartTime back to 0.0 makes the next event re-anchor the clock.
     */
    private fun reset() {
        Log.d(CLASS_NAME, "reset()")
        mSensorEventCaught = false
        mRecordSensorEvents = true
        mMinPressureSensorValue = Float.MAX_VALUE
        mMaxPressureSensorValue = Float.MIN_VALUE
        mPreviousSensorEventTimestamp = 0.0
        mMeasureStartTime = 0.0
        clearIssues()
        mSensorEvents = JSONArray()
    }

    @Throws(InterruptedException::class)
    private fun runTestCase() {
        reset()
        Log.d(CLASS_NAME, "runTestCase()", "Register listener")
        // SENSOR_DELAY_NORMAL sets how often events are delivered; the 0.1 s throttle in the
        // listener then limits which ones are kept.
        mSensorManager?.registerListener(mSensorListener, mPressureSensor, SensorManager.SENSOR_DELAY_NORMAL)
        // Ends the measurement 5000 ms later on the main thread; this delay is the whole window in
        // which readings can vary.
        Handler(Looper.getMainLooper()).postDelayed({ endTest() }, 5000)
    }

    private fun endTest() {
        // Clearing the flag first means addSensorEvent drops any event still delivered while
        // unregistering.
        mRecordSensorEvents = false
        mSensorManager?.unregisterListener(mSensorListener)
        // Passing needs at least one event and a min below the max; no kept reading, one kept
        // reading, or only identical ones leave min not below max and fail.
        if (!mSensorEventCaught || mMinPressureSensorValue >= mMaxPressureSensorValue) {
            Log.e(CLASS_NAME, "endTest()", "No significant changes in pressure sensor readings")

            // Picks the issue: no event at all gives TI_NO_DATA_FROM_COMPONENT, while events with
            // no spread give TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES.
            if (!mSensorEventCaught) {
                Log.e(CLASS_NAME, "endTest()", "TI_NO_DATA_FROM_COMPONENT, no sensor event was caught")
                addIssue(Issue.TI_NO_DATA_FROM_COMPONENT, TestIssueSeverity.MAJOR)
            } else {
                addIssue(Issue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, TestIssueSeverity.MAJOR)
            }

            // Switches the screen to retry-or-fail and registers this object for the result
            // buttons, which lead to onRetryButtonClicked or onFailButtonClicked.
            mActivity?.updateInstruction(context.getString(R.string.test_case_retry_message))
            mActivity?.updateAction(context.getString(R.string.action_retry_or_fail))
            mActivity?.updateProgressBarVisibility(View.INVISIBLE)
            mActivity?.listenToResultButtons(this, true, true, false)
            testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
        } else {
            // On a pass, the kept readings are attached under pressure_sensor_values as the result
            // JSON.
            addData(TestCaseData.constructJsonData(TestDataType.RESULT_JSON, getSensorJSON()))
            testCaseFinished(TestCaseResult.TCR_PASSED, context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
        }
    }

    override fun onPassButtonClicked() { }

    override fun onRetryButtonClicked() {
        Log.d(CLASS_NAME, "onRetryButtonClicked()", "User clicked on the retry button")
        // Reruns the measurement with the sensor found earlier; the reset inside runTestCase
        // clears the issue added by the failed attempt.
        resetTestCaseActivity()
        mActivity?.updateAction(context.getString(R.string.tc_pressure_sensor_instructions))
        runTestCase()
    }

    override fun onFailButtonClicked() {
        Log.e(CLASS_NAME, "onFailButtonClicked()", "TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, User clicked on the fail button")
        // Attaches whatever readings were kept, and adds the no-change issue only when events did
        // arrive.
        addData(TestCaseData.constructJsonData(TestDataType.RESULT_JSON, getSensorJSON()))
        if (mSensorEventCaught) {
            addIssue(Issue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, TestIssueSeverity.MAJOR)
        }
        testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
    }

    private fun addSensorEvent(timestamp: Double, value: Double) {
        // Drops readings once endTest has closed the window.
        if (!mRecordSensorEvents) {
            return
        }
        val event = JSONObject()
        try {
            event.put("elapsed_time", timestamp)
            event.put("value", value)
            // The append is locked because getSensorJSON reads the same array under the same lock.
            synchronized(mSensorEventsLock) {
                mSensorEvents.put(event)
            }
        } catch (e: JSONException) {
            Log.e(CLASS_NAME, "addSensorEvent()", "JSONException: $e")
            e.printStackTrace()
        }
    }

    private fun getSensorJSON(): JSONObject {
        val data = JSONObject()
        synchronized(mSensorEventsLock) {
            try {
                // Copies the array by serializing and reparsing it, so the returned object does
                // not share the live array. If that throws, the object is returned without the
                // key.
                data.put("pressure_sensor_values", JSONArray(mSensorEvents.toString()))
            } catch (e: JSONException) {
                Log.e(CLASS_NAME, "getSensorJSON()", "JSONException: $e")
                e.printStackTrace()
            }
        }
        return data
    }
}
