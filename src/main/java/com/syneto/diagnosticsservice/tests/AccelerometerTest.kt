/*
 * Runs an interactive accelerometer check: once the sensor is found, it listens at the fastest
 * rate for five seconds and keeps at most one sample per 0.1 s. It strips gravity from each sample
 * with a low-pass filter and tracks each axis's minimum and maximum of what remains. run and
 * setUserReady(true) both start the test, and initializeAccelerometer fills the sensor fields that
 * runTestCase and a later retry depend on. A main-looper timer then calls endTest, which passes
 * only if all three axes varied enough and otherwise shows retry and fail buttons whose callbacks
 * rerun or close the test. Accepted samples are stored as JSON under a lock shared with
 * getSensorJSON.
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

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import kotlin.math.abs
import kotlin.math.pow

/**
 * Acts as its own result-button listener, so endTest hands itself to the activity and the retry
 * and fail clicks come back to this object.
 */
class AccelerometerTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {
    private var mSensorManager: SensorManager? = null
    private var mAccelerometer: Sensor? = null
    /**
     * Running gravity estimate per axis, fed by the low-pass filter; it starts at zero and reset
     * zeroes it again.
     */
    private var mGravity = FloatArray(3)
    /**
     * Set by any accelerometer event, even one the 0.1 s throttle drops; endTest uses it to tell a
     * silent sensor from one that did not move.
     */
    private var mSensorEventCaught = false
    private var testInitialized = false
    /**
     * Timestamp of the first event in nanoseconds, as SensorEvent.timestamp gives it; 0.0 marks
     * that no event has arrived yet.
     */
    private var mMeasureStartTime: Double = 0.0
    /**
     * Cleared by endTest so samples delivered after the window are not added to the JSON.
     */
    private var mRecordSensorEvents = true
    /**
     * Elapsed seconds of the last accepted sample, which the throttle compares against.
     */
    private var mPreviousSensorEventTimestamp: Double = 0.0
    /**
     * The extremes start at zero here, but runTestCase always calls reset first, which moves them
     * to opposite float limits.
     */
    private var mMinX: Float = 0.0f
    private var mMinY: Float = 0.0f
    private var mMinZ: Float = 0.0f
    private var mMaxX: Float = 0.0f
    private var mMaxY: Float = 0.0f
    private var mMaxZ: Float = 0.0f
    /**
     * Accepted samples, each an object with elapsed_time, x, y and z; the listener writes it and
     * getSensorJSON reads it under mSensorEventsLock.
     */
    private var mSensorEvents: JSONArray =  JSONArray()

