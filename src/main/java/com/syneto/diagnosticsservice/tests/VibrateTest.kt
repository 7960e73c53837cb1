/*
 * Runs an interactive vibration check that plays a random number of short vibrator pulses and
 * counts them with the accelerometer, or else leaves the verdict to the user. run() checks the
 * vibrator and sensor service and opens the test activity, and onActivityStarted() then picks
 * automatic or manual mode. In automatic mode, where a gyroscope exists, it first waits for the
 * device to lie still. startVibration() then opens accelerometer processing,
 * calibrateAccelerometer() raises per-axis thresholds until readings settle, and only then does
 * vibrate() play the pattern while the sensor listener counts bursts. checkVibrationResult() ends
 * the run, either from the listener or after a timed delay, by passing on its own or showing a
 * fallback choice. The result buttons and onActivityFinished() stop the motor and the sensor
 * callbacks.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.View
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.common.BaseTest.ExecutionType
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.VibrateTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase.TC_VIBRATE
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_FAILURE
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_PASSED
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType.TT_INTERACTIVE
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VibrateTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener,
    VibrateTestActivity.VibrateTestListener {

    private var mVibrator: Vibrator? = null // used to start and stop device vibrations
    private var mSensorManager: SensorManager? =
        null // used to listen to device motion for checking if device is vibrating
    var vibratePattern: LongArray? =
        null // specifies the pattern to silence, vibrate, silence, etc.
    private var mAccelerometerAvailable = false // true, if the accelerometer is available
    private var mGyroscopeAvailable = false // true, if the gyroscope is available
    private var mRecordSensorEvents = true // enable/disable recording sensor events
    /**
     * Previous accelerometer reading; while all three are 0.0 the listener treats the next event
     * as the first and only stores it.
     */
    private var mLastX = 0.0
    private var mLastY = 0.0
    private var mLastZ = 0.0
    /**
     * Consecutive below-threshold events since the current burst opened; five of them, after
     * enough time, close the burst.
     */
    private var mZeroCounter = 0
    /**
     * Number of pulses in the pattern, chosen in automaticTestRun(); also the denominator of the
     * progress percentage.
     */
    private var mCycleCount = 0
    /**
     * Bursts detected by the listener, compared against mCycleCount in checkVibrationResult().
     */
    private var mVibrateCounter = 0
    /**
     * Nanosecond timestamp of the first processed accelerometer event, the zero point for the
     * elapsed seconds stored with each sample.
     */
    private var mMeasureStartTime = 0L
    /**
     * Elapsed seconds of the last recorded sample, used to space samples by
     * SENSOR_READING_INTERVAL.
     */
    private var mPreviousSensorEventTimestamp = 0.0
    /**
     * Gyroscope timestamp from which the current still period is measured; 0 means not yet set.
     */
    private var mStabilityTimestamp = 0L
    /**
     * Result JSON built by checkVibrationResult(); also attached to the issue when the user
     * presses fail.
     */
    private var testData: TestCaseData? = null
    private val mCalibrationValues =
        JSONObject() // accelerometer calibration values after vibration test
    private var mSensorEvents = JSONArray() // device motions during vibration test
    /**
     * Only index 0 of this array and the next is used: the current burst's duration and start
     * time, in nanoseconds.
     */
    private val mTimestamps = LongArray(3)
    private val mMeasureStartTimes = LongArray(3)
    /**
     * Per-axis flag that calibrateAccelerometer() sets once the threshold has gone two seconds
     * without a raise; the vibration starts only when all three are true.
     */
    private val mAccelerometerCalibrated = BooleanArray(3)
    /**
     * Per-axis timestamp of the last threshold raise, which starts the two-second settling window.
     */
    private val mLastLimitIncrease = LongArray(3)
    /**
     * Per-axis limit on the change between consecutive accelerometer readings; it starts at 0 and
     * grows in 0.02 steps during calibration.
     */
    private val TRIGGER_LIMIT = FloatArray(3)
    /**
     * Automatic by default; parseOptions(), a missing sensor service or manualTestClicked() switch
     * it to manual.
     */
    private var mExecutionType = ExecutionType.AUTOMATIC
    /**
     * Passed to Vibrator.vibrate as the repeat index; -1 plays the pattern once.
     */
    val repeat = -1

    /**
     * Set by startVibration(); before that, when a gyroscope is present, accelerometer events are
     * ignored and only the stillness check runs.
     */
    var vibrationStarted = false

    /**
     * One listener serves both the accelerometer and the gyroscope registrations and branches on
     * event.sensor.type.
     */
    private val mSensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // read out the gyroscope measurement for calibration
            if (mGyroscopeAvailable && !vibrationStarted && event.sensor.type == Sensor.TYPE_GYROSCOPE) {
                updateRotationValues(event.values, event.timestamp)
            }

            // read out the current accelerometer measurements if vibrations were started or if the
            // gyroscope is not available
            if (mGyroscopeAvailable && !vibrationStarted || event.sensor.type != Sensor.TYPE_ACCELEROMETER)
                return

            val x = event.values[0].toDouble()
            val y = event.values[1].toDouble()
            val z = event.values[2].toDouble()
            var timestampSeconds: Double
            // The first processed event fixes the time origin; later timestamps become seconds
            // since then, e.g. an event 1.5e9 ns later gives 1.5.
            if (mMeasureStartTime == 0L) {
                mMeasureStartTime = event.timestamp
                timestampSeconds = 0.0
            } else {
                timestampSeconds = (event.timestamp - mMeasureStartTime) * Math.pow(10.0, -9.0)
            }

            // check if last values are set
            if (mLastX + mLastY + mLastZ != 0.0) {
                val diffX = x - mLastX
                val diffY = y - mLastY
                val diffZ = z - mLastZ

                // start vibration only if accelerometer values are calibrated by threshold limits
                if (mAccelerometerAvailable && (!mAccelerometerCalibrated[0] || !mAccelerometerCalibrated[1] || !mAccelerometerCalibrated[2])) {
                    // Each axis is calibrated from its change since the previous reading, not from
                    // the raw value.
                    calibrateAccelerometer(0, diffX, event.timestamp)
                    calibrateAccelerometer(1, diffY, event.timestamp)
                    calibrateAccelerometer(2, diffZ, event.timestamp)

                    // Checked right after the three calls, so the event that completes calibration
                    // also starts the vibration; later events take the else branch.
                    if (!mAccelerometerAvailable || (mAccelerometerCalibrated[0] && mAccelerometerCalibrated[1] && mAccelerometerCalibrated[2])) {

                        // The activity is told the test has begun only while it is still open.
                        if (mActivity != null && !mActivity!!.isFinishing) {
                            (mActivity as VibrateTestActivity).hideManualButton()
                            (mActivity as VibrateTestActivity).vibrateTestStarted()
                        }

                        startVibrationWhenFocused()
                    }
                } else {
                    // Copies that keep only the axes whose change exceeds the calibrated limit; a
                    // change exactly at the limit counts as still.
                    var x2 = diffX
                    var y2 = diffY
                    var z2 = diffZ

                    // ignore axes that do not exceed the trigger limit
                    if (!(Math.abs(diffX) > TRIGGER_LIMIT[0])) {
                        x2 = 0.0
                    }

                    if (!(Math.abs(diffY) > TRIGGER_LIMIT[1])) {
                        y2 = 0.0
                    }

                    if (!(Math.abs(diffZ) > TRIGGER_LIMIT[2])) {
                        z2 = 0.0
                    }

                    // check if device is vibrating
                    val sum = Math.abs(x2) + Math.abs(y2) + Math.abs(z2)
                    if (sum > 0) {
                        // The first moving event opens a burst and records its start.
                        if (mMeasureStartTimes[0] == 0L) {
                            mMeasureStartTimes[0] = event.timestamp
                        }
                        // reset the zero counter if device is still vibrating
                        mZeroCounter = 0
                    } else if (mMeasureStartTimes[0] != 0L) {
                        // Quiet events are counted only while a burst is open.
                        mZeroCounter++

                        mTimestamps[0] = event.timestamp - mMeasureStartTimes[0]
                        // A burst counts once at least 475000000 ns (0.475 s) have passed since it
                        // opened and five quiet events have followed; e.g. a burst opened at t
                        // whose fifth quiet event comes at t+0.5 s is counted.
                        if (mTimestamps[0] > 475000000 && mZeroCounter >= 5) {
                            mVibrateCounter++
                            mMeasureStartTimes[0] = 0
                            mZeroCounter = 0

                            // Percentage of cycles seen, e.g. 2 bursts of 4 cycles gives 50.
                            testCaseProgress(
                                (100 * (mVibrateCounter.toDouble() / mCycleCount.toDouble())).toInt()
                            )

                            // Called once the count reaches one less than the cycle count, so the
                            // test can pass as soon as enough bursts are seen.
                            if (mVibrateCounter >= mCycleCount - 1) {
                                checkVibrationResult()
                            }
                        } else if (mZeroCounter >= 5)
                            mZeroCounter = 0
                    }

                    // Records at most one sample per 0.2 s of elapsed time; events handled during
                    // calibration are never recorded.
                    if (mPreviousSensorEventTimestamp + SENSOR_READING_INTERVAL <= timestampSeconds) {
                        mPreviousSensorEventTimestamp = timestampSeconds
                        addSensorEvent(timestampSeconds, sum, x, y, z)
                    }
                }
            }

            // Stored after every processed accelerometer event, calibration ones included, so the
            // next difference is taken against this reading.
            mLastX = x
            mLastY = y
            mLastZ = z
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }

    /**
     * Registers this object as the companion's instance, sets identifiers and help texts, and
     * wires the result buttons to this object with retry disabled.
     */
    init {
        instance = this
        CLASS_NAME = "VibrateTest"
        TEST_CASE_ID = TC_VIBRATE
        TEST_CASE_TYPE = TT_INTERACTIVE
        TEST_NAME = VibrateTest.getTestCaseName(context)
        TEST_DESCRIPTION = VibrateTest.getTestCaseDescription(context)
        initCastStatus()
        helpViewInstructions =
            context.getString(R.string.tc_vibrate_help_instructions)
        additionalInfo =
            context.getString(R.string.tc_vibrate_help_additional_information)
        tips = context.getString(R.string.tc_vibrate_help_tips)
        progressBarVisibility = View.INVISIBLE
        listenToResultButtons = true
        retryButtonEnabled = false
        failureButtonEnabled = true
        passedButtonEnabled = true
        resultButtonListener = this
    }

    /**
     * Checks if test is supported or not
     *
     * @return True when test case is supported, false otherwise
     */
    override fun isSupported(): Boolean {
        // Delegates to the companion check, so the same rule applies with or without an instance.
        val isSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported", "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*>? {
        return VibrateTestActivity::class.java
    }

    override fun forceRun(): Boolean {
        return true
    }

    /**
     * An UNKNOWN or absent execution type keeps the current mode.
     */
    override fun parseOptions() {
        super.parseOptions()

        if (mOptions != null) {
            val executionType = ExecutionType.fromString(mOptions!!.executionType)
            if (executionType != ExecutionType.UNKNOWN) {
                mExecutionType = executionType
            }
        }
    }

    /**
     * Returns the per-run counters, flags, thresholds and recorded samples to their start values,
     * because getInstance() reuses one object across runs.
     */
    private fun resetTestState() {
        mRecordSensorEvents = true
        mLastX = 0.0
        mLastY = 0.0
        mLastZ = 0.0
        mZeroCounter = 0
        mVibrateCounter = 0
        mMeasureStartTime = 0L
        mPreviousSensorEventTimestamp = 0.0
        mStabilityTimestamp = 0L
        vibrationStarted = false
        testData = null
        mTimestamps.fill(0L)
        mMeasureStartTimes.fill(0L)
        mAccelerometerCalibrated.fill(false)
        mLastLimitIncrease.fill(0L)
        TRIGGER_LIMIT.fill(0f)
        // The sample list is replaced under the shared lock because the result path reads it from
        // another thread.
        synchronized(mSensorEventsLock) {
            mSensorEvents = JSONArray()
        }
    }

    /**
     * Startpoint of vibrate test case
     *
     * @param context Application context
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        // Reset comes first so state from an earlier run does not carry into this one.
        resetTestState()
        testCaseStarted(-1)

        mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Without a usable vibrator the test fails at once as a service result, and the activity
        // is never opened.
        if (mVibrator == null || !mVibrator!!.hasVibrator()) {
            Log.e(
                CLASS_NAME,
                "run()",
                "TI_OPERATING_SYSTEM_API_ERROR, mVibrator = null, Could not initialize Vibrator class."
            )
            val additionalData =
                createInitializationIssueData(Vibrator::class.java, "Could not initialize Vibrator class.")
            addIssue(
                TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, additionalData
            )
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    TEST_NAME
                ),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
            return
        }
        // A missing sensor service does not fail the test; it forces manual mode, where the user
        // judges the vibration.
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (mSensorManager == null) {
            Log.e(
                CLASS_NAME,
                "run()",
                "mSensorManager = null, switch to Manuel Execution for vibration test"
            )
            mExecutionType = ExecutionType.MANUAL
        }

        // The run continues in onActivityStarted() once the activity appears.
        startActivity()
    }

    /**
     * Starts the test when the activity appears.
     */
    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)
        (mActivity as VibrateTestActivity).setListener(this)

        // The sensor service is looked up again here, so manual mode is also chosen if it is
        // missing at this point.
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        if (mSensorManager == null) {
            mExecutionType = ExecutionType.MANUAL
        }

        if (mExecutionType == ExecutionType.AUTOMATIC) {
            Log.d(CLASS_NAME, "onActivityStarted", "ExecutionType = AUTOMATIC")
            automaticTestRun()
        } else {
            Log.d(CLASS_NAME, "onActivityStarted", "ExecutionType = Manual")
            // In manual mode the help text is replaced by the enable instructions before the
            // endless pattern starts.
            mActivity?.updateHelpViewInstructions(
                context.getString(R.string.tc_vibrate_enable_instructions)
            )
            mActivity?.updateAdditionalInfo("-")
            manualTestRun()
        }
    }

    /**
     * Optional code for tidy up tasks after test case has finished its life circle.
     */
    override fun onActivityFinished() {
        // Stops the sensor callbacks and any pattern still playing, including the looping fallback
        // or manual one.
        mSensorManager?.unregisterListener(mSensorListener)
        mVibrator?.cancel()
    }

    /**
     * Callback method called when fail button is clicked by a user.
     */
    override fun onFailButtonClicked() {
        // Stops the motor before reporting; testData is whatever checkVibrationResult() last
        // built, if it has run.
        mVibrator!!.cancel()
        mActivity?.setTestCaseResult(TCR_FAILURE)
        Log.e(CLASS_NAME, "onFailButtonClicked()", "User clicked on the fail button.")
        addIssue(
            TestIssue.TI_VIBRATIONS_NOT_DETECTED,
            TestIssueSeverity.MAJOR,
            testData
        )
        // TestResultSource.USER marks the verdict as the user's rather than the service's.
        testCaseFinished(
            TCR_FAILURE,
            context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
            TestResultSource.USER,
            ErrorCode.EDGS_OK,
            ""
        )
    }

    /**
     * Callback method called when pass button clicked by a user.
     */
    override fun onPassButtonClicked() {
        Log.d(CLASS_NAME, "onPassButtonClicked()", "User clicked on the pass button.")
        mVibrator!!.cancel()
        mActivity?.setTestCaseResult(TCR_PASSED)
        testCaseFinished(
            TCR_PASSED,
            context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
            TestResultSource.USER,
            ErrorCode.EDGS_OK,
            ""
        )
    }

    override fun onPermissionGranted() {

    }

    /**
     * Callback method called when retry button clicked by a user.
     */
    override fun onRetryButtonClicked() {

    }

    override fun manualTestClicked() {
        // When switching mid-run, the sensor listener and any running pattern are stopped before
        // the looping manual pattern starts.
        mExecutionType = ExecutionType.MANUAL
        Log.d(
            CLASS_NAME,
            "manualTestClicked()",
            "unregister Listener before running test manually"
        )
        mSensorManager?.unregisterListener(mSensorListener)
        mVibrator?.cancel()
        manualTestRun()
    }

    /**
     * Count of vibration cycles is set randomly in first step.
     * Tries to get accelerometer values and start listening in case accelerometer is not
     * available vibration test can not be executed because test result detection is not possible.
     */
    @Throws(InterruptedException::class)
    private fun automaticTestRun() {
        mCycleCount = Random().nextInt(4) + 3 // 3 <-> 6
        Log.d(CLASS_NAME, "automaticTestRun()", "Vibration cycles: $mCycleCount")

        // generate the vibrate pattern based on vibrate cycles, silence is 500, vibration 200
        vibratePattern = LongArray(mCycleCount * 2)
        // For 3 cycles the array is [0, 200, 500, 200, 500, 200]: index 0 is the initial delay,
        // odd indexes vibrate for 200 ms and even ones pause for 500 ms, giving mCycleCount
        // pulses.
        vibratePattern!![0] = 0 // starts with silence
        for (i in 1 until mCycleCount * 2) {
            if (i % 2 != 0) {
                vibratePattern!![i] = 200
            } else {
                vibratePattern!![i] = 500
            }
        }

        // With an accelerometer, listening starts after a 2000 ms delay. Without one, no burst can
        // be counted, so mVibrateCounter stays 0 and checkVibrationResult() falls to the user's
        // fallback choice.
        val accelerometerSensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        if (accelerometerSensor != null) {
            mAccelerometerAvailable = true
            // The delayed start is dropped if the activity has closed by then.
            Handler(Looper.getMainLooper()).postDelayed({
                if (mActivity != null && !mActivity!!.isFinishing) {
                    startAutomaticListening()
                }
            }, 2000)
        } else {
            Log.e(
                CLASS_NAME,
                "automaticTestRun()",
                "Sensor.TYPE_ACCELEROMETER not available"
            )
            startGyroscopeListening()
        }
    }

    /**
     * Registers the accelerometer first, then the gyroscope, both at the fastest rate on the same
     * listener.
     */
    private fun startAutomaticListening() {
        val accelerometerSensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        mSensorManager!!.registerListener(mSensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST)

        startGyroscopeListening()
    }

    private fun startGyroscopeListening() {
        val gyroscopeSensor = mSensorManager!!.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        if (gyroscopeSensor != null) {
            // With a gyroscope, startVibration() waits until updateRotationValues() sees two still
            // seconds.
            mGyroscopeAvailable = true
            mSensorManager!!.registerListener(mSensorListener, gyroscopeSensor, SensorManager.SENSOR_DELAY_FASTEST)
        } else {
            Log.e(
                CLASS_NAME,
                "startGyroscopeListening",
                "Sensor.TYPE_GYROSCOPE not available"
            )
            // Without a gyroscope there is no stillness check, so startVibration runs straight
            // away and the accelerometer calibrates from its first readings.
            startVibration()
        }
    }

    /**
     * With an accelerometer, this only opens accelerometer processing and calibration, and the
     * motor starts later from the listener; without one, the pattern plays at once.
     */
    private fun startVibration() {
        if (mAccelerometerAvailable) {
            if (mActivity != null && !mActivity!!.isFinishing) {
                (mActivity as VibrateTestActivity).calibrationStarted()
                // Set only while the activity is open; until it is set, the gyroscope check keeps
                // calling this method on every still event.
                vibrationStarted = true
            }
        } else {
            if (mActivity != null && !mActivity!!.isFinishing) {
                (mActivity as VibrateTestActivity).hideManualButton()
                (mActivity as VibrateTestActivity).vibrateTestStarted()
                vibrationStarted = true
                vibrate()
            }
        }
    }

    private fun vibrate() {
        // Because repeat is -1, the pattern plays once.
        mVibrator!!.vibrate(vibratePattern, repeat)

        Log.d(CLASS_NAME, "vibrate()", "Kaalimato G5 has started to vibrate!")

        // Timeout in ms, 800 per cycle, e.g. 2400 ms for 3 cycles against a pattern of 1600 ms.
        val vibrationDuration = 800 * mCycleCount

        // The check runs on an IO-dispatcher coroutine, a different thread from the sensor
        // callbacks, so access to the sample list goes through mSensorEventsLock.
        CoroutineScope(Dispatchers.IO).launch {
            delay(vibrationDuration.toLong())
            checkVibrationResult()
        }
    }

    /**
     * If the number of detected vibrations differs from the vibration cycle count by at most
     * one, vibration test case is passed. Otherwise the user selects the result.
     *
     */
    private fun checkVibrationResult() {

        // This method is reached both from the listener and from the timed coroutine; when
        // getTestFinishing() is true it returns at once.
        if (getTestFinishing()) {
            return
        }

        // Recording stops before the snapshot so the stored samples end at the verdict.
        mRecordSensorEvents = false
        writeSensorCalibrationValues()
        testData = TestCaseData.constructJsonData(
            TestDataType.RESULT_JSON,
            getSensorJSON()
        )
        addData(testData!!)

        // Passes when the count is within one of mCycleCount, e.g. 2 to 4 bursts for 3 cycles.
        if (mVibrateCounter >= mCycleCount - 1 && mVibrateCounter <= mCycleCount + 1) {
            mActivity?.setTestCaseResult(TCR_PASSED)
            testCaseFinished(
                TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
        } else {
            if (mActivity != null && !mActivity!!.isFinishing) {
                (mActivity as VibrateTestActivity).showFallbackResultSelection()
            }

            // Repeat index 0 loops the pattern until it is cancelled, so the device keeps
            // vibrating while the user chooses.
            mVibrator!!.vibrate(vibratePattern, 0)
        }
    }

    /**
     * If user decided to run test manually, then UI buttons will be shown and the device
     * vibrates continuously.
     */
    @Throws(InterruptedException::class)
    private fun manualTestRun() {
        if (mActivity != null) {
            (mActivity as VibrateTestActivity).showManualTestResultSelection()
        }

        // Delays and pulses alternate, starting with a 0 ms delay; repeat index 0 loops it until a
        // button handler or onActivityFinished() cancels the vibrator.
        val pattern = longArrayOf(0, 400, 400, 400)
        mVibrator!!.vibrate(pattern, 0)
    }

    // in rare circumstances, the activity may not be focused when vibration starts
    // in this case, wait until focus is regained before starting to vibrate
    private fun startVibrationWhenFocused() {
        // If the window lacks focus, this checks again every 150 ms on the main looper until it
        // gains focus.
        if (mActivity!!.hasWindowFocus()) {
            vibrate()
        } else {
            Handler(Looper.getMainLooper()).postDelayed({ startVibrationWhenFocused() }, 150)
        }
    }

    private fun calibrateAccelerometer(index: Int, valueDiff: Double, eventTimestamp: Long) {
        // increase offset limit by 0.02 if current threshold limit is exceeded
        if (Math.abs(valueDiff) >= TRIGGER_LIMIT[index]) {
            // Because the limit starts at 0, the first difference always raises it; it climbs by
            // 0.02 for each exceeding reading, e.g. to 0.06 after three, until readings stay below
            // it.
            mAccelerometerCalibrated[index] = false
            TRIGGER_LIMIT[index] += 0.02f
            mLastLimitIncrease[index] = eventTimestamp
        } else {
            // give two seconds for sensor to stabilize threshold limit
            if (mLastLimitIncrease[index] != 0L) {
                // Nanoseconds converted to seconds; the axis counts as calibrated once two seconds
                // of below-limit readings have passed since the last raise.
                val timestampDiffSeconds = (eventTimestamp - mLastLimitIncrease[index]) * Math.pow(10.0, -9.0)
                if (timestampDiffSeconds >= 2) {
                    mAccelerometerCalibrated[index] = true
                }
            }
        }
    }

    private fun updateRotationValues(rotationVector: FloatArray, timestamp: Long) {
        val stabilityLimit = 0.1
        // Any component above 0.1 restarts the still period, and the first reading only sets its
        // start.
        if (mStabilityTimestamp == 0L || rotationVector[0] > stabilityLimit || rotationVector[1] > stabilityLimit || rotationVector[2] > stabilityLimit) {
            mStabilityTimestamp = timestamp
            return
        }

        // give two seconds for sensor to remain stable
        val timestampDiffSeconds = (timestamp - mStabilityTimestamp) * Math.pow(10.0, -9.0)
        // After two still seconds, each further gyroscope event calls startVibration() until
        // vibrationStarted becomes true.
        if (timestampDiffSeconds >= 2) {
            startVibration()
        }
    }

    private fun addSensorEvent(timestampSeconds: Double, sum: Double, x: Double, y: Double, z: Double) {

        // After the verdict, when mRecordSensorEvents is false, samples are dropped.
        if (!mRecordSensorEvents) {
            return
        }

        // One sample holds the elapsed seconds, the summed above-limit change and the raw axis
        // readings.
        val sensorEvent = JSONObject()
        try {
            sensorEvent.put("elapsed_time", timestampSeconds)
            sensorEvent.put("sum", sum)
            sensorEvent.put("x", x)
            sensorEvent.put("y", y)
            sensorEvent.put("z", z)

            synchronized(mSensorEventsLock) {
                mSensorEvents.put(sensorEvent)
            }
        } catch (e: JSONException) {
            Log.e(CLASS_NAME, "addSensorEvent()", "JSONException: $e")
            e.printStackTrace()
        }

    }

    /**
     * Stores the final per-axis limits so the result shows the thresholds the counting used.
     */
    private fun writeSensorCalibrationValues() {
        synchronized(mSensorEventsLock) {
            try {
                mCalibrationValues.put("x_calibration_limit", TRIGGER_LIMIT[0].toDouble())
                mCalibrationValues.put("y_calibration_limit", TRIGGER_LIMIT[1].toDouble())
                mCalibrationValues.put("z_calibration_limit", TRIGGER_LIMIT[2].toDouble())
            } catch (e: JSONException) {
                Log.e(CLASS_NAME, "writeSensorCalibrationValues()", "JSONException: $e")
                e.printStackTrace()
            }
        }
    }

    private fun getSensorJSON(): JSONObject {
        val sensorDataJson = JSONObject()
        synchronized(mSensorEventsLock) {
            try {
                // Both collections are rebuilt from their text under the lock, so the returned
                // object does not share the live ones.
                sensorDataJson.put("vibrate_sensor_values", JSONArray(mSensorEvents.toString()))
                sensorDataJson.put(
                    "vibrate_calibration_values",
                    JSONObject(mCalibrationValues.toString())
                )
            } catch (e: JSONException) {
                Log.e(CLASS_NAME, "getSensorJSON()", "JSONException: $e")
                e.printStackTrace()
            }
        }
        return sensorDataJson
    }

    companion object {
        /**
         * Set by every constructor call in init, not only by getInstance().
         */
        var instance: VibrateTest? = null
        /**
         * Seconds between recorded samples.
         */
        private const val SENSOR_READING_INTERVAL = 0.2f
        /**
         * Held in the companion, so all instances share it.
         */
        private val mSensorEventsLock = Any()

        /**
         * Get instance of VibrateTest.
         *
         * @param context The application context
         * @param sessionConfiguration Session configuration
         * @return testCase
         */
        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // An existing instance is returned as it is, whatever arguments later calls pass.
            if (instance == null) {
                instance = VibrateTest(context, sessionConfiguration)
            }
            return instance!!
        }

        /**
         * Gets the name of the test case.
         *
         * @param context The application context
         * @return The name of the test case
         */
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_vibrate_name)
        }

        /**
         * Gets a description of the test case.
         *
         * @param context The application context
         * @return The test case's description
         */
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_vibrate_description)
        }

        /**
         * Gets the test case execution type
         *
         * @return TestCase execution type
         */
        fun getTestCaseExecutionType(): TestType {
            return TT_INTERACTIVE
        }

        /**
         * Checks if the device has hardware vibrator motor.
         *
         * @return True if device has vibrator, false otherwise.
         */
        fun isTestSupported(context: Context): Boolean {
            // as? gives null when the service is not a Vibrator, so this reports false instead of
            // throwing.
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            return vibrator != null && vibrator.hasVibrator()
        }

        fun getNeededPermissions(): Array<String> {
            // The test requests no runtime permissions.
            return emptyArray()
        }
    }
}
