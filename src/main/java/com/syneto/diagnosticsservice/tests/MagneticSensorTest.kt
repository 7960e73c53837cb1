/*
 * Runs an interactive magnetometer check: after the default magnetic-field sensor is found, a
 * listener samples readings for five seconds and tracks each axis's minimum and maximum. When the
 * timer fires, endTest unregisters the listener and passes the test only if every axis spread
 * reaches the variation limit. On failure the result buttons stay active through the
 * ResultButtonListener callbacks: retry reruns the same sampling and fail records the final
 * result. initializeMagneticSensor must succeed before runTestCase, which always calls reset
 * before registering. Accepted samples are also kept as a JSON array that is attached to the
 * result.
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
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

import java.util.Locale

import kotlin.math.abs
import kotlin.math.pow

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Test case that provides magnetic sensor functionality check.
 * During the test case device will use its magnetic sensor to collect data. If there will be no
 * significant change in the reported values then The Fail result will be applied, otherwise
 * result will be passed.
 *
 * The test case consists of:
 * - Initial set-up and validation function.
 * See common parts and documentation in each function.
 */

class MagneticSensorTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {

    /**
     * Holds the shared singleton reference and static queries that can be asked before any test
     * object exists.
     */
    companion object {
        /**
         * Set both by getInstance and by the init block, so it always points to the most recently
         * constructed test object.
         */
        var instance: MagneticSensorTest? = null
        /**
         * Lives in the companion, so one lock guards mSensorEvents for every instance, between
         * addSensorEvent appending and getSensorJSON copying.
         */
        private val mSensorEventsLock = Any()

        /**
         * Creates the test object only on the first call; later calls return the existing object
         * and ignore the context and session configuration passed in.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = MagneticSensorTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType? {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * Returns true whenever a default magnetic-field sensor exists. Without one, a hardware ID
         * that contains a listed model, compared in lowercase, returns false; otherwise the answer
         * falls back to the compass feature flag.
         */
        fun isTestSupported(context: Context): Boolean {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            var magneticSensor: Sensor? = null
            if (sensorManager != null) {
                Log.e("MagneticSensorTest", "isTestSupported", "sensorManager = null")
                magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
            }

            if(magneticSensor == null){
                Log.e("MagneticSensorTest", "isTestSupported", "magneticSensor = null")
                // Example: a hardware ID of "TREKKER-M1 CORE X" lowercases to a string that
                // contains "trekker-m1 core", so the loop returns false.
                val skippedDeviceList = arrayListOf("TREKKER-M1 CORE")
                val device_model: String = DeviceInformation.getHardwareID()
                for (element in skippedDeviceList) {
                    if(device_model.lowercase(Locale.getDefault()).contains(element.lowercase(Locale.getDefault()))){
                        return false
                    }
                }
                // A device can report the compass feature without a default sensor; run then fails
                // in initializeMagneticSensor with TI_SENSOR_NOT_DETECTED.
                return context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
            }
            return true
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun getTestCaseName(context: Context): String{
            return context.getString(R.string.tc_magnetic_sensor_name)
        }

        fun getTestCaseDescription(context: Context): String{
            return  context.getString(R.string.tc_magnetic_sensor_description)
        }

        private const val SENSOR_LIMITED_VARIATION = 5.0f
        /**
         * Declared var because endTest lowers it to 8.0 for some manufacturers. As a companion
         * value, the lowered limit stays in effect for later runs in the same process.
         */
        private var SENSOR_VALUE_VARIATION_LIMIT = 13.0f
        /**
         * Minimum spacing in seconds between kept samples, which allows about ten samples per
         * second, or roughly 50 in the five-second window.
         */
        private const val SENSOR_READING_INTERVAL = 0.1f

    }

    private var mSensorManager: SensorManager? = null
    private var mMagneticSensor: Sensor? = null
    /**
     * Raw timestamp of the first event, in nanoseconds; 0.0 means no event has arrived since
     * reset.
     */
    private var mMeasureStartTime = 0.0

    /**
     * Holds the elapsed seconds of the last accepted sample, not a raw sensor timestamp.
     */
    private var mPreviousSensorEventTimestamp = 0.0

    /**
     * reset overwrites these before every run with sentinels, so the zero defaults are never
     * compared against.
     */
    private var mMinX = 0f
    private var mMinY = 0f
    private var mMinZ = 0f

    private var mMaxX = 0f
    private var mMaxY = 0f
    private var mMaxZ = 0f

    /**
     * Tells a sensor that sent nothing apart from one whose values stayed flat, and so decides
     * which issue a failure reports.
     */
    private var mSensorEventCaught = false
    private var testInitialized = false
    private var mSensorEvents = JSONArray()
    /**
     * endTest clears this first, so events that arrive after the window closes are not appended to
     * the stored samples.
     */
    private var mRecordSensorEvents = true

    /**
     * Registers this object as the singleton and fills the BaseTest descriptive fields from string
     * resources, using the context kept by BaseTest.
     */
    init {
        instance = this
        CLASS_NAME = "MagneticSensorTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_MAGNETIC_SENSOR
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        this.action = context.getString(R.string.tc_sensors_instructions)
        this.helpViewInstructions = context.getString(R.string.tc_magnetometer_help_instructions)
        this.additionalInfo = context.getString(R.string.tc_magnetometer_help_additional_information)
        this.tips = context.getString(R.string.tc_magnetometer_help_tips)

        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val isSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    /**
     * Main test case entry point.
     *
     * @param[context] Current context or activity is provided.
     */
    override fun run(context: Context) {
        setTestInAGroup(true)
        testCaseStarted(-1)

        // When setup fails, initializeMagneticSensor has already finished the test as a failure,
        // so sampling is skipped.
        testInitialized = initializeMagneticSensor()
        if (testInitialized) {
            runTestCase()
        }
    }

    /**
     * In this function user readiness is processed. If user is ready then the same
     * actions as in the [run] routine are executed.
     *
     * @param[isReady] A variable that contains user readiness data.
     */
    override fun setUserReady(isReady: Boolean) {
        // Repeats the start sequence of run when the user confirms, but does not mark the test as
        // part of a group.
        super.setUserReady(isReady)
        if(isReady){
            testCaseStarted(-1)
            testInitialized = initializeMagneticSensor()
            if (testInitialized) {
                runTestCase()
            }
        }
    }

    override fun onPermissionGranted() {}

    /**
     * Initialize sensor manager, get magnetic sensor.
     *
     * @return [mMagneticSensor] availability data.
     */
    private fun initializeMagneticSensor(): Boolean {
        // Returns false after finishing the test as failed. A missing SensorManager is reported as
        // a MAJOR operating-system API issue, while a missing sensor is reported as a CRITICAL
        // not-detected issue.
        mSensorManager = ContextCompat.getSystemService(context, SensorManager::class.java)
        if(mSensorManager == null) {
            val additionalJSON = createInitializationIssueData(SensorManager::class.java, "Could not initialize SensorManager class.")
            Log.e(CLASS_NAME, "initializeLightSensor()", "TI_OPERATING_SYSTEM_API_ERROR, mSensorManager = null, Could not initialize SensorManager class.")
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR, additionalJSON)
            testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
            return false
        }

        mMagneticSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        if (mMagneticSensor == null) {
            Log.e(CLASS_NAME, "initializeLightSensor()", "TI_SENSOR_NOT_DETECTED, mMagneticSensor = null, Could not initialize mMagneticSensor class.")
            val data = createInitializationIssueData(Sensor::class.java, "Could not initialize Sensor.TYPE_MAGNETIC_FIELD class.")
            addIssue(DiagnosticsConstants.TestIssue.TI_SENSOR_NOT_DETECTED, DiagnosticsConstants.TestIssueSeverity.CRITICAL, data)
            testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
            return false
        }
        return true
    }

    /**
     * Reset all test's parameters that might be changed during the test run.
     * Reset recorded values show measured limits.
     * Reset stored sensor events and sensor variables.
     */
    private fun reset(){
        Log.d(CLASS_NAME, "reset()")
        mSensorEventCaught = false
        mRecordSensorEvents = true
        mPreviousSensorEventTimestamp = 0.0
        mMeasureStartTime = 0.0
        // These sentinels let the first accepted sample set both min and max. If no sample is
        // accepted, min stays greater than max, and endTest treats that as a failure.
        mMinX = Float.MAX_VALUE
        mMinY = Float.MAX_VALUE
        mMinZ = Float.MAX_VALUE

        mMaxX = -Float.MAX_VALUE
        mMaxY = -Float.MAX_VALUE
        mMaxZ = -Float.MAX_VALUE
        // Clears issues so a retry does not carry over issues from the previous attempt.
        clearIssues()
        mSensorEvents = JSONArray()
    }

    /**
     * Run magnetic sensor test.
     */
    @Throws(InterruptedException::class)
    private fun runTestCase() {
        reset()

        Log.d(CLASS_NAME, "runTestCase()", "Register listener")
        mSensorManager?.registerListener(mSensorListener, mMagneticSensor, SensorManager.SENSOR_DELAY_NORMAL)
        // Fixes the sampling window at 5000 ms; endTest then runs on the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            endTest()
        }, 5000)
    }

    /**
     * Stop sensor event listening, log captured sensor variations, check them against the limit.
     * If the variation of any axis is below the limit then test fails.
     * Otherwise test passes.
     */
    private fun endTest() {
        // Recording stops before the listener is removed, so an event already being delivered is
        // not stored.
        mRecordSensorEvents = false
        mSensorManager?.unregisterListener(mSensorListener)

        Log.i(CLASS_NAME, "endTest()", "X-axis min: $mMinX")
        Log.i(CLASS_NAME, "endTest()", "Y-axis min: $mMinY")
        Log.i(CLASS_NAME, "endTest()", "Z-axis min: $mMinZ")

        Log.i(CLASS_NAME, "endTest()", "X-axis max: $mMaxX")
        Log.i(CLASS_NAME, "endTest()", "Y-axis max: $mMaxY")
        Log.i(CLASS_NAME, "endTest()", "Z-axis max: $mMaxZ")

        Log.i(CLASS_NAME, "endTest()", "X-axis diff: ${abs(mMinX - mMaxX)}")
        Log.i(CLASS_NAME, "endTest()", "Y-axis diff: ${abs(mMinY - mMaxY)}")
        Log.i(CLASS_NAME, "endTest()", "Z-axis diff: ${abs(mMinZ - mMaxZ)}")

        // Uses Locale.ROOT so the comparison does not depend on the device language.
        when(DeviceInformation.getManufacturer().lowercase(Locale.ROOT)){
            "xiaomi", "oppo", "oneplus" -> {
                Log.d(CLASS_NAME, "endTest()", "Device manufacturer is Xiaomi or Oppo, lowered SENSOR_VALUE_VARIATION_LIMIT to 8.0")
                SENSOR_VALUE_VARIATION_LIMIT = 8.0f
            }
            else -> {}
        }

        // Example with a limit of 13: X spans -20 to -5 (15), Y spans 10 and Z spans 20, so Y
        // fails. With the lowered limit of 8 all three axes pass. The first clause catches runs
        // where no sample was accepted.
        if (mMinX > mMaxX || abs(mMinX - mMaxX) < SENSOR_VALUE_VARIATION_LIMIT ||
            abs(mMinY - mMaxY) < SENSOR_VALUE_VARIATION_LIMIT ||
            abs(mMinZ - mMaxZ) < SENSOR_VALUE_VARIATION_LIMIT) {
            Log.e(CLASS_NAME, "endTest()", "No significant changes in Magnetic sensor readings")

            // The issue depends on whether any event arrived at all, not on how far the values
            // moved.
            if(!mSensorEventCaught){
                Log.e(CLASS_NAME, "endTest()", "TI_NO_DATA_FROM_COMPONENT, no sensor event was caught")
                addIssue(DiagnosticsConstants.TestIssue.TI_NO_DATA_FROM_COMPONENT, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            } else {
                addIssue(DiagnosticsConstants.TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            }

            mActivity?.updateInstruction(context.getString(R.string.test_case_retry_message))
            mActivity?.updateAction(context.getString(R.string.action_retry_or_fail))
            mActivity?.updateProgressBarVisibility(View.INVISIBLE)
            // Registers this object for the result buttons, so onRetryButtonClicked or
            // onFailButtonClicked handles the user's next choice.
            mActivity?.listenToResultButtons(this, true, true, false)
            // The failure is reported at once while the buttons stay visible; a later fail click
            // reports the failure again with the sample data attached.
            testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
        } else {
            // Only a pass attaches the collected samples here; the automatic failure path does
            // not.
            addData(TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, getSensorJSON()))
            Log.i(CLASS_NAME, "runTestCase()", "X-axis diff: ${abs(mMinX - mMaxX)}")
            testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_PASSED, context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
        }
    }

    /**
     * Pass button clicks are ignored in this test.
     */
    override fun onPassButtonClicked() {}

    /**
     * Reuses the sensor manager and sensor found earlier. runTestCase clears issues and samples
     * through reset and posts a fresh five-second timer.
     */
    override fun onRetryButtonClicked() {
        Log.d(CLASS_NAME, "onRetryButtonClicked()", "User clicked on the retry button")
        resetTestCaseActivity()

        mActivity?.updateAction(context.getString(R.string.tc_sensors_instructions))
        runTestCase()
    }

    override fun onFailButtonClicked() {
        Log.e(CLASS_NAME, "onFailButtonClicked()", "TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, User clicked on the fail button")
        // Attaches the samples and adds the no-significant-change issue only if events were seen,
        // so a run with no data does not get that issue.
        addData(TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, getSensorJSON()))

        if(mSensorEventCaught) addIssue(DiagnosticsConstants.TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, DiagnosticsConstants.TestIssueSeverity.MAJOR)

        testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE,
            TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
    }

    /**
     * Magnetic sensor event listener, provide data processing from events
     * , store values from the current sensor event.
     */
    private val mSensorListener: SensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

        override fun onSensorChanged(sensorEvent: SensorEvent?) {
            sensorEvent?.let { event ->
                event.sensor?.let { sensor ->
                    if (sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                        mSensorEventCaught = true
                        // elapsed time since the first event, in seconds
                        val currentMeasureTime: Double
                        // The first event only sets the start time; its elapsed time of 0.0 fails
                        // the interval check below, so it is not sampled.
                        if (mMeasureStartTime == 0.0) {
                            mMeasureStartTime = event.timestamp.toDouble()
                            currentMeasureTime = 0.0
                        } else {
                            // Converts nanoseconds to seconds, for example start 1000000000 and
                            // event 1250000000 give 0.25 s.
                            currentMeasureTime = (event.timestamp - mMeasureStartTime) * 10.0.pow(-9)
                        }
                        // Throttles samples: with the previous sample at 0.25 s, an event at 0.30
                        // s is dropped (0.35 > 0.30) and one at 0.36 s is kept. No event before
                        // 0.1 s is ever kept.
                        if (mPreviousSensorEventTimestamp + SENSOR_READING_INTERVAL <= currentMeasureTime) {
                            mPreviousSensorEventTimestamp = currentMeasureTime
                            // Android reports TYPE_MAGNETIC_FIELD values per axis in microtesla,
                            // and the first three entries are X, Y and Z.
                            val magnitudeXaxis = event.values[0]
                            val magnitudeYaxis = event.values[1]
                            val magnitudeZaxis = event.values[2]

                            if (magnitudeXaxis < mMinX) mMinX = magnitudeXaxis
                            if (magnitudeYaxis < mMinY) mMinY = magnitudeYaxis
                            if (magnitudeZaxis < mMinZ) mMinZ = magnitudeZaxis

                            if (magnitudeXaxis > mMaxX) mMaxX = magnitudeXaxis
                            if (magnitudeYaxis > mMaxY) mMaxY = magnitudeYaxis
                            if (magnitudeZaxis > mMaxZ) mMaxZ = magnitudeZaxis

                            // Only throttled samples are stored, so the JSON array holds the same
                            // readings that fed the min and max values.
                            addSensorEvent(currentMeasureTime, magnitudeXaxis.toDouble(), magnitudeYaxis.toDouble(), magnitudeZaxis.toDouble())
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends one object with elapsed_time, x, y and z only while recording is on; a JSONException
     * is logged and the sample is dropped.
     */
    private fun addSensorEvent(timestamp: Double, x: Double, y: Double, z: Double){
        if(mRecordSensorEvents) {
            val eventObject = JSONObject()
            try {
                eventObject.put("elapsed_time", timestamp)
                eventObject.put("x", x)
                eventObject.put("y", y)
                eventObject.put("z", z)
                synchronized(mSensorEventsLock) { mSensorEvents.put(eventObject) }
            } catch (e: JSONException) {
                Log.e(CLASS_NAME, "addSensorEvent()", "JSONException: $e")
                e.printStackTrace()
            }
        }
    }

    /**
     * Rebuilds the array from its string form while holding the lock, so the returned object does
     * not share the live list that the listener appends to.
     */
    private fun getSensorJSON(): JSONObject {
        synchronized(mSensorEventsLock) {
            val result = JSONObject()
            try {
                result.put("magnetic_sensor_values", JSONArray(mSensorEvents.toString()))
            } catch (e: JSONException) {
                Log.e(CLASS_NAME, "getSensorJSON()", "JSONException: $e")
                e.printStackTrace()
            }
            return result
        }
    }
}