    private val mSensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if(event != null && event.sensor != null && event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                mSensorEventCaught = true

                var timeInSeconds = 0.0
                // The first event only fixes the start time and gets elapsed time 0, which is
                // below 0 + 0.1, so it is never sampled itself.
                if(mMeasureStartTime == 0.0) {
                    mMeasureStartTime = event.timestamp.toDouble()
                }
                else {
                    // Converts nanoseconds to seconds: an event 250,000,000 ns after the start
                    // gives 0.25.
                    timeInSeconds = 10.0.pow(-9.0) * (event.timestamp - mMeasureStartTime)
                }

                // With the last accepted sample at 0.1 s, an event at 0.15 s is skipped and the
                // next one at or after about 0.2 s is taken, so the gap is measured from accepted
                // samples rather than from every event.
                if(mPreviousSensorEventTimestamp + SENSOR_READING_INTERVAL <= timeInSeconds) {
                    mPreviousSensorEventTimestamp = timeInSeconds

                    // isolate the force of gravity with low-pass filter.
                    mGravity[0] = ALPHA * mGravity[0] + (1 - ALPHA) * event.values[0]
                    mGravity[1] = ALPHA * mGravity[1] + (1 - ALPHA) * event.values[1]
                    mGravity[2] = ALPHA * mGravity[2] + (1 - ALPHA) * event.values[2]

                    // remove the gravity contribution with the high-pass filter
                    val filteredValueX = event.values[0] - mGravity[0]
                    val filteredValueY = event.values[1] - mGravity[1]
                    val filteredValueZ = event.values[2] - mGravity[2]

                    // For one axis with gravity at zero and a steady 9.81 reading, the first
                    // accepted sample gives gravity 1.962 and a filtered value of 7.848. The
                    // second gives 3.532 and 6.278, and the filtered value keeps decaying toward
                    // zero as the estimate converges. These early values count toward min and max
                    // like any other.
                    if(filteredValueX < mMinX) {
                        mMinX = filteredValueX
                    }

                    if(filteredValueY < mMinY) {
                        mMinY = filteredValueY
                    }

                    if(filteredValueZ < mMinZ) {
                        mMinZ = filteredValueZ
                    }

                    if(filteredValueX > mMaxX) {
                        mMaxX = filteredValueX
                    }

                    if(filteredValueY > mMaxY) {
                        mMaxY = filteredValueY
                    }

                    if(filteredValueZ > mMaxZ) {
                        mMaxZ = filteredValueZ
                    }

                    // Elapsed time is measured from the first event, not from registration.
                    addSensorEvent(timeInSeconds, filteredValueX.toDouble(), filteredValueY.toDouble(), filteredValueZ.toDouble())
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }


    /**
     * Stores this object as the companion's instance and fills the BaseTest identity and help
     * texts from string resources.
     */
    init {
        instance = this
        CLASS_NAME = "AccelerometerTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_ACCELEROMETER
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        action = context.getString(R.string.tc_sensors_instructions)
        helpViewInstructions = context.getString(R.string.tc_accelerometer_help_instructions)
        additionalInfo = context.getString(R.string.tc_accelerometer_help_additional_information)
        tips = context.getString(R.string.tc_accelerometer_help_tips)

        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val isSupported = isTestSupported(context)

        Log.d(CLASS_NAME,"isTestSupported()", "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    override fun onPermissionGranted() {
    }

    /**
     * Marks the run as part of a group, then starts as setUserReady(true) does; if
     * initializeAccelerometer fails, it has already finished the test, so nothing more happens.
     */
    override fun run(context: Context) {
        isTestInAGroup = true

        testCaseStarted(-1)
        testInitialized = initializeAccelerometer()

        if (testInitialized) {
            runTestCase()
        }
    }

    /**
     * Starts the test only when the user reports ready; false is handled by BaseTest alone.
     */
    override fun setUserReady(isReady: Boolean) {
        super.setUserReady(isReady)

        if (isReady) {
            testCaseStarted(-1)
            testInitialized = initializeAccelerometer()

            if (testInitialized) {
                runTestCase()
            }
        }
    }

    /**
     * Returns true only when both a SensorManager and a default accelerometer exist, storing them
     * for runTestCase. Each failure records its own issue, an OS API error at medium severity or
     * sensor not detected at critical severity, and finishes the test as failed before returning
     * false.
     */
    private fun initializeAccelerometer(): Boolean {
        mSensorManager = ContextCompat.getSystemService(context, SensorManager::class.java)
        if (mSensorManager == null) {
            val issueData = createInitializationIssueData(SensorManager::class.java, "Could not initialize SensorManager class.")
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MEDIUM, issueData)

            // End test
            val result = DiagnosticsConstants.TestCaseResult.TCR_FAILURE
            val resultMessage = context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME)
            testCaseFinished(result, resultMessage, DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")

            Log.e(CLASS_NAME, "initializeAccelerometer()", "Failed to initialize accelerometer: TI_OPERATING_SYSTEM_API_ERROR")
            return false
        }

        mAccelerometer = mSensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (mAccelerometer == null) {
            val issueData = createInitializationIssueData(Sensor::class.java, "Could not initialize Sensor.TYPE_ACCELEROMETER class.")
            addIssue(DiagnosticsConstants.TestIssue.TI_SENSOR_NOT_DETECTED, DiagnosticsConstants.TestIssueSeverity.CRITICAL, issueData)

            // End test
            val result = DiagnosticsConstants.TestCaseResult.TCR_FAILURE
            val resultMessage = context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME)
            testCaseFinished(result, resultMessage, DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")

            Log.e(CLASS_NAME, "initializeAccelerometer()", "Failed to initialize accelerometer: TI_SENSOR_NOT_DETECTED")
            return false
        }

        return true
    }

    /**
     * Restores every per-run value and clears issues so a retry starts from scratch; min and max
     * start at opposite extremes so the first accepted sample replaces both.
     */
    private fun reset() {
        mSensorEventCaught = false
        mRecordSensorEvents = true
        mPreviousSensorEventTimestamp = 0.0
        mMeasureStartTime = 0.0
        mMinX = Float.MAX_VALUE
        mMinY = Float.MAX_VALUE
        mMinZ = Float.MAX_VALUE
        mMaxX = -Float.MAX_VALUE
        mMaxY = -Float.MAX_VALUE
        mMaxZ = -Float.MAX_VALUE
        mGravity = FloatArray(3) // reset to 0
        clearIssues()

        mSensorEvents = JSONArray() // Clean up JSON array
    }

    @Throws(InterruptedException::class)
    private fun runTestCase() {
        reset()

        // The listener stays registered until endTest unregisters it.
        mSensorManager?.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST)

        // endTest runs on the main thread 5000 ms later; each retry posts a timer of its own.
        Handler(Looper.getMainLooper()).postDelayed( {
            endTest()
        }, 5000)
    }

