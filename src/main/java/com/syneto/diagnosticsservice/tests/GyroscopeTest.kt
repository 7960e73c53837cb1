package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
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
import kotlin.math.cos
import kotlin.math.sin

/**
 * Tests the working of the gyroscope sensor. It uses gyroscope sensor events to track the orientation change on all three axes.
 */
class GyroscopeTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {

    /**
     * True if gyroscope SensorEvent callback is called.
     */
    private var mSensorEventCaught = false

    /**
     * Sensor manager
     */
    private var mSensorManager: SensorManager? = null

    /**
     * Default gyroscope sensor object
     */
    private var mGyroscope: Sensor? = null

    /**
     * List of Sensor Events
     */
    private var mSensorEvents = JSONArray()

    /**
     * Current rotation matrix of the device
     */
    private var mGyroDataMatrix = FloatArray(9)

    /**
     * Current orientation of the device
     */
    private var mGyroOrientation = FloatArray(3)

    /**
     * True while sensor events are recorded; cleared when the test ends.
     */
    private var mRecordSensorEvents = true

    /**
     * To avoid getting too many SensorEvents during the test, the minimum time interval between the processing of two SensorEvents is 0.1 S.
     */
    private var mPreviousSensorEventTimestamp = 0.0

    /**
     * Relative value of the start time of the test
     */
    private var mMeasureStartTime = 0.0

    /**
     * Timestamp of the previous gyroscope sensor event.
     */
    private var mTimestamp = 0.0

    /**
     * Minimum X-axis rotation during testing
     */
    private var mMinX = 0f

    /**
     * Minimum Y-axis rotation during testing
     */
    private var mMinY = 0f

    /**
     * Minimum Z-axis rotation during testing
     */
    private var mMinZ = 0f

    /**
     * Maximum X-axis rotation during testing
     */
    private var mMaxX = 0f

    /**
     * Maximum Y-axis rotation during testing
     */
    private var mMaxY = 0f

    /**
     * Maximum Z-axis rotation during testing
     */
    private var mMaxZ = 0f

    /**
     * True if the gyroscope was initialized successfully.
     */
    private var testInitialized = false

    init {
        instance = this
        CLASS_NAME = "GyroscopeTest"
        TEST_CASE_ID = TestCase.TC_GYROSCOPE
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = context.getString(R.string.tc_gyroscope_name)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
        action = context.getString(R.string.tc_sensors_instructions)
        helpViewInstructions = context.getString(R.string.tc_gyroscope_help_instructions)
        additionalInfo = context.getString(R.string.tc_gyroscope_help_additional_information)
        tips = context.getString(R.string.tc_gyroscope_help_tips)
    }

    override fun onPermissionGranted() {}

