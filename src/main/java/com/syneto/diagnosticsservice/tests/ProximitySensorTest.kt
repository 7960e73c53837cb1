/*
 * Runs an interactive proximity sensor check. After start, either directly or once the user is
 * ready, it looks up the sensor and holds a proximity screen-off wake lock while it records
 * readings for five seconds, then decides pass or failure from how widely the readings spread. The
 * sensor listener keeps a running minimum and maximum and appends timestamped events to a JSON
 * array under a shared lock; endTest and the fail button turn that array into result data. A
 * failed measurement offers retry or fail buttons, and a retry resets all measurement state before
 * measuring again. The companion object keeps a single shared instance, which construction sets,
 * along with static test metadata.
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
import android.os.PowerManager
import android.view.View

import androidx.core.content.ContextCompat

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import kotlin.math.abs
import kotlin.math.pow

class ProximitySensorTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?)
    : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {

    /**
     * Filled in by initializeProximitySensor. They stay null until then, so the safe calls in
     * runTestCase and endTest do nothing if initialization never ran.
     */
    private var mSensorManager: SensorManager? = null
    private var mProximitySensor: Sensor? = null
    /**
     * Lets endTest tell "no data at all" apart from "data without enough change". It also decides
     * whether the fail button adds an issue.
     */
    private var mSensorEventCaught = false
    private var testInitialized = false
    private var mSensorEvents = JSONArray()
    /**
     * A value of 0.0 means no event has arrived yet. The first event's nanosecond timestamp is
     * stored here, and later events are measured against it.
     */
    private var mMeasureStartTime = 0.0
    private var mPreviousSensorEventTimestamp = 0.0
    /**
     * Acts as a gate for addSensorEvent. endTest clears it when the measurement window closes, and
     * reset sets it again.
     */
    private var mRecordSensorEvents = true
    /**
     * Both start at opposite extremes, so the first reading replaces both of them.
     */
    private var mMinProximitySensorValue = Float.MAX_VALUE
    private var mMaxProximitySensorValue = -Float.MAX_VALUE

    /**
     * This method captures and processes sensor events.
     * Need to have the lock object for the thread safety of the events array.
     */
    private val mSensorListener: SensorEventListener = object : SensorEventListener {

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            // intentionally left empty
        }

        // Null events and events from any other sensor type are ignored.
        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null) {
                if (event.sensor != null && event.sensor.type == Sensor.TYPE_PROXIMITY) {
                    var timestamp = 0.0
                    mSensorEventCaught = true
                    // The first event gets elapsed time 0.0. For example, if the first event is at
                    // 1000000000 ns and a later one at 1500000000 ns, the later one records 0.5.
                    if (mMeasureStartTime == 0.0) {
                        mMeasureStartTime = event.timestamp.toDouble()
                    } else {
                        timestamp = updateTimestamp(event.timestamp)
                    }

                    Log.i(getCLASS_NAME(), "onSensorChanged()", "Proximity sensor: " + event.values[0])

                    // The minimum and maximum are updated for every reading, so endTest can
                    // compute the spread without reading the JSON array.
                    if (mMinProximitySensorValue > event.values[0]) {
                        mMinProximitySensorValue = event.values[0]
                    }

                    if (mMaxProximitySensorValue < event.values[0]) {
                        mMaxProximitySensorValue = event.values[0]
                    }

                    addSensorEvent(timestamp, event.values[0].toDouble())
                }
            }
        }

        private fun updateTimestamp(timestamp: Long): Double {
            // Converts the time since the first event from nanoseconds to seconds. For example, a
            // difference of 123456789 gives 0.123456789 and a difference of 1234567890 gives
            // 1.23456789. All values are therefore on a shared scale.
            val timestampDivisor = 10.0.pow(-9)
            return (timestamp - mMeasureStartTime) * timestampDivisor
        }
    }

    /**
     * Delegates to the static check, using this test's context.
     */
    override fun isSupported(): Boolean {
        val isSupported = isTestSupported(getContext())
        Log.d(getCLASS_NAME(), "isSupported: $isSupported")
        return isSupported
    }

    /**
     * Only a true value starts a measurement. If initialization fails, the test has already been
     * finished as a failure, so runTestCase is skipped.
     */
    override fun setUserReady(isReady: Boolean) {
        super.setUserReady(isReady)

        if (isReady) {
            testCaseStarted(-1)
            testInitialized = initializeProximitySensor()
            if (testInitialized) {
                runTestCase()
            }
        }
    }

    /**
     * Initializes the SensorManager with this application's context and proximity sensor.
     * In case of any issues with the initialisation add an error.
     * @return Boolean indicating whether the SensorManager and proximity sensor are initialized.
     */
    private fun initializeProximitySensor(): Boolean {
        // Both failure paths below log the problem, add an issue, finish the test with TCR_FAILURE
        // and return false, so the caller never registers a listener.
        mSensorManager = ContextCompat.getSystemService(getContext(), android.hardware.SensorManager::class.java)
        if (mSensorManager == null) {
            val data = createInitializationIssueData(SensorManager::class.java, "Could not initialize SensorManager class.")
            Log.e(getCLASS_NAME(), "initializeProximitySensor()", "TI_OPERATING_SYSTEM_API_ERROR, mSensorManager = null, Could not initialize SensorManager class.")
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR, data)

            testCaseFinished(TestCaseResult.TCR_FAILURE,
                getContext().getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, "")
            return false
        }
        // A missing proximity sensor is recorded as CRITICAL, while a missing SensorManager is
        // recorded as MAJOR.
        mProximitySensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        if (mProximitySensor == null) {
            Log.e(getCLASS_NAME(), "initializeProximitySensor()", "TI_SENSOR_NOT_DETECTED, mProximitySensor = null, Could not initialize SensorManager class.")
            val data = createInitializationIssueData(Sensor::class.java, "Could not initialize Sensor.TYPE_PROXIMITY class.")
            addIssue(DiagnosticsConstants.TestIssue.TI_SENSOR_NOT_DETECTED, DiagnosticsConstants.TestIssueSeverity.CRITICAL, data)

            testCaseFinished(TestCaseResult.TCR_FAILURE,
                getContext().getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, "")
            return false
        }
        return true
    }

    /**
     * Same start sequence as setUserReady, except the test is marked as part of a group and does
     * not wait for user readiness.
     */
    override fun run(context: Context) {
        setTestInAGroup(true)
        testCaseStarted(-1)
        testInitialized = initializeProximitySensor()
        if (testInitialized) {
            runTestCase()
        }
    }

    /** Resets all the values to default */
    private fun reset() {
        Log.d(getCLASS_NAME(), "reset()")
        mSensorEventCaught = false
        mRecordSensorEvents = true
        mMinProximitySensorValue = Float.MAX_VALUE
        mMaxProximitySensorValue = -Float.MAX_VALUE
        mPreviousSensorEventTimestamp = 0.0
        mMeasureStartTime = 0.0
        // Clearing issues and replacing the event array keeps a retry from carrying over the
        // previous attempt's issues or readings.
        clearIssues()
        mSensorEvents = JSONArray()
    }

    private fun runTestCase() {
        // The reset has to happen before the listener is registered, or early readings would mix
        // with the previous attempt's minimum, maximum and start time.
        reset()
        val lock = ProximityWakeLock()
        // A new wake lock is created on each run. It is acquired before listening starts and
        // released by the delayed callback.
        lock.acquire()

        Log.d(getCLASS_NAME(), "runTestCase()", "Register listener")
        mSensorManager?.registerListener(
            mSensorListener, mProximitySensor, SensorManager.SENSOR_DELAY_NORMAL
        )
        // Sets a five-second measurement window. The callback runs on the main thread, releases
        // the lock first and then evaluates the results.
        Handler(Looper.getMainLooper()).postDelayed({
            lock.release()
            endTest()
        }, 5000)
    }

    private fun endTest() {
        mRecordSensorEvents = false
        mSensorManager?.unregisterListener(mSensorListener)
        Log.d(getCLASS_NAME(), "endTest()", "mMaxProximitySensorValue:$mMaxProximitySensorValue, mMinProximitySensorValue:$mMinProximitySensorValue")

        // The spread is taken relative to the maximum. For example, max 5.0 and min 0.0 give 100,
        // a pass; max 5.0 and min 3.0 give 40, a failure. With no events, the untouched extremes
        // make the result negative infinity, which converts to Int.MIN_VALUE and so fails. With
        // max and min both 0 the result is NaN, which converts to 0.
        val percent = (abs(mMaxProximitySensorValue - mMinProximitySensorValue) / mMaxProximitySensorValue * 100).toInt()
        // Results below LIMIT_PERCENT fail. The issue type depends on whether any reading arrived
        // at all.
        if (percent < LIMIT_PERCENT) {
            if (!mSensorEventCaught) {
                Log.e(getCLASS_NAME(), "endTest()", "TI_NO_DATA_FROM_COMPONENT, no sensor event was caught")
                addIssue(DiagnosticsConstants.TestIssue.TI_NO_DATA_FROM_COMPONENT, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            } else {
                addIssue(DiagnosticsConstants.TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, DiagnosticsConstants.TestIssueSeverity.MAJOR)
            }
            getMActivity()?.updateInstruction(getContext().getString(R.string.test_case_retry_message))
            getMActivity()?.updateAction(getContext().getString(R.string.action_retry_or_fail))
            getMActivity()?.updateProgressBarVisibility(View.INVISIBLE)
            // Switches the activity to the retry/fail state and registers this test for the result
            // buttons, which call back into onRetryButtonClicked and onFailButtonClicked.
            getMActivity()?.listenToResultButtons(this, true, true, false)
            // The test is finished as a failure here even though the user can still press retry,
            // which runs the measurement again.
            testCaseFinished(TestCaseResult.TCR_FAILURE,
                getContext().getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, "")
            return
        }
        // Only a passing result attaches the recorded events from this path. A failure attaches
        // them only if the user presses the fail button.
        val resultData = TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, getSensorJSON())
        addData(resultData)
        testCaseFinished(TestCaseResult.TCR_PASSED,
            getContext().getString(R.string.test_case_result_general_TCR_PASSED, getTEST_NAME()),
            DiagnosticsConstants.TestResultSource.SERVICE,
            DiagnosticsConstants.ErrorCode.EDGS_OK, "")
    }

    override fun onRetryButtonClicked() {
        Log.d(getCLASS_NAME(), "onRetryButtonClicked()", "User clicked on the retry button")
        // Restores the activity and the sensor instructions, then measures again. runTestCase
        // resets state first.
        resetTestCaseActivity()
        getMActivity()?.updateAction(getContext().getString(R.string.tc_sensors_instructions))
        runTestCase()
    }

    override fun onFailButtonClicked() {
        Log.e(getCLASS_NAME(), "onFailButtonClicked()", "TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, User clicked on the fail button")
        // The recorded readings are attached even on failure. The no-change issue is added only
        // when at least one reading arrived.
        val resultData = TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, getSensorJSON())
        addData(resultData)
        if (mSensorEventCaught) {
            addIssue(DiagnosticsConstants.TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, DiagnosticsConstants.TestIssueSeverity.MAJOR)
        }
        testCaseFinished(TestCaseResult.TCR_FAILURE,
            getContext().getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
            DiagnosticsConstants.TestResultSource.SERVICE,
            DiagnosticsConstants.ErrorCode.EDGS_OK, "")
    }

    /**
     * Creates a JSONObject out of sensor event data and add it to sensor events JSON array.
     * @param timestamp Timestamp of sensor event
     * @param proximityData Sensor event data
     */
    private fun addSensorEvent(timestamp: Double, proximityData: Double) {
        // Readings that arrive after endTest cleared the flag are dropped.
        if (mRecordSensorEvents) {
            val event = JSONObject()
            try {
                event.put("elapsed_time", timestamp)
                event.put("value", proximityData)
                // Uses the same companion lock as getSensorJSON, so the array is never read while
                // a new event is being appended.
                synchronized(mSensorEventsLock) {
                    mSensorEvents.put(event)
                }
            } catch (e: JSONException) {
                Log.e(getCLASS_NAME(), "addSensorEvent()", "JSONException: $e")
                e.printStackTrace()
            }
        }
    }

    /** Returns gathered sensor data as JSONObject */
    private fun getSensorJSON(): JSONObject {
        synchronized(mSensorEventsLock) {
            val json = JSONObject()
            try {
                // Round-tripping the array through its string form gives the result its own copy,
                // separate from the array the listener keeps appending to.
                json.put("proximity_sensor_values", JSONArray(mSensorEvents.toString()))
            } catch (e: JSONException) {
                Log.e(getCLASS_NAME(), "getSensorJSON()", "JSONException: $e")
                e.printStackTrace()
            }
            return json
        }
    }

    override fun onPassButtonClicked() {
        // no such button
    }

    /**
     * Wake lock for proximity screen off.
     * PROXIMITY_SCREEN_OFF_WAKE_LOCK works only on supported devices.
     */
    private inner class ProximityWakeLock {
        /**
         * Built when runTestCase creates the wrapper. The wake lock object exists even on devices
         * where its level is unsupported.
         */
        private var mPowerManager = getContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        private var mWakeLock = mPowerManager.newWakeLock(
            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
            "lock:proximity_screen_off"
        )

        fun acquire() {
            // On devices without support nothing is acquired. release then does nothing, because
            // isHeld stays false.
            if (mPowerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                if (mWakeLock.isHeld) {
                    mWakeLock.release()
                }
                // The 60000 ms timeout makes the lock expire on its own even if release never
                // runs. Normally it is released after the 5000 ms window.
                mWakeLock.acquire(60000)
            }
        }

        fun release() {
            if (mWakeLock.isHeld) {
                mWakeLock.release()
            }
        }
    }

    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    companion object {

        /**
         * Minimum spread, in percent of the maximum reading, that endTest needs to pass.
         */
        private const val LIMIT_PERCENT = 50
        private const val SENSOR_READING_INTERVAL = 0.1f

        /**
         * Lock object for the thread safety when Updating the SensorEvents
         */
        private val mSensorEventsLock = Any()

        /** Singleton instance  */
        private var instance: ProximitySensorTest? = null

        /** The instance that should be used anywhere */
        open fun getInstance(): ProximitySensorTest? {
            return instance
        }

        /** Use this method when a instance is needed to be created somewhere in the source. */
        open fun setInstance(test: ProximitySensorTest?) {
            instance = test
        }

        /** Use this method if there must be a possibility for a null instance. */
        open fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // A new test is created only when none exists. While one exists, the context and
            // configuration passed here are ignored.
            if (getInstance() == null) {
                setInstance(ProximitySensorTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        /** Returns the name of this test case */
        open fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_proximity_sensor_name)
        }

        /** Returns the description of this test case */
        open fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_proximity_sensor_description)
        }

        /**
         * Returns the execution type [TestType] of this test case. Should be a static method!
         * @return The default type [DiagnosticsConstants.TestType.TT_INTERACTIVE] as fallback.
         */
        open fun getTestCaseExecutionType(): TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /** Returns true, if test can be run on device */
        open fun isTestSupported(context: Context): Boolean {
            val isSupported: Boolean
            // The safe cast yields null rather than throwing if no SensorManager is returned,
            // which then leads to the feature check below.
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            val mProximitySensor = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            var isHardwareSupported  = false
            // If there is no default sensor object, support falls back to the package manager's
            // proximity feature flag.
            if (mProximitySensor == null) {
                isHardwareSupported = context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)
            } else {
                isHardwareSupported = true
            }
            isSupported = isHardwareSupported
            return isSupported
        }

        /** Returns a list of all needed permissions for the test case */
        open fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    init {
        // Every construction replaces the shared instance, including objects built outside
        // getInstance.
        instance = this
        setCLASS_NAME("ProximitySensorTest")
        setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_PROXIMITY_SENSOR)
        setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_INTERACTIVE)
        // The name and description come from string resources, so they follow the context's
        // locale.
        setTEST_NAME(getTestCaseName(getContext()))
        setTEST_DESCRIPTION(getTestCaseDescription(getContext()))
        initCastStatus()
        setAction(getContext().getString(R.string.tc_sensors_instructions))
        setInstructions(getContext().getString(R.string.tc_instructions_phone_needs_to_be_folded))
        setHelpViewInstructions(getContext().getString(R.string.tc_proximity_sensor_help_instructions))
        setAdditionalInfo(getContext().getString(R.string.tc_proximity_sensor_help_additional_information))
        setTips(getContext().getString(R.string.tc_proximity_sensor_help_tips))
    }
}