    /**
     * Stops recording before unregistering so no sample is appended after the window; the logged
     * values are the filtered extremes and their ranges.
     */
    private fun endTest() {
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

        // The test fails if any single axis varies by less than the limit. All three axes must
        // each move at least 1.4 m/s² between their extremes. If no sample was ever accepted, min
        // stays at Float.MAX_VALUE and max at -Float.MAX_VALUE. The difference then overflows to
        // infinity, so that case is caught by min being greater than max.
        if (mMinX > mMaxX ||
            abs(mMinX - mMaxX) < SENSOR_VALUE_VARIATION_LIMIT ||
            abs(mMinY - mMaxY) < SENSOR_VALUE_VARIATION_LIMIT ||
            abs(mMinZ - mMaxZ) < SENSOR_VALUE_VARIATION_LIMIT) {
            // Any accelerometer event, even a throttled one, counts as data, so this branch
            // reports a silent sensor only when nothing arrived at all.
            if (!mSensorEventCaught) {
                addIssue(DiagnosticsConstants.TestIssue.TI_NO_DATA_FROM_COMPONENT, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            }
            else {
                addIssue(DiagnosticsConstants.TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            }

            // The failure is reported right away, but the screen offers retry or fail, and those
            // clicks lead to onRetryButtonClicked and onFailButtonClicked.
            mActivity?.updateInstruction(context.getString(R.string.test_case_retry_message))
            mActivity?.updateAction(context.getString(R.string.action_retry_or_fail))
            mActivity?.updateProgressBarVisibility(View.INVISIBLE)

            // Invoke default fail and retry button listeners (pass button - not needed)
            mActivity?.listenToResultButtons(this, true, true, false)

            // End test
            val result = DiagnosticsConstants.TestCaseResult.TCR_FAILURE
            val resultMessage = context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME)
            testCaseFinished(result, resultMessage, DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")

            return
        }

        // Only a passing run attaches the sample list here; after a failure it is attached by
        // onFailButtonClicked.
        addData(TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, getSensorJSON()))

        // End test
        val result = DiagnosticsConstants.TestCaseResult.TCR_PASSED
        val resultMessage = context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME)
        testCaseFinished(result, resultMessage, DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
    }

    /**
     * Reruns the measurement without initializeAccelerometer or testCaseStarted, relying on the
     * sensor fields from the first start; reset inside runTestCase clears the previous run's
     * issues and samples.
     */
    override fun onRetryButtonClicked() {
        resetTestCaseActivity()

        mActivity?.updateAction(context.getString(R.string.tc_sensors_instructions))

        runTestCase()

        Log.i(CLASS_NAME,"onRetryButtonClicked()", "user clicked on retry button")
    }

    /**
     * Closes the test as failed at the user's choice and attaches whatever samples the last run
     * stored; the no-significant-change issue is added only if events arrived.
     */
    override fun onFailButtonClicked() {
        Log.i(CLASS_NAME,"onFailButtonClicked()", "user clicked on fail button")

        addData(TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, getSensorJSON()))

        if (mSensorEventCaught) {
            addIssue(DiagnosticsConstants.TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, DiagnosticsConstants.TestIssueSeverity.MAJOR)
        }

        val result = DiagnosticsConstants.TestCaseResult.TCR_FAILURE
        val resultMessage = context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME)
        testCaseFinished(result, resultMessage, DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
    }

    override fun onPassButtonClicked() { }

    /**
     * Drops the sample once endTest has cleared mRecordSensorEvents; a JSONException is only
     * printed, so that one sample is lost.
     */
    private fun addSensorEvent(elapsedTime: Double, x: Double, y: Double, z: Double) {
        if (mRecordSensorEvents) {
            val eventJson = JSONObject()

            try {
                eventJson.put("elapsed_time", elapsedTime)
                eventJson.put("x", x)
                eventJson.put("y", y)
                eventJson.put("z", z)

                synchronized(mSensorEventsLock) {
                    mSensorEvents.put(eventJson)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Returns a copy made by serializing and reparsing the array under the lock, so later samples
     * or a reset do not alter it; on a parse error the object comes back without the key.
     */
    private fun getSensorJSON(): JSONObject {
        val sensorJsonObj = JSONObject()

        synchronized(mSensorEventsLock) {
            try {
                sensorJsonObj.put("accelerometer_sensor_values", JSONArray(mSensorEvents.toString()))
            }
            catch (e: JSONException) {
                Log.e(CLASS_NAME,"getSensorJSON()","JSONException: " + e.message)
                e.printStackTrace()
            }
        }

        return sensorJsonObj
    }

    companion object {
        /**
         * One shared instance; the init block also assigns it, so constructing another
         * AccelerometerTest replaces it.
         */
        var instance: AccelerometerTest? = null
        const val ALPHA = 0.8f // constant for low-pass filter
        /**
         * Minimum gap in seconds between accepted samples.
         */
        const val SENSOR_READING_INTERVAL = 0.1f    // 0.1f = 100 ms
        /**
         * Minimum max-minus-min range each axis must reach for a pass.
         */
        const val SENSOR_VALUE_VARIATION_LIMIT = 1.4f
        /**
         * Lives in the companion, so all instances share this one lock.
         */
        val mSensorEventsLock = Any()

        /**
         * Creates the test only on the first call; later calls return the existing object and
         * ignore the context and session config passed in.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = AccelerometerTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            val testName = context.getString(R.string.tc_accelerometer_name)

            return testName
        }

        fun getTestCaseDescription(context: Context): String {
            val testDescription = context.getString(R.string.tc_accelerometer_description)

            return testDescription
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * Supported when a default accelerometer exists, or else when the device declares the
         * accelerometer feature; in that second case initializeAccelerometer later fails with
         * TI_SENSOR_NOT_DETECTED.
         */
        fun isTestSupported(context: Context): Boolean {
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            if (sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                // Accelerometer not found, check if feature is declared
                return context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
            }

            return true
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }
}