    override fun isSupported(): Boolean {
        val isSupported =
            isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*>? {
        return TestCaseActivity::class.java
    }

    override fun run(context: Context) {
        setTestInAGroup(true)
        testCaseStarted(-1)
        testInitialized = initializeGyroscope()
        if (testInitialized) {
            runTestCase()
        }
    }

    override fun setUserReady(isReady: Boolean) {
        super.setUserReady(isReady)
        if (isReady) {
            // Repeats the start sequence of run() once the user is ready, except for marking the
            // test as part of a group.
            testCaseStarted(-1)
            testInitialized = initializeGyroscope()
            if (testInitialized) {
                runTestCase()
            }
        }
    }

    /**
     * Initialize gyroscope sensor
     *
     * @return true/false gyroscope sensor is initialized successfully or not
     */
    private fun initializeGyroscope(): Boolean {
        // A null manager or sensor ends the test at once with a failure result, and the callers
        // then do not register a listener.
        mSensorManager = ContextCompat.getSystemService(
            context,
            SensorManager::class.java
        )
        if (mSensorManager == null) {
            val errorMessage =
                "TI_OPERATING_SYSTEM_API_ERROR, mSensorManager = null, Could not initialize SensorManager class."
            Log.e(
                CLASS_NAME, "initializeGyroscope()",
                errorMessage
            )
            val params =
                createInitializationIssueData(
                    SensorManager::class.java,
                    "Could not initialize SensorManager class."
                )
            addIssue(
                TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                TestIssueSeverity.MAJOR,
                params
            )
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
            return false
        }
        mGyroscope = mSensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        // A null gyroscope is recorded as CRITICAL, while a null SensorManager is recorded as
        // MAJOR.
        if (mGyroscope == null) {
            val errorMessage =
                "TI_SENSOR_NOT_DETECTED, mGyroscope = null, Could not initialize SensorManager class."
            Log.e(
                CLASS_NAME, "initializeGyroscope()",
                errorMessage
            )
            val params = createInitializationIssueData(
                Sensor::class.java,
                "Could not initialize Sensor.TYPE_GYROSCOPE class."
            )
            addIssue(
                TestIssue.TI_SENSOR_NOT_DETECTED,
                TestIssueSeverity.CRITICAL,
                params
            )
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
            return false
        }
        return true
    }

    /**
     * A method to reset all class variables.
     */
    private fun reset() {
        Log.d(CLASS_NAME, "reset()")
        mSensorEventCaught = false
        mRecordSensorEvents = true
        mGyroOrientation = FloatArray(3)
        // Row-major 3x3 identity, the starting orientation for the integration.
        mGyroDataMatrix[0] = 1.0f
        mGyroDataMatrix[1] = 0.0f
        mGyroDataMatrix[2] = 0.0f
        mGyroDataMatrix[3] = 0.0f
        mGyroDataMatrix[4] = 1.0f
        mGyroDataMatrix[5] = 0.0f
        mGyroDataMatrix[6] = 0.0f
        mGyroDataMatrix[7] = 0.0f
        mGyroDataMatrix[8] = 1.0f
        mMinX = Float.MAX_VALUE
        mMinY = Float.MAX_VALUE
        mMinZ = Float.MAX_VALUE
        mMaxX = -Float.MAX_VALUE
        mMaxY = -Float.MAX_VALUE
        mMaxZ = -Float.MAX_VALUE
        mPreviousSensorEventTimestamp = 0.0
        mMeasureStartTime = 0.0
        mTimestamp = 0.0
        clearIssues()
        mSensorEvents = JSONArray()
    }

    /**
     * Register the gyroscope sensor listener.
     */
    private fun runTestCase() {
        // Must run before the listener is registered, because the first event relies on
        // mMeasureStartTime and mTimestamp being zero and on the identity matrix being in place.
        reset()
        Log.d(
            CLASS_NAME, "runTestCase()",
            "Registering listener"
        )
        mSensorManager?.registerListener(
            mSensorListener,
            mGyroscope,
            SensorManager.SENSOR_DELAY_FASTEST
        )
        // The runtime is fixed at 5000 ms on the main looper. Each runTestCase call posts its own
        // endTest, and nothing removes an earlier pending one.
        Handler(Looper.getMainLooper()).postDelayed({ endTest() }, 5000)
    }

    /**
     * Stop the test after 5 seconds and show test results.
     */
    private fun endTest() {
        Log.d(
            CLASS_NAME, "endTest()",
            "Test ended after 5 seconds"
        )
        // Cleared before the listener is unregistered, so events still queued are not added to
        // mSensorEvents.
        mRecordSensorEvents = false
        Log.d(
            CLASS_NAME, "endTest()",
            "Unregister listener"
        )
        mSensorManager?.unregisterListener(mSensorListener)
        // The span of each axis is expressed as a fraction of pi. Example: a pitch range from -0.4
        // to 0.3 rad gives 0.7 / pi ≈ 0.223, which passes the common limit of 0.2. If no event
        // was processed, the span is |-MAX - MAX|, which overflows to infinity, so such a run is
        // failed by comparing the untouched max and min directly.
        val changeX = Math.abs(mMaxX - mMinX) / Math.PI
        val changeY = Math.abs(mMaxY - mMinY) / Math.PI
        val changeZ = Math.abs(mMaxZ - mMinZ) / Math.PI
        Log.i(
            CLASS_NAME, "endTest()",
            "X-axis change: $changeX"
        )
        Log.i(
            CLASS_NAME, "endTest()",
            "Y-axis change: $changeY"
        )
        Log.i(
            CLASS_NAME, "endTest()",
            "Z-axis change: $changeZ"
        )
        // All three axes must each exceed the limit to pass. A single axis below the limit fails
        // the run.
        if (mMaxX < mMinX || changeX < orientationChangeLimitForDevice || changeY < orientationChangeLimitForDevice || changeZ < orientationChangeLimitForDevice) {
            // With no events the issue is "no data"; otherwise it is "no significant change".
            // Either way the user is offered retry or fail.
            if (!mSensorEventCaught) {
                Log.e(
                    CLASS_NAME, "endTest()",
                    "TI_NO_DATA_FROM_COMPONENT, mSensorEventCaught = false"
                )
                addIssue(
                    TestIssue.TI_NO_DATA_FROM_COMPONENT,
                    TestIssueSeverity.MAJOR
                )
            } else {
                addIssue(
                    TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES,
                    TestIssueSeverity.MAJOR
                )
            }
            mActivity?.updateInstruction(context.getString(R.string.test_case_retry_message))
            mActivity?.updateAction(context.getString(R.string.action_retry_or_fail))
            mActivity?.updateProgressBarVisibility(View.INVISIBLE)
            mActivity?.listenToResultButtons(this, true, true, false)
            Log.e(
                CLASS_NAME, "endTest()",
                "No significant changes in sensor reading, Test Failed."
            )
            testCaseFinished(
                TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
        } else {
            addData(
                TestCaseData.constructJsonData(
                    TestDataType.RESULT_JSON,
                    getSensorJSON()
                )
            )
            Log.d(
                CLASS_NAME, "endTest()",
                "Test passed successfully"
            )
            testCaseFinished(
                TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                TestResultSource.SERVICE,
                ErrorCode.EDGS_OK,
                ""
            )
        }
    }

    override fun onRetryButtonClicked() {
        Log.d(
            CLASS_NAME, "onRetryButtonClicked()",
            "User clicked on the retry button."
        )
        // A retry re-runs runTestCase, which calls reset() and so clears all earlier samples and
        // issues.
        resetTestCaseActivity()
        mActivity?.updateAction(context.getString(R.string.tc_sensors_instructions))
        runTestCase()
    }

    override fun onFailButtonClicked() {
        Log.d(
            CLASS_NAME, "onFailButtonClicked()",
            "TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES, User clicked on the fail button."
        )
        // Sensor data is attached even on a manual fail. The "no significant change" issue is
        // added only if events were received.
        addData(
            TestCaseData.constructJsonData(
                TestDataType.RESULT_JSON,
                getSensorJSON()
            )
        )
        if (mSensorEventCaught) {
            addIssue(
                TestIssue.TI_NO_SIGNIFICANT_CHANGE_IN_SENSOR_VALUES,
                TestIssueSeverity.MAJOR
            )
        }
        testCaseFinished(
            TestCaseResult.TCR_FAILURE,
            context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
            TestResultSource.SERVICE,
            ErrorCode.EDGS_OK,
            ""
        )
    }

    override fun onPassButtonClicked() {}

    /**
     * Listener handling the sensor events.
     */
    private val mSensorListener: SensorEventListener = object : SensorEventListener {

        /**
         * When there is a change in the sensor values, this method will be called, and the minimum and maximum axis values will be updated.
         *
         */
        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null && event.sensor != null && event.sensor.type == Sensor.TYPE_GYROSCOPE) {
                mSensorEventCaught = true
                val currentTimestamp: Double
                // The first accepted event sets the time origin, so currentTimestamp is seconds
                // since that event; a raw event timestamp of exactly zero would make the next
                // event restart the origin.
                if (mMeasureStartTime == 0.0) {
                    mMeasureStartTime = event.timestamp.toDouble()
                    currentTimestamp = 0.0
                } else {
                    // Nanoseconds to seconds: an event 250,000,000 ns after the origin gives
                    // currentTimestamp 0.25.
                    currentTimestamp = Math.pow(10.0, -9.0) * (event.timestamp - mMeasureStartTime)
                }
                // Events closer than SENSOR_READING_INTERVAL (0.1 s) to the last processed one are
                // dropped. With SENSOR_DELAY_FASTEST this keeps about ten samples per second in
                // mSensorEvents and the min/max tracking.
                if (mPreviousSensorEventTimestamp + SENSOR_READING_INTERVAL <= currentTimestamp) {
                    mPreviousSensorEventTimestamp = currentTimestamp

                    // Axis of the rotation sample, not normalized yet.
                    var axisX: Double
                    var axisY: Double
                    var axisZ: Double

                    // Calculate the angular speed of the sample
                    val omegaMagnitude: Double

                    val deltaRotationMatrix = FloatArray(4)
                    // On the first processed event there is no previous timestamp, so
                    // deltaRotationMatrix stays all zeros. getRotationMatrixFromVector then gives
                    // a zero matrix, not the identity, and multiplying by it zeroes
                    // mGyroDataMatrix.
                    if (mTimestamp != 0.0) {
                        // dT spans only the processed events, because skipped events do not update
                        // mTimestamp. The rates of this one sample are treated as constant over
                        // the whole gap, which is about 0.1 s or more.
                        val dT = NS2S * (event.timestamp - mTimestamp)
                        axisX = event.values[0].toDouble()
                        axisY = event.values[1].toDouble()
                        axisZ = event.values[2].toDouble()
                        omegaMagnitude =
                            Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ)

                        // Normalize the rotation vector if it's big enough to get the axis
                        // (that is, EPSILON should represent your maximum allowable margin of error)

                        // The rotation-vector sensor value is a unit quaternion:
                        // u = [cos(θ/2), x * sin(θ/2), y * sin(θ/2), z * sin(θ/2)],
                        // where θ is the rotation angle.
                        if (omegaMagnitude > EPSILON) {
                            axisX /= omegaMagnitude
                            axisY /= omegaMagnitude
                            axisZ /= omegaMagnitude
                        }
                        // Example: 1.0 rad/s held over dT = 0.1 s gives theta = 0.1 rad, so
                        // thetaOverTwo = 0.05.
                        val thetaOverTwo = omegaMagnitude * dT / 2.0f
                        val sinThetaOverTwo = sin(thetaOverTwo)
                        val cosThetaOverTwo = cos(thetaOverTwo)
                        // The order is x, y, z, w, with the scalar part last.
                        // getRotationMatrixFromVector reads index 3 as w when the array has four
                        // elements.
                        deltaRotationMatrix[0] = (sinThetaOverTwo * axisX).toFloat()
                        deltaRotationMatrix[1] = (sinThetaOverTwo * axisY).toFloat()
                        deltaRotationMatrix[2] = (sinThetaOverTwo * axisZ).toFloat()
                        deltaRotationMatrix[3] = cosThetaOverTwo.toFloat()
                    }
                    // Updated even on the first processed event, so the next accepted event has a
                    // dT to work with.
                    mTimestamp = event.timestamp.toDouble()
                    val deltaRotationMatrix2 = FloatArray(9)
                    SensorManager.getRotationMatrixFromVector(
                        deltaRotationMatrix2,
                        deltaRotationMatrix
                    )
                    // The delta is applied on the right of the accumulated matrix, so the order of
                    // the operands matters. matrixMultiplication returns a new array, so
                    // mGyroDataMatrix is replaced rather than changed in place.
                    mGyroDataMatrix = matrixMultiplication(mGyroDataMatrix, deltaRotationMatrix2)
                    // getOrientation returns azimuth, pitch and roll in indices 0, 1 and 2. They
                    // are recorded here as Z, X and Y respectively, and the same mapping drives
                    // the min/max tracking below.
                    SensorManager.getOrientation(mGyroDataMatrix, mGyroOrientation)
                    addSensorEvent(
                        currentTimestamp,
                        mGyroOrientation[1].toDouble(),
                        mGyroOrientation[2].toDouble(),
                        mGyroOrientation[0].toDouble()
                    )
                    Log.i(
                        CLASS_NAME, "onSensorChanged()",
                        "X-axis value: " + mGyroOrientation[1]
                    )
                    Log.i(
                        CLASS_NAME, "onSensorChanged()",
                        "Y-axis value: " + mGyroOrientation[2]
                    )
                    Log.i(
                        CLASS_NAME, "onSensorChanged()",
                        "Z-axis value: " + mGyroOrientation[0]
                    )
                    // Each axis keeps its own min and max over the run. reset() seeds them with
                    // +/-Float.MAX_VALUE, so the first processed sample sets both.
                    if (mGyroOrientation[1] > mMaxX) {
                        mMaxX = mGyroOrientation[1]
                    }
                    if (mGyroOrientation[1] < mMinX) {
                        mMinX = mGyroOrientation[1]
                    }
                    if (mGyroOrientation[2] > mMaxY) {
                        mMaxY = mGyroOrientation[2]
                    }
                    if (mGyroOrientation[2] < mMinY) {
                        mMinY = mGyroOrientation[2]
                    }
                    if (mGyroOrientation[0] > mMaxZ) {
                        mMaxZ = mGyroOrientation[0]
                    }
                    if (mGyroOrientation[0] < mMinZ) {
                        mMinZ = mGyroOrientation[0]
                    }
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

        /**
         * Method to multiply two matrices
         *
         * @return Float array of the multiplication result
         */
        private fun matrixMultiplication(A: FloatArray, B: FloatArray): FloatArray {
            // Standard row-major 3x3 product A·B. The last row has its factors written in a
            // different order, but each term is the same.
            return floatArrayOf(
                A[0] * B[0] + A[1] * B[3] + A[2] * B[6],
                A[0] * B[1] + A[1] * B[4] + A[2] * B[7],
                A[0] * B[2] + A[1] * B[5] + A[2] * B[8],

                A[3] * B[0] + A[4] * B[3] + A[5] * B[6],
                A[3] * B[1] + A[4] * B[4] + A[5] * B[7],
                A[3] * B[2] + A[4] * B[5] + A[5] * B[8],

                B[0] * A[6] + B[3] * A[7] + B[6] * A[8],
                B[1] * A[6] + B[4] * A[7] + B[7] * A[8],
                A[6] * B[2] + A[7] * B[5] + A[8] * B[8]
            )
        }
    }

    /**
     * Add a new Sensor Event to JSONArray.
     *
     * @param time Time
     * @param X axis value
     * @param Y axis value
     * @param Z axis value
     */
    private fun addSensorEvent(time: Double, X: Double, Y: Double, Z: Double) {
        if (mRecordSensorEvents) {
            val tmp = JSONObject()
            try {
                tmp.put("elapsed_time", time)
                tmp.put("x", X)
                tmp.put("y", Y)
                tmp.put("z", Z)
                // Writes to the shared array go through the same lock that getSensorJSON uses.
                synchronized(mSensorEventsLock) { mSensorEvents.put(tmp) }
            } catch (e: JSONException) {
                Log.e(
                    CLASS_NAME, "addSensorEvent()",
                    "JSONException: $e"
                )
                e.printStackTrace()
            }
        }
    }

    /**
     * Generate JSON object that contains test results.
     *
     */
    private fun getSensorJSON(): JSONObject {
        val json = JSONObject()
        synchronized(mSensorEventsLock) {
            try {
                // The array is copied through its string form while the lock is held. The result
                // therefore does not change when sensor events are added later.
                json.put("gyroscope_sensor_values", JSONArray(mSensorEvents.toString()))
            } catch (e: JSONException) {
                Log.e(
                    CLASS_NAME, "getSensorJSON()",
                    "JSONException: $e"
                )
                e.printStackTrace()
            }
        }
        return json
    }

    private val orientationChangeLimitForDevice: Float
        get() {
            // Devices reporting this Build.DEVICE name use a much lower pass threshold, 0.005
            // instead of 0.2, and the comparison ignores case.
            if (Build.DEVICE.equals("helen", ignoreCase = true)) {
                val orientationChangeLimit = 0.005f
                Log.d(
                    CLASS_NAME, "getOrientationChangeLimitForDevice()",
                    "Orientation Change Limit: 0.005f"
                )
                return orientationChangeLimit
            }
            Log.d(
                CLASS_NAME, "getOrientationChangeLimitForDevice()",
                "Orientation Change Limit: COMMON_ORIENTATION_CHANGE_LIMIT"
            )
            return COMMON_ORIENTATION_CHANGE_LIMIT
        }

    companion object {
        var instance: GyroscopeTest? = null

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // The companion keeps one shared instance, and init also assigns it. Later calls
            // return the existing object and ignore the new context and configuration.
            if (instance == null) {
                instance = GyroscopeTest(context, sessionConfiguration)
            }
            return instance!!
        }

        /**
         * Get the name of the test case.
         *
         * @param context The context to get the string resource.
         * @return A string representing the name of the test case.
         */
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_gyroscope_name)
        }

        /**
         * Get the description of the test case.
         *
         * @param context The context to get the string resource.
         * @return A string representing the description of the test case.
         */
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_gyroscope_description)
        }

        /**
         * Get the execution type of the test case.
         *
         * @return The execution type of the test case as a [TestType].
         */
        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_INTERACTIVE
        }

        /**
         * Checks if the gyroscope sensor is supported on the device.
         *
         * @param context The context to access the sensor service.
         * @return True if the gyroscope sensor is supported, false otherwise.
         */
        fun isTestSupported(context: Context): Boolean {
            val mSensorManager =
                context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // If no default gyroscope is found, the result falls back to the declared package
            // feature. The test can therefore count as supported yet still fail later in
            // initializeGyroscope.
            if (mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
                return context.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
            }
            return true
        }

        /**
         * Get the list of permissions required for the gyroscope sensor.
         *
         * @return An empty array, as no permissions are required.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        /**
         * Epsilon value to ignore small changes of sensor value.
         */
        private const val EPSILON = 1e-9

        /**
         * Conversion value of nano to second.
         */
        private const val NS2S = 1.0f / 1000000000.0f

        /**
         * Minimum orientation change increase that is required during the test for the test to pass.
         */
        private const val COMMON_ORIENTATION_CHANGE_LIMIT = 0.2f

        /**
         * Minimum time interval between two sensor events that will be processed.
         */
        private const val SENSOR_READING_INTERVAL = 0.1f

        /**
         * Object used to synchronize the mSensorEvent JSONArray.
         */
        private val mSensorEventsLock = Any()
    }
}
