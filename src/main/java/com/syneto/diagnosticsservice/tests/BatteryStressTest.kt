/*
 * Runs an interactive battery drain test: the device is loaded while the time for a configured
 * percentage drop is measured, and the samples go to a remote grading service. After the
 * activity's warnings, a dedicated executor thread waits for preconditions, records start data,
 * turns on GPU rendering, flash and CPU load, optionally waits for one level change, then samples
 * every 500 ms until the drop is reached. A battery broadcast receiver releases or interrupts that
 * thread through two CountDownLatches and shared flags. finishTestCase builds the request, posts
 * it on an IO coroutine with retries, and onResultDataProcessingFinished records result JSON,
 * issues, the optional SVG graph and pass or fail.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.app.ActivityManager
import android.app.KeyguardManager
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.PictureDrawable
import android.location.LocationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.Looper
import android.util.Pair
import android.util.SparseIntArray

import com.caverock.androidsvg.SVG
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syneto.diagnosticsservice.CrashlyticsUtils
import com.syneto.diagnosticsservice.FileUtils
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.BatteryStressTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.ExtraInfo
import com.syneto.helpermodule.model.workflowConfig.ConfigCredentials
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.network.data.request.BatteryGradeRequest
import com.syneto.helpermodule.network.data.request.BatteryGradeTestData
import com.syneto.helpermodule.network.data.request.ModelInfoRequest
import com.syneto.helpermodule.network.data.response.BatteryGradeResponse
import com.syneto.helpermodule.network.data.response.BatteryGradeResult
import com.syneto.helpermodule.network.data.response.GradeIssue
import com.syneto.helpermodule.network.data.response.GraphData
import com.syneto.helpermodule.network.data.response.ModelInfoResponse
import com.syneto.helpermodule.network.repository.DeviceRepository
import com.syneto.helpermodule.network.repository.GraphRepository
import com.syneto.mmrservice.DeviceInformation
import com.syneto.mmrservice.PowerProfiler
import com.syneto.reportingservice.Utils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.RandomAccessFile
import java.nio.charset.StandardCharsets
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch

import kotlin.NoWhenBranchMatchedException
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Test case class for interactive battery stress test to analyze the charged capacity of the device and to find out how the device behaves during maximum load.
 */
class BatteryStressTest(cx: Context, sessionConfiguration :DiagnosticsSessionConfig? ): BaseTest(cx, sessionConfiguration) {

    // Battery measurements
    private var mInitialized: Boolean = false
    /**
     * Set to true when runStressTest starts sampling and back to false in finishTestCase or when
     * the executor is interrupted. updateBatteryData and addValuesToJSON do nothing while it is
     * false, and the receiver uses it to skip the low-battery precondition once measuring has
     * begun.
     */
    private var mTestOngoing: Boolean = false
    /**
     * True only while analyzeBattery runs. Like mTestOngoing, it keeps the receiver from
     * cancelling the test for low battery during that phase.
     */
    private var mAnalyzeOngoing: Boolean = false
    /**
     * Battery level captured when the analyze wait begins. Zero means no analyze wait is pending.
     * The receiver compares each broadcast level against it and opens mAnalyzeOngoingLatch on the
     * first difference.
     */
    private var mAnalyzeBatteryLevel: Int = 0
    /**
     * Blocks the executor in analyzeBattery until the receiver counts it down after a level
     * change. The receiver then sets it to null.
     */
    private var mAnalyzeOngoingLatch: CountDownLatch? = null
    /**
     * Created only when the start preconditions fail (level too low, or charger connected while
     * chargers are not allowed). The executor awaits it, and the receiver counts it down and nulls
     * it once the preconditions hold.
     */
    private var mDevicePluggedLatch: CountDownLatch? = null
    private var mBatteryPluggedStateReceiverRegistered: Boolean = false
    private var mBatteryStatusText: String? = null
    /**
     * Set by the receiver just before it interrupts the executor. The InterruptedException handler
     * in initializeStressTest reads it to restart the test instead of failing it, then clears it.
     */
    private var mCancelDueToPreconditions: Boolean = false
    /**
     * Level the battery must reach before the test may start, set to TEST_MIN_BATTERY_LEVEL + 1 in
     * initializeActivityInstructions. With the default of 15 this gives 16.
     */
    private var mMinimumBatteryLevel = 0
    /**
     * Last level in whole percent read by updateBatteryData. runStressTest compares it with
     * mStartBatteryLevel to decide when the drop is complete.
     */
    private var mBatteryLevel = 0
    /**
     * Running sum of levels since the last resetAverageData. Like mBatteryAvgTemp, mVoltageAvg and
     * mBatteryAvgCurrent, it accumulates one value per sample, and addValuesToJSON divides the sum
     * by mCountBatteryJson.
     */
    private var mBatteryAvgLevel = 0
    /**
     * Test start as epoch seconds truncated to Int. Zero means sampling has not started, and
     * getElapsedTime then reports 0.
     */
    private var mStartTime = 0
    /**
     * Elapsed seconds captured in finishTestCase. Written into the database JSON as
     * realized_runtime.
     */
    private var mEndTimeElapsed = 0
    private var mStartBatteryLevel = 0
    /**
     * Percentage reported by the grading service (gradePercentage). It stays 0 when no result
     * arrives, and it drives buildTestCaseResult and getBatteryPerformancePercentage.
     */
    private var mBatteryPercentage = 0.0f
    /**
     * Battery voltage in millivolts. updateBatteryData multiplies readings below 10 by 1000.
     */
    private var mVoltage = 0
    private var mBatteryAvgTemp = 0
    private var mBatteryTemp = 0
    /**
     * Charge counter in mAh, or -1 when the platform value falls outside the accepted range. Only
     * positive values are written to the JSON objects.
     */
    private var mBatteryChargeCounter = 0
    /**
     * Energy counter as returned by BatteryManager. Only positive values are written to the JSON
     * objects.
     */
    private var mBatteryEnergyCounter : Long = 0
    /**
     * Latest absolute current in mA after unit scaling in readBatteryCurrent.
     */
    private var mBatteryCurrent = 0
    private var mBatteryAvgCurrent = 0
    private var mVoltageAvg = 0
    /**
     * Min/max trackers for temperature, voltage and level. Zero is the "unset" marker, so the
     * first sample always replaces it. They are cleared by resetData and reported in
     * getDatabaseValuesJSON.
     */
    private var mBatteryTempMin = 0
    private var mBatteryTempMax = 0
    private var mBatteryVoltMin = 0
    private var mBatteryVoltMax = 0
    private var mBatteryLevelMin = 0
    private var mBatteryLevelMax = 0
    /**
     * Number of samples taken since the last JSON record. It is the divisor for every averaged
     * field in addValuesToJSON and is incremented before each sample, so it is at least 1 whenever
     * a record is written from the loop.
     */
    private var mCountBatteryJson = 0

    /**
     * Seconds each one-point level drop took. Each entry is elapsed time minus the sum of the
     * earlier entries, so the list always sums to the elapsed time at the last drop.
     */
    private val mLevelDropDurations: ArrayList<Int> = ArrayList()
    /**
     * Per-sample average CPU frequency in MHz. Samples where no frequency file could be read are
     * not added.
     */
    private val mAverageCPUSpeeds: ArrayList<Int> = ArrayList()
    /**
     * Every valid current reading in mA for the whole run, unlike mBatteryAvgCurrent, which is
     * reset every few seconds.
     */
    private val mBatteryCurrents: ArrayList<Int> = ArrayList()

    /**
     * Start snapshot filled by getStartBatteryInfo and completed in runStressTest with
     * device-database capacity and technology. It is sent in the grade request and in the result
     * JSON.
     */
    private val mStartBatteryData = JSONObject()
    /**
     * End snapshot filled by getEndBatteryData after the load has been released.
     */
    private val mEndBatteryData = JSONObject()
    private val mGraphRequestJSON = JSONObject()

    /**
     * Time series of averaged samples. resetData replaces it with a new array instead of clearing
     * it. An empty array at the end skips the network request entirely.
     */
    private var mBatteryValues = JSONArray()

    /**
     * Version number placed first in every BatteryGradeRequest.
     */
    private val VERSION_GRAPH_NUMBER = 1.1
    private val VERSION = "version"

    private var mBatteryPlugged = true
    /**
     * True until the first record has been written. That record gets an elapsed_time of 1 instead
     * of the real elapsed seconds.
     */
    private var mFirstValue = true
    private var mBatteryStatus = ""
    /**
     * Health text taken from the first battery intent read. It is not refreshed later in the run.
     */
    private var mBatteryHealth = ""
    /**
     * Technology string from the first battery intent. updateBatteryData fills it only while it is
     * an empty string, so a null result stays null.
     */
    private var mTechnology: String? = ""
    private var mGradeAccuracy = -1
    /**
     * Flash state sampled once at the start of runStressTest. getUsedComponents adds camera and
     * flash only when it is true.
     */
    private var isFlashOn = false
    private var mGradeAlgorithm = -1
    private var mGradeComment = ""
    private var mCPUTempFilesReadable = true
    /**
     * CPU worker threads started by cpuLoadOn. cpuLoadOff interrupts every non-null entry.
     */
    private var mThreads: Array<Thread?> = arrayOfNulls(0)
    /**
     * Whether cpuLoadOn runs. The "cpu_load" option sets it, and it defaults to true.
     */
    private var mHighCPULoad = true
    /**
     * Becomes false permanently for this instance the first time the current reads 0 or
     * Int.MIN_VALUE. After that, readBatteryCurrent returns early and the UI gets the list data
     * without current values.
     */
    private var mBatteryCurrentAvailable = true
    /**
     * Grade values from the server result. They are -1 when no result was received, and they are
     * reported in getBatteryValuesResult.
     */
    private var mBatteryGrade = -1
    /**
     * Last status code from the grading API. requestPerformanceGraph presets it to INTERNAL_ERROR,
     * and only a SUCCESS value lets the below-threshold issue be added.
     */
    private var mGraphApiStatusCode = -1
    /**
     * Error details text from the last API response. It becomes the grade comment when no result
     * object is available.
     */
    private var mGraphApiComment = ""
    /**
     * Thread that runs initializeStressTest and owns a Looper. interrupt() and the receiver
     * interrupt it to break out of latch awaits and sleeps.
     */
    private var mTestExecutor: Thread? = null
    /**
     * Cached power-profile current estimate in mA. -1 means it has not been computed yet. Once
     * computed, it is reused even if CPU speeds change.
     */
    private var mEstimatedCurrentFromPowerProfile = -1
    private val mEstimatedTime: Long = -1
    /**
     * Capacity in mAh. -1 means it has not been looked up, and 0 means every lookup in
     * getBatteryCapacity failed.
     */
    private var mBatteryCapacity = -1.0
    /**
     * Capacity in milliampere-seconds, derived once from mBatteryCapacity. -1 means it has not
     * been computed.
     */
    private var mBatteryCapacityMilliAmpSec: Double = -1.0

    private var mPowerProfiler: PowerProfiler? = null
    private var mBatteryManager: BatteryManager? = null
    private var batteryGradeRequest: BatteryGradeRequest? = null

    /**
     * Extra attempts allowed after the first graph request fails with a retryable error. 3 gives
     * at most 4 requests.
     */
    private var mGraphFetchRetriesLeft: Int = 3

    private var mBatteryStressTestActivity: BatteryStressTestActivity? = null

    /**
     * Registers this object as the companion instance before anything else runs, so getInstance
     * returns it afterwards. It also sets the identity fields used by BaseTest.
     */
    init {
        instance = this
        this.setCLASS_NAME(this::class.java.simpleName)

        this.setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_BATTERY_STRESS)
        this.setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_INTERACTIVE)
        this.setTEST_NAME(getTestCaseName(this.getContext()))
        this.setTEST_DESCRIPTION(getTestCaseDescription(this.getContext()))
        initCastStatus()
    }


    override fun isSupported(): Boolean {
        val isSupported = isTestSupported()
        Log.d(this.getCLASS_NAME(), "isSupported()", "isSupported: $isSupported")
        return isSupported
    }


    override fun forceRun(): Boolean {
        return true
    }


    /**
     * The option fields below are static and shared by every instance. parseOptions resets them to
     * the defaults before applying new values, so settings from an earlier run do not carry over.
     */
    companion object {

        private const val BATTERY_GRAPH = "battery_stress_graph"
        /**
         * Bounds for the level drop in percentage points. TEST_LEVEL_DROP starts at the high
         * value, and parseOptions clamps configured values into the range 2 to 5.
         */
        private const val DEFAULT_TEST_LEVEL_DROP_LOW = 2
        private const val DEFAULT_TEST_LEVEL_DROP_HIGH = 5
        private const val DEFAULT_TEST_LEVEL_DROP_PERCENTAGE = 0.05
        /**
         * Battery temperature limit in degrees Celsius. runStressTest fails the test as soon as
         * getBatteryTemp is at or above it.
         */
        private const val DEFAULT_TEST_TEMPERATURE_MAX = 60
        private const val DEFAULT_TEST_MIN_BATTERY_LEVEL = 15
        /**
         * A failure level of 0 turns off the performance-percentage check in buildTestCaseResult,
         * so the result passes.
         */
        private const val DEFAULT_TEST_FAILURE_LEVEL = 0
        private const val DEFAULT_VALUES_TO_JSON_INTERVAL = 5
        private const val DEFAULT_ANALYZE_ENABLED = true
        private const val DEFAULT_ALLOW_CHARGER = false
        private const val DEFAULT_SHOW_BATTERY_GRAPH = false

        /**
         * Grade boundaries as fractions. parseOptions replaces all four together, and only when
         * every configured limit is valid.
         */
        private const val DEFAULT_GRADE_2_LIMIT = 0.3
        private const val DEFAULT_GRADE_3_LIMIT = 0.5
        private const val DEFAULT_GRADE_4_LIMIT = 0.7
        private const val DEFAULT_GRADE_5_LIMIT = 0.9

        //GRAPH_API
        private const val GRAPH_API_VERSION = "v1"
        /**
         * MIME type used to filter graph data from the server and to tag the stored graph data.
         */
        private const val GRAPH_API_FILE_TYPE = "image/svg+xml"

        private var TEST_LEVEL_DROP = DEFAULT_TEST_LEVEL_DROP_HIGH
        private var TEST_LEVEL_DROP_PERCENTAGE = DEFAULT_TEST_LEVEL_DROP_PERCENTAGE
        private var TEST_MIN_BATTERY_LEVEL = DEFAULT_TEST_MIN_BATTERY_LEVEL
        private var TEST_FAILURE_LEVEL = DEFAULT_TEST_FAILURE_LEVEL
        private var VALUES_TO_JSON_INTERVAL = DEFAULT_VALUES_TO_JSON_INTERVAL
        private var ANALYZE_ENABLED = DEFAULT_ANALYZE_ENABLED
        private var ALLOW_CHARGER = DEFAULT_ALLOW_CHARGER
        private var SHOW_BATTERY_GRAPH = DEFAULT_SHOW_BATTERY_GRAPH

        private var GRADE_2_LIMIT = DEFAULT_GRADE_2_LIMIT
        private var GRADE_3_LIMIT = DEFAULT_GRADE_3_LIMIT
        private var GRADE_4_LIMIT = DEFAULT_GRADE_4_LIMIT
        private var GRADE_5_LIMIT = DEFAULT_GRADE_5_LIMIT

        /**
         * Single shared test object. It is set in init and reused by getInstance.
         */
        var instance: BatteryStressTest? = null


        /**
         * Returns the current drop target in percentage points, after any clamping done by
         * parseOptions.
         */
        @JvmStatic
        fun getTestLevelDrop(): Int {
            Log.d("BatteryStressTest","getTestLevelDrop()", "TEST_LEVEL_DROP: $TEST_LEVEL_DROP")
            return TEST_LEVEL_DROP
        }

        /**
         * Returns the required run-time permissions for the test case
         * @return Array of needed permissions
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.CAMERA)
        }


        /**
         * Returns true if the test case can be executed on this device
         *
         * @return true if test case can be executed on this device
         */
        fun isTestSupported(): Boolean = true


        /**
         * Creates/returns a test case instance
         *
         * @param context test case context
         * @return instance of the test case class
         */
        fun getInstance(context: Context, sessionConfiguration :DiagnosticsSessionConfig?): BaseTest {
            // Creates the object only on the first call. Later calls return the existing instance
            // and ignore the passed context and session configuration.
            if (instance == null) {
                instance = BatteryStressTest(context, sessionConfiguration)
            }

            return instance as BatteryStressTest
        }


        /**
         * Returns the test case name
         *
         * @param context application context
         * @return the test case name
         */
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_battery_stress_name)
        }

        /**
         * Returns the graph payload only when its format is SVG. Any other format yields null, and
         * no graph is then stored.
         */
        @JvmStatic
        private fun getGraphData(data: GraphData): String? {
            if (GRAPH_API_FILE_TYPE == data.format) {
                return data.value
            }
            return null
        }

        @JvmStatic
        private fun readFromStream(inputStream: InputStream): String {
            val stringBuilder = StringBuilder()
            // Reads line by line and joins the lines without their line separators. use closes the
            // reader, and with it the stream, when reading ends.
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                var line = reader.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = reader.readLine()
                }
            }
            return stringBuilder.toString()
        }

        @JvmStatic
        private fun getPerformanceGraphFilePath(context: Context) : File{
            // Location of the stored SVG graph inside the app's private files directory. The same
            // directory and name are used when onResultDataProcessingFinished writes the file.
            return File(context.filesDir.toString() + "/Northwind/DiagnosticsService/TestData", BATTERY_GRAPH)
        }

        @JvmStatic
        fun getPerformanceGraphDrawable(context: Context): PictureDrawable? {
            // Null result returned when the file is missing or cannot be read or parsed.
            val graphFileDrawable : PictureDrawable? = null
            val performanceGraphFile = getPerformanceGraphFilePath(context)
            if (performanceGraphFile.exists()) {
                try {
                    // Reads the whole file as text, parses it as SVG and renders it to a Picture
                    // wrapped in a drawable. Returning from inside use still closes the stream.
                    FileInputStream(performanceGraphFile).use { fis -> val svg = SVG.getFromString(
                            readFromStream(fis)
                    )
                        val svgDrawable = PictureDrawable(svg.renderToPicture())
                        return svgDrawable
                    }
                } catch (e: Exception) {
                    Log.e("BatteryStressTest", "Exception: $e")
                    Log.recordException(e)
                }
            }
            return graphFileDrawable
        }

        @JvmStatic
        fun clearPerformanceGraphDrawable(context: Context): Boolean {
            // Deletes the stored graph file. Returns false when there was no file to delete.
            return getPerformanceGraphFilePath(context).delete()
        }


        /**
         * Returns the test case description
         *
         * @param context application context
         * @return the test case description
         */
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_battery_stress_description)
        }



        /**
         * Returns the test case execution type
         *
         * @return the test case execution type (DiagnosticsConstants.TestType.TT_INTERACTIVE)
         */
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }
    }

    override fun getTestActivity(): Class<*>? {
        return BatteryStressTestActivity::class.java
    }


    /**
     * Runs on the caller's thread: marks the test started, removes any graph from an earlier run,
     * builds the PowerProfiler, waits for the device to be unlocked and only then opens the test
     * activity.
     */
    override fun run(context: Context) {
        Log.d(this.getCLASS_NAME(),"run()", "Start '" + getTEST_NAME() + "' for device")
        testCaseStarted(-1)

        if (clearPerformanceGraphDrawable(context)) {
            Log.d(this.getCLASS_NAME(),"run()", "Cleared battery graph")
        }

        try {
            // If construction fails, mPowerProfiler stays null. getEstimatedCurrent then returns
            // -1, and getBatteryCapacity falls back to 0.
            mPowerProfiler = PowerProfiler(context)
        } catch (e: Exception) {
            Log.e(this.getCLASS_NAME(),"run()", "Cannot construct PowerProfiler: $e")
        }

        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        // Polls once per second while the keyguard is locked. If the KeyguardManager is not
        // available, it does not wait at all.
        while (keyguardManager?.isKeyguardLocked == true) Thread.sleep(1000)

        startActivity()
    }


    /**
     * Stops CPU workers, flash and GPU rendering first, then interrupts the executor so that a
     * blocked await or sleep throws InterruptedException in initializeStressTest.
     */
    override fun interrupt() {
        this.releaseResources()
        this.mTestExecutor?.interrupt()
        super.interrupt()
    }




    /**
     * Applies session options to the static fields after resetting them. Each option is
     * range-checked on its own, and an invalid value is logged and leaves the default in place.
     */
    override fun parseOptions() {
        super.parseOptions()

        this.resetOptions()

        val options = getMOptions() ?: return

        // Values from 1 to 99 are clamped to 2..5 and written back to options. For example, 8
        // becomes 5 (fraction 0.05) and 1 becomes 2 (fraction 0.02). A value of 0 or 100 is
        // rejected.
        options.levelDrop.let { levelDrop ->
            when (levelDrop) {
                in 1..99 -> {
                    var testLevel = levelDrop
                    if (testLevel < 2) {
                        testLevel = 2
                    }
                    if (testLevel > 5) {
                        testLevel = 5
                    }
                    TEST_LEVEL_DROP = testLevel
                    options.levelDrop = testLevel
                    TEST_LEVEL_DROP_PERCENTAGE = testLevel / 100.0
                    Log.d(this.getCLASS_NAME(),"parseOptions()", "Set TEST_LEVEL_DROP -> $TEST_LEVEL_DROP")
                }
                else -> {
                    Log.d(this.getCLASS_NAME(),"parseOptions()", "Invalid value for 'level_drop': $levelDrop")
                }
            }
        }

        // Accepted only in 10..100 and only when it is above the level drop. For example, 20 with
        // a drop of 5 sets the minimum to 20. Every other value keeps the default of 15.
        val minBatteryLevel = options.minBatteryLevel
        when (minBatteryLevel) {
            in 10..100 -> {
                if (minBatteryLevel > TEST_LEVEL_DROP) {
                    TEST_MIN_BATTERY_LEVEL = minBatteryLevel
                } else {
                    Log.d(this.getCLASS_NAME(),"parseOptions()", "Invalid value for 'min_battery_level': $minBatteryLevel, level drop for test is set to ($TEST_LEVEL_DROP%)")
                }
                Log.d(this.getCLASS_NAME(),"parseOptions()", "Set TEST_MIN_BATTERY_LEVEL -> $TEST_MIN_BATTERY_LEVEL")
            }
            else -> Log.d(this.getCLASS_NAME(),"parseOptions()", "Invalid value for 'min_battery_level': $minBatteryLevel")
        }

        // Any value from 0 to 100 is taken as is. 0 turns off the failure check in
        // buildTestCaseResult.
        options.failureLevel.let { failureLevel ->
            when (failureLevel) {
                in 0..100 -> {
                    TEST_FAILURE_LEVEL = failureLevel
                    Log.d(this.getCLASS_NAME(),"parseOptions()", "Set TEST_FAILURE_LEVEL -> $TEST_FAILURE_LEVEL")
                }
                else -> Log.d(this.getCLASS_NAME(),"parseOptions()", "Invalid value for 'level_drop': $failureLevel")
            }
        }

        options.dataSaveInterval.let { dataSaveInterval ->
            when (dataSaveInterval) {
                in 1..30 -> {
                    VALUES_TO_JSON_INTERVAL = dataSaveInterval
                    Log.d(this.getCLASS_NAME(),"parseOptions()", "Set VALUES_TO_JSON_INTERVAL -> $VALUES_TO_JSON_INTERVAL")
                }
                else -> Log.d(this.getCLASS_NAME(),"parseOptions()", "Invalid value for 'data_save_interval': $dataSaveInterval")
            }
        }

        // Only the exact strings "low" and "high" change the CPU load mode. Anything else keeps
        // the current value.
        options.cpuLoad.let { cpuLoad ->
            when (cpuLoad) {
                "low" -> mHighCPULoad = false
                "high" -> mHighCPULoad = true
                else -> Log.d(this.getCLASS_NAME(),"parseOptions()", "Invalid value for 'cpu_load': $cpuLoad")
            }
        }
        Log.d(this.getCLASS_NAME(),"parseOptions()", "Set mHighCPULoad -> $mHighCPULoad")

        // Limits are collected for grades 2 to 5 and must each be in 1..100 and strictly above the
        // previous one. For example, 30,50,70,90 become 0.3..0.9. With 30,20,... the loop stops at
        // grade 3 and all four defaults remain.
        val gradeTest = SparseIntArray()
        // Grade limits are applied only if all of them are valid and ascending
        var gradeLimitsValid = true

        for (gradeCounter in 2..5) {
            val gradeLimit = options.getGradeLimit(gradeCounter)
            gradeTest.append(gradeCounter, gradeLimit)
            if (gradeLimit in 1..100 && (gradeCounter <= 2 || gradeTest[gradeCounter - 1] < gradeLimit)) continue
            Log.d(this.getCLASS_NAME(),"parseOptions()", "Invalid value for 'grade_" + gradeCounter + "_limit': " + gradeLimit)
            gradeLimitsValid = false
            break
        }
        if (gradeLimitsValid) {
            GRADE_2_LIMIT = (gradeTest[2] / 100f).toDouble()
            Log.d(this.getCLASS_NAME(),"parseOptions()", "Set GRADE_2_LIMIT -> $GRADE_2_LIMIT")
            GRADE_3_LIMIT = (gradeTest[3] / 100f).toDouble()
            Log.d(this.getCLASS_NAME(),"parseOptions()", "Set GRADE_3_LIMIT -> $GRADE_3_LIMIT")
            GRADE_4_LIMIT = (gradeTest[4] / 100f).toDouble()
            Log.d(this.getCLASS_NAME(),"parseOptions()", "Set GRADE_4_LIMIT -> $GRADE_4_LIMIT")
            GRADE_5_LIMIT = (gradeTest[5] / 100f).toDouble()
            Log.d(this.getCLASS_NAME(),"parseOptions()", "Set GRADE_5_LIMIT -> $GRADE_5_LIMIT")
        }

        // This option can only turn analysis off. A false value leaves ANALYZE_ENABLED at whatever
        // resetOptions set.
        val skipAnalysis = options.skipAnalysis
        if (skipAnalysis) {
            ANALYZE_ENABLED = !skipAnalysis
            Log.d(this.getCLASS_NAME(),"parseOptions()", "Parsed ANALYZE_ENABLED -> $ANALYZE_ENABLED")
        } else {
            Log.d(this.getCLASS_NAME(),"parseOptions()", "ANALYZE_ENABLED remains -> $ANALYZE_ENABLED")
        }

        // This option can only allow the charger, never forbid it. The same one-way pattern is
        // used for showBatteryGraph below.
        val allowCharger = options.allowCharger
        if (allowCharger) {
            ALLOW_CHARGER = allowCharger
            Log.d(this.getCLASS_NAME(),"parseOptions()", "Parsed ALLOW_CHARGER -> $ALLOW_CHARGER")
        } else {
            Log.d(this.getCLASS_NAME(),"parseOptions()", "ALLOW_CHARGER remains -> $ALLOW_CHARGER")
        }

        val showBatteryGraph = options.showBatteryGraph
        if (showBatteryGraph) {
            SHOW_BATTERY_GRAPH = showBatteryGraph
            Log.d(this.getCLASS_NAME(),"parseOptions()", "Parsed SHOW_BATTERY_GRAPH -> $SHOW_BATTERY_GRAPH")
        } else {
            Log.d(this.getCLASS_NAME(),"parseOptions()", "SHOW_BATTERY_GRAPH remains -> $SHOW_BATTERY_GRAPH")
        }
    }

    /**
     * Sets up the activity link, the BatteryManager and the start threshold, then chains the
     * dialogs: the power-saving warning if needed, then the temperature warning when
     * checkTestInterval allows it, then the low-charge warning below 50%. Each path ends by
     * invoking showTestInstructionRunnable.
     */
    override fun initializeActivityInstructions() {
        super.initializeActivityInstructions()
        this.mBatteryStressTestActivity = this.getMActivity() as? BatteryStressTestActivity
        this.mBatteryManager = getContext().getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
        // One above the configured minimum. The receiver compares broadcast levels against this
        // value, and initializeStressTest compares getBatteryLevel against it.
        this.mMinimumBatteryLevel = TEST_MIN_BATTERY_LEVEL + 1

        // Registers the battery receiver before starting the executor, so precondition changes are
        // seen while the executor waits on its latch.
        val showTestInstructionRunnable : () -> Unit = {
            registerBatteryPluggedStateReceiver()

            this.mTestExecutor = Thread {
                // The executor gets its own Looper. initializeStressTest blocks this thread for
                // the whole test and quits that looper at its end.
                Looper.prepare()
                initializeStressTest()
                Looper.loop()
            }
            this.mTestExecutor?.name = "PerformanceRunner"
            this.mTestExecutor?.start()
            updateActionText()
        }

        // Requires getMActivity() to be a BatteryStressTestActivity, because the !! throws
        // NullPointerException otherwise. The two branches differ only in the extra power-saving
        // warning shown first.
        if (mBatteryStressTestActivity!!.isPowerSavingModeOn()) {
            mBatteryStressTestActivity!!.showBatterySavingWarningMessage {
                val activity : BatteryStressTestActivity? = mBatteryStressTestActivity
                if (mBatteryStressTestActivity!!.checkTestInterval() && activity != null && !activity.isFinishing()) {
                    mBatteryStressTestActivity!!.showBatteryTemperatureWarningMessage {
                        val activity1 : BatteryStressTestActivity? = mBatteryStressTestActivity
                        // Below 50% charge, the user sees the low-charge warning, which takes the
                        // runnable as its continuation. Otherwise the test starts directly.
                        if (getBatteryLevel() < 50 && activity1 != null && !activity1.isFinishing()) {
                            mBatteryStressTestActivity!!.showLowChargeWarning(showTestInstructionRunnable)
                        } else { showTestInstructionRunnable.invoke() }
                    }
                } else {
                    if (getBatteryLevel() < 50) {
                        val activity2 : BatteryStressTestActivity? = mBatteryStressTestActivity
                        if (activity2 != null && !activity2.isFinishing()) {
                            mBatteryStressTestActivity!!.showLowChargeWarning(showTestInstructionRunnable)
                        } else { showTestInstructionRunnable.invoke() }
                    } else { showTestInstructionRunnable.invoke() }
                }
            }
        } else {
            val activity : BatteryStressTestActivity? = mBatteryStressTestActivity
            if (mBatteryStressTestActivity!!.checkTestInterval() && activity != null && !activity.isFinishing()) {
                mBatteryStressTestActivity!!.showBatteryTemperatureWarningMessage {
                    val activity1 : BatteryStressTestActivity? = mBatteryStressTestActivity
                    if (getBatteryLevel() < 50 && activity1 != null && !activity1.isFinishing()) {
                        mBatteryStressTestActivity!!.showLowChargeWarning(showTestInstructionRunnable)
                    } else { showTestInstructionRunnable.invoke() }
                }
            } else {
                if (getBatteryLevel() < 50) {
                    val activity2 : BatteryStressTestActivity? = mBatteryStressTestActivity
                    if (activity2 != null && !activity2.isFinishing()) {
                        mBatteryStressTestActivity!!.showLowChargeWarning(showTestInstructionRunnable)
                    } else { showTestInstructionRunnable.invoke() }
                } else { showTestInstructionRunnable.invoke() }
            }
        }
    }

    /**
     * Builds a snapshot of the current test state, including elapsed and remaining time strings,
     * and passes it with the exception to CrashlyticsUtils.
     */
    private fun recordException(e : Exception) {
        val logData : HashMap<String, String> = HashMap<String, String>()

        logData["mStartTime"] = mStartTime.toString()
        logData["isFlashOn"] = isFlashOn.toString()
        logData["mInitialized"] = mInitialized.toString()
        logData["mBatteryStatusText"] = mBatteryStatusText.toString()
        logData["mTestOngoing"] = mTestOngoing.toString()
        logData["mAnalyzeOngoing"] = mAnalyzeOngoing.toString()
        logData["mBatteryCapacity"] = mBatteryCapacity.toString()
        logData["mBatteryLevel"] = mBatteryLevel.toString()
        logData["mGraphRequestJSON"] = mGraphRequestJSON.toString()
        logData["elapsedTime"] = getElapsedTimeStr()
        logData["remainingTime"] = getRemainingTimeEstimateStr()

        CrashlyticsUtils.recordException(logData,e)
    }

    /**
     * Executor entry point. It blocks until the preconditions hold, takes the start snapshot with
     * the screen dimmed, starts the model lookup and the loads, then runs analyzeBattery and
     * runStressTest in that order.
     */
    private fun initializeStressTest() {
        Log.d(this.getCLASS_NAME(),"initializeStressTest()", "Initializing stress test")
        try {
            // Raises the executor's priority so that sampling keeps its rhythm while the CPU
            // workers are running.
            Thread.currentThread().priority = Thread.MAX_PRIORITY
            // Because && binds tighter than ||, the latch is needed when the level is below
            // mMinimumBatteryLevel, or when a charger is plugged in and chargers are not allowed.
            if (getBatteryLevel() < mMinimumBatteryLevel || !ALLOW_CHARGER && isBatteryPlugged) {
                mDevicePluggedLatch = CountDownLatch(1)
            }
            // The receiver ignores broadcasts until this is true, so the latch has to exist before
            // this flag is set.
            mInitialized = true
            if (mDevicePluggedLatch != null) {
                mDevicePluggedLatch!!.await()
            }
            // Brightness is set to 0, and the start data is read 3 s later, before the screen is
            // brought back to full brightness.
            setScreenOnOff(false)
            Thread.sleep(3000L)
            getStartBatteryInfo()
            setScreenOnOff(true)
            // Starts the device-database lookup in the background. runStressTest reads its result
            // only after the drop is reached.
            fetchModelInformation()

            gpuRenderingOn()
            flashlightOn()

            if (mHighCPULoad) {
                cpuLoadOn()
            }
            analyzeBattery()
            runStressTest()
        } catch (e: InterruptedException) {
            Log.e(this.getCLASS_NAME(),"initializeStressTest()", "InterruptedException: $e", e)
            recordException(e)

            mAnalyzeOngoing = false
            mTestOngoing = false
            this.releaseResources()
            // For a precondition cancel, the activity is reset and the test starts again on the
            // same thread, including a new wait on mDevicePluggedLatch. Any other interruption
            // fails the test.
            if (mCancelDueToPreconditions) {
                mCancelDueToPreconditions = false
                resetActivity()
                initializeStressTest()
                return
            }
            this.setInterruptReason(BaseTest.InterruptReason.FAIL)
            this.interrupt()
        }

        // Ends the looper prepared in the executor thread so that Looper.loop() returns and the
        // thread can finish.
        val looper = Looper.myLooper()
        looper?.quit()
    }


    /**
     * Tells the UI that analysis has started, shows the status and level, and, when enabled,
     * blocks until the receiver sees the level change from its current value. This makes sampling
     * begin right at a level edge.
     */
    private fun analyzeBattery() {
        Log.d(this.getCLASS_NAME(),"analyzeBattery()", "Start to analyze battery")
        mAnalyzeOngoing = true
        analyzeStarted()
        setAnalyzeListData(mBatteryStatus, getBatteryLevel())
        if (ANALYZE_ENABLED) {
            mAnalyzeBatteryLevel = getBatteryLevel()
            mAnalyzeOngoingLatch = CountDownLatch(1)
            mAnalyzeOngoingLatch!!.await()
        }
        analyzeEnded()
        mAnalyzeOngoing = false
    }


    /**
     * Passes true so updateBatteryData reads values although mTestOngoing is still false. The
     * other fields are read afterwards, so they reflect this update.
     */
    private fun getStartBatteryInfo() {
        updateBatteryData(true)
        mStartBatteryData.put("charge_level_drop", getTestLevelDrop())
        // getBatteryCapacity may be 0 here. runStressTest later replaces a non-positive capacity
        // with the device-database value.
        mStartBatteryData.put("capacity", getBatteryCapacity())

        if (mBatteryChargeCounter > 0) {
            mStartBatteryData.put("current_capacity", mBatteryChargeCounter)
        }
        mStartBatteryData.put("charger_allowed", false)
        mStartBatteryData.put("charge_level", getBatteryLevel())
        mStartBatteryData.put("temperature", getBatteryTemp())
        mStartBatteryData.put("voltage", mVoltage)
        mStartBatteryData.put("power_save_mode", mBatteryStressTestActivity?.isPowerSavingModeOn())
        mStartBatteryData.put("health", mBatteryHealth)
        if (mBatteryChargeCounter > 0) {
            mStartBatteryData.put("current_capacity", mBatteryChargeCounter)
        }
        if (mBatteryEnergyCounter > 0) {
            mStartBatteryData.put("energy_counter", mBatteryEnergyCounter)
        }
        if (mBatteryCurrent > 0) {
            mStartBatteryData.put("current", mBatteryCurrent)
        }
    }


    /**
     * Sampling loop. It runs until the level has fallen TEST_LEVEL_DROP points below the start
     * level, or until the battery reaches the temperature limit, which fails the test and returns
     * without calling finishTestCase.
     */
    private fun runStressTest() {
        Log.d(this.getCLASS_NAME(),"runStressTest()", "Start to run stress test")
        mTestOngoing = true
        // Start time in whole epoch seconds. getElapsedTime and the remaining-time estimate both
        // depend on it being non-zero.
        mStartTime = (System.currentTimeMillis() / 1000).toInt()
        stressTestStarted()


        var batteryTempStart = getBatteryTemp()
        mBatteryTemp = batteryTempStart
        mStartBatteryLevel = getBatteryLevel()
        mBatteryLevel = mStartBatteryLevel
        mBatteryPercentage = 0.0f

        // Records whether the flash is actually on. The no_flash flag is written only when the
        // activity reports a flash unit.
        if (isFlashAvailable()) {
            isFlashOn = getFlashState()
            mStartBatteryData.put("no_flash", !isFlashOn)
        }

        // Reset old values
        resetData()
        // Clears the per-record sums after resetData has cleared the series and the min/max
        // trackers. The 500 ms pause that follows lets the loads settle before the first sample.
        resetAverageData()
        Thread.sleep(500)
        mCountBatteryJson = 0

        // Baselines for the two record triggers: a level decrease and more than 5 s passing since
        // the last record.
        var batteryLevelForJson = mBatteryLevel
        var currentTimeForJson = System.currentTimeMillis()
        // For example, with a start level of 80 and a drop of 5, the loop continues while the
        // level is above 75 and stops on the first sample that reads 75 or less.
        while (mStartBatteryLevel - mBatteryLevel < TEST_LEVEL_DROP) {
            try {
                // check battery temperature, if it reaches 60 stop the test and fail it
                if (getBatteryTemp() < DEFAULT_TEST_TEMPERATURE_MAX) {
                    // Counts this sample toward the averages before updateBatteryData adds its
                    // values to the sums.
                    mCountBatteryJson++
                    updateBatteryData()
                    updateCPUData()
                    // Current values go to the UI only while the platform still reports a usable
                    // current.
                    if (mBatteryCurrentAvailable) {
                        setListData(
                            mBatteryLevel,
                            getCPUTemperature(),
                            batteryTempStart,
                            mBatteryTemp,
                            getElapsedTimeStr(),
                            getRemainingTimeEstimateStr(),
                            mBatteryCurrent,
                            getBatteryCurrentAvg()
                        )
                    } else {
                        setListData(
                            mBatteryLevel,
                            getCPUTemperature(),
                            batteryTempStart,
                            mBatteryTemp,
                            getElapsedTimeStr(),
                            getRemainingTimeEstimateStr()
                        )
                    }

                    // The first sample is written at once with elapsed_time 1, so the series
                    // starts at the beginning of the test.
                    if (mFirstValue) {
                        addValuesToJSON(true)
                    }
                    // Each level decrease writes an extra record with the sums so far. The sums
                    // are not reset here, only on the 5 s timer.
                    if (mBatteryLevel < batteryLevelForJson) {
                        addValuesToJSON()
                        batteryLevelForJson = mBatteryLevel
                    }
                    // Every record written by the timer resets the sums and the counter, so the
                    // next record averages only the samples taken after it.
                    if (System.currentTimeMillis() - currentTimeForJson > 5000) {
                        addValuesToJSON()
                        resetAverageData()
                        currentTimeForJson = System.currentTimeMillis()
                        mCountBatteryJson = 0
                    }
                    // Sample period. A drop of 5 points that takes 600 s gives about 1200 samples.
                    Thread.sleep(500)
                } else {
                    Log.d(this.getCLASS_NAME(),"runStressTest()", "battery temperature exception " + getBatteryTemp())
                    Log.d(this.getCLASS_NAME(),"runStressTest()", "battery temperature exception")
                    // Adds a high-temperature issue and reports failure without the grading
                    // request.
                    addIssue(DiagnosticsConstants.TestIssue.TI_BATTERYHIGHTEMPERATURE, DiagnosticsConstants.TestIssueSeverity.MEDIUM, null)
                    setTestCaseFinishedFailedStatus()
                    return
                }
            } catch (e: InterruptedException) {
                Log.e(this.getCLASS_NAME(),"runStressTest()", "InterruptedException: $e")
                recordException(e)
                // Rethrown so that the handler in initializeStressTest releases the loads and
                // decides between restarting and failing.
                throw InterruptedException("Interrupted while running stress test.")
            }
        }
        // The device-database capacity replaces the start capacity only when the start capacity is
        // non-positive, but it is always stored as capacity_from_device_db. It is only present if
        // the background lookup has already finished.
        if (mDeviceInFoBatteryCapacity > 0) {
            val capacity = mStartBatteryData.getInt("capacity")
            if (capacity <= 0) {
                mStartBatteryData.put("capacity", mDeviceInFoBatteryCapacity)
            }
            mStartBatteryData.put("capacity_from_device_db", mDeviceInFoBatteryCapacity)
        }

        // Prefers the technology from the device database and falls back to the battery intent
        // value when that value is not blank.
        if (!mDeviceInfoBatteryTechnology.isNullOrEmpty()) {
            mStartBatteryData.put("technology",mDeviceInfoBatteryTechnology)
        } else {
            if (!mTechnology.isNullOrBlank())
                mStartBatteryData.put("technology", mTechnology)
        }

        finishTestCase()
    }

    /**
     * Releases the loads and reports a generic failure with EDGS_OK, without adding result data.
     */
    private fun setTestCaseFinishedFailedStatus() {
        // clean resources
        releaseResources()
        this.releaseResources()
        // Report the test as failed
        val testCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE
        val testCaseResultMessage = context.getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME())
        val testCaseResultSource = DiagnosticsConstants.TestResultSource.SERVICE
        testCaseFinished(testCaseResult, testCaseResultMessage, testCaseResultSource, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
    }

    /**
     * Stops CPU workers, flash and GPU rendering. It is called from several paths, and each call
     * is harmless when the loads are already off.
     */
    private fun releaseResources() {
        Log.d(this.getCLASS_NAME(),"releaseResources()", "Releasing resources")
        this.cpuLoadOff()
        this.flashlightOff()
        this.gpuRenderingOff()
    }

    /**
     * Server percentage truncated to a whole number. For example, 87.9 becomes 87.
     */
    private fun getBatteryPerformance() = mBatteryPercentage.toInt()

    private fun buildTestCaseResult(isUSB : Boolean): Pair<DiagnosticsConstants.TestCaseResult, String> {
        // Passes when the failure check is off, when the truncated percentage is above the failure
        // level, or for USB sessions. For example, with a level of 60, a non-USB result of 55
        // fails and 61 passes.
        val status = if (TEST_FAILURE_LEVEL == 0 || getBatteryPerformance() > TEST_FAILURE_LEVEL || isUSB) 1 else 0
        val testCaseResult: DiagnosticsConstants.TestCaseResult
        val testCaseResultMessage: String
        when (status) {
            0 -> {
                testCaseResult = DiagnosticsConstants.TestCaseResult.TCR_FAILURE
                testCaseResultMessage = context.getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME())
            }

            1 -> {
                testCaseResult = DiagnosticsConstants.TestCaseResult.TCR_PASSED
                testCaseResultMessage = context.getString(R.string.test_case_result_general_TCR_PASSED, getTEST_NAME())
            }

            else -> throw NoWhenBranchMatchedException()
        }
        return Pair(testCaseResult, testCaseResultMessage)
    }

    /**
     * Order matters: elapsed time is captured before the loads stop, the end data is read after
     * they stop, and the receiver is unregistered last, after the request has been started.
     */
    private fun finishTestCase() {
        mEndTimeElapsed = getElapsedTime()
        releaseResources()
        getEndBatteryData()
        mTestOngoing = false
        stressTestEnded()
        updateBatteryTestTime()
        getPerformanceGraph()
        playNotificationSound()
        unregisterBatteryPluggedStateReceiver()
    }


    /**
     * Waits 1 s after the loads are released, then takes one more sample for the end snapshot.
     */
    private fun getEndBatteryData() {
        Thread.sleep(1000)
        updateBatteryData()
        updateCPUData()
        mEndBatteryData.put("realized_runtime", getElapsedTime())
        if (mBatteryChargeCounter > 0) {
            mEndBatteryData.put("current_capacity", mBatteryChargeCounter)
        }
        mEndBatteryData.put("charge_level", getBatteryLevel())
        mEndBatteryData.put("temperature", getBatteryTemp())
        mEndBatteryData.put("voltage", mVoltage)
        if (mBatteryChargeCounter > 0) {
            mEndBatteryData.put("current_capacity", mBatteryChargeCounter)
        }
        if (mBatteryEnergyCounter > 0) {
            mEndBatteryData.put("energy_counter", mBatteryEnergyCounter)
        }
        if (mBatteryCurrent > 0) {
            mEndBatteryData.put("current", mBatteryCurrent)
        }
    }


    /**
     * Lets the activity record the time of this run so that its checkTestInterval can judge the
     * next run.
     */
    private fun updateBatteryTestTime() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.updateIntervalTime()
        }
    }


    /**
     * The request data is built even when there are no values. With an empty series, the network
     * is skipped and the test finishes without a grade.
     */
    private fun getPerformanceGraph() {
        val batteryValuesLength = mBatteryValues.length()
        Log.i(this.getCLASS_NAME(),"getPerformanceGraph", "Getting performance graph batteryValuesLength: $batteryValuesLength")
        prepareRequestData()
        if (batteryValuesLength > 0) {
            initPerformanceGraphRequest()
        } else {
            onResultDataProcessingFinished(false, null)
        }
    }


    /**
     * Converts the org.json objects to Gson trees by serializing them to text and parsing that
     * text again.
     */
    private fun prepareRequestData(){
        Log.d(this.getCLASS_NAME(),"prepareRequestData", "prepareRequestData: ")

        val startBatteryData = JsonParser.parseString(mStartBatteryData.toString()).asJsonObject
        val batteryValues = JsonParser.parseString(mBatteryValues.toString()).asJsonArray
        val endBatteryData = JsonParser.parseString(mEndBatteryData.toString()).asJsonObject

        val battTestData = BatteryGradeTestData(startBatteryData, batteryValues, endBatteryData)

        // The sessionId becomes the string "null" when there is no session configuration.
        this.batteryGradeRequest = BatteryGradeRequest(VERSION_GRAPH_NUMBER, Utils.getTimestamp(),getSessionConfiguration()?.sessionId.toString(),
            JsonObject(),
            JsonObject(),
                com.syneto.helpermodule.network.data.request.Options(com.syneto.diagnosticsservice.util.Utils.getLanguageString()),
                Utils.getDeviceObject(context),
                battTestData,
            )
    }


    /**
     * Starts workers sized to the core count. Slot 0 runs a chain of tan/atan calls, and when
     * there are more than two cores, slots 1 to size-2 run loops that only poll for interruption.
     * The remaining slots stay null.
     */
    private fun cpuLoadOn() {
        Log.d(this.getCLASS_NAME(),"CPULoadOn()", "Starting for-loop in each thread to increase CPU usage")
        val numOfCores = Runtime.getRuntime().availableProcessors()
        this.mThreads = arrayOfNulls(numOfCores)
        Log.d(this.getCLASS_NAME(),"CPULoadOn()", "Initialized ${this.mThreads.size} threads")

        var runnable =
            Runnable {
                for (idx in 0 until Int.MAX_VALUE) {
                    val value = idx.toDouble()
                    // The result is discarded. The calls only produce floating-point work on this
                    // core.
                    Math.tan(
                    Math.atan(
                        Math.tan(
                            Math.atan(
                                Math.tan(
                                    Math.atan(
                                        Math.tan(Math.atan(Math.tan(Math.atan(Math.tan(Math.atan(value)))))))
                                    )))))
                    // Polling the interrupt flag on every iteration lets cpuLoadOff stop the
                    // worker within one pass.
                    if (Thread.interrupted()) {
                        Log.d(this.getCLASS_NAME(),"CPULoadOn()", "Worker: ${Thread.currentThread().name} interrupted")
                        return@Runnable
                    }
                }
            }
        this.mThreads[0] = Thread(runnable)
        this.mThreads[0]!!.name = "Worker0"
        this.mThreads[0]!!.start()

        if (this.mThreads.size > 2) {
            val size = this.mThreads.size - 1
            for (idx in 1 until size) {
                runnable = Runnable {
                    for (index in 0 until Int.MAX_VALUE) {
                        if (Thread.interrupted()) {
                            Log.d(this.getCLASS_NAME(),"CPULoadOn()", "Worker: ${Thread.currentThread().name} interrupted")
                            return@Runnable
                        }
                    }
                }

                this.mThreads[idx] = Thread(runnable)
                this.mThreads[idx]!!.name = "Worker$idx"
                this.mThreads[idx]!!.start()
            }
        }
    }


    /**
     * Interrupts every started worker. The workers end themselves when they see the flag.
     */
    private fun cpuLoadOff() {
        for (thread in this.mThreads) {
            if (thread != null) {
                thread.interrupt()
            }
        }
    }


    /**
     * This wrapper and the ones below forward to the activity only while it exists and is not
     * finishing. Otherwise the call is silently dropped.
     */
    private fun gpuRenderingOn() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.startGPURendering()
        }
    }


    private fun gpuRenderingOff() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.stopGPURendering()
        }
    }


    private fun flashlightOn() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.switchFlash(true)
        }
    }

    private fun flashlightOff() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.switchFlash(false)
        }
    }

    /**
     * Brightness is set to 0.0 for off and 1.0 for full.
     */
    private fun setScreenOnOff(screenOn: Boolean) {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            if (screenOn) {
                mBatteryStressTestActivity?.setBrightness(1.0f)
            } else {
                mBatteryStressTestActivity?.setBrightness(0.0f)
            }
        }
    }

    /**
     * Reads current, voltage, plug state, level and temperature from the sticky battery intent,
     * adds them to the running sums, and records each level-drop duration. Nothing is read unless
     * the test is ongoing or isStartInfo is set.
     */
    private fun updateBatteryData(isStartInfo: Boolean = false) {

        if (mTestOngoing || isStartInfo) {
            readBatteryCurrent()
            val batteryIntent = getContext().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            batteryIntent?.let { intentBattery ->
                mVoltage = intentBattery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
                mBatteryPlugged = intentBattery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0

                // Readings below 10 are treated as volts. For example, 4 becomes 4000 mV.
                if (mVoltage < 10) {
                    mVoltage *= 1000
                }
                mVoltageAvg += mVoltage

                // Level as a percentage of scale. For example, 45 of 100 gives 45, and 90 of 200
                // also gives 45.
                val batteryLevel =
                    (intentBattery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1).toFloat() / intentBattery.getIntExtra(
                        BatteryManager.EXTRA_SCALE, -1
                    ) * 100.0f).toInt()

                // The extra is in tenths of a degree. For example, 312 becomes 31 °C after integer
                // division.
                mBatteryTemp = intentBattery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10
                mBatteryAvgTemp += mBatteryTemp
                // Whenever the level changes, the time since the previous change is stored. For
                // example, at elapsed 130 s with stored durations 60 and 50, the new entry is 20.
                if (mBatteryLevel != 0 && mBatteryLevel != batteryLevel) {
                    val duration =
                        if (mLevelDropDurations.isEmpty()) getElapsedTime() else getElapsedTime() - mLevelDropDurations.sum()
                    mLevelDropDurations.add(duration)
                }
                mBatteryLevel = batteryLevel
                mBatteryAvgLevel += batteryLevel

                // Filled only on the first read while the value is still an empty string.
                if (mTechnology?.isEmpty() == true) {
                    mTechnology = intentBattery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
                }

                if (mBatteryHealth.isEmpty()) {
                    mBatteryHealth = when (intentBattery.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) {
                        BatteryManager.BATTERY_HEALTH_COLD -> "Cold"
                        BatteryManager.BATTERY_HEALTH_DEAD -> "Dead"
                        BatteryManager.BATTERY_HEALTH_GOOD -> "Good"
                        BatteryManager.BATTERY_HEALTH_OVERHEAT -> "Overheat"
                        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "Over voltage"
                        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "Unspecified failure"
                        else -> "Unknown"
                    }
                }
                // Zero means unset. A true reading of 0 would be replaced by the next sample.
                if (mBatteryTempMin == 0 || mBatteryTempMin > mBatteryTemp) mBatteryTempMin = mBatteryTemp
                if (mBatteryTempMax == 0 || mBatteryTempMax < mBatteryTemp) mBatteryTempMax = mBatteryTemp
                if (mBatteryVoltMin == 0 || mBatteryVoltMin > mVoltage) mBatteryVoltMin = mVoltage
                if (mBatteryVoltMax == 0 || mBatteryVoltMax < mVoltage) mBatteryVoltMax = mVoltage
                if (mBatteryLevelMin == 0 || mBatteryLevelMin > batteryLevel) mBatteryLevelMin = batteryLevel
                if (mBatteryLevelMax == 0 || mBatteryLevelMax < batteryLevel) mBatteryLevelMax = batteryLevel
            }
        }
    }


    /**
     * Skips samples where no CPU frequency could be read, so zeros do not lower the average.
     */
    private fun updateCPUData() {
        val avgSpeed = getCurrentCPUSpeedAvg()
        if (avgSpeed != 0) {
            mAverageCPUSpeeds.add(avgSpeed)
        }
    }


    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent without registering a receiver. Returns 0
     * when the intent or the level/scale extras are missing.
     */
    private fun getBatteryLevel(): Int {
        val batteryIntent = getContext().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (batteryIntent != null) {
            val level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
            if (level != 0 && scale != 0) {
                return (level.toFloat() / scale.toFloat() * 100.0f).toInt()
            }
        }
        return 0
    }


    /**
     * Returns whole degrees Celsius, or 0 without a battery intent.
     */
    private fun getBatteryTemp(): Int {
        val batteryIntent = getContext().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        if (batteryIntent != null) {
            return batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10
        }
        return 0
    }

    private fun getCPUTemperature(): Int {
        return 0
    }


    /**
     * Looks up the capacity once, in this order: the power profile, then getBatteryCapacityLong,
     * then getBatteryCapacityLegacy. Each later source is tried only while the value is 0. An
     * invalid-capacity issue is added when all of them give 0.
     */
    private fun getBatteryCapacity(): Double {
        if (mBatteryCapacity == -1.0) {
            mBatteryCapacity = mPowerProfiler?.getPowerProfileValue("battery.capacity") ?: 0.0
        }
        if (mBatteryCapacity == 0.0) {
            mBatteryCapacity = mPowerProfiler?.getBatteryCapacityLong(context) ?: 0.0
            if (mBatteryCapacity == 0.0) {
                mBatteryCapacity = mPowerProfiler?.getBatteryCapacityLegacy(context) ?: 0.0
            }
            if (mBatteryCapacity == 0.0) {
                addIssue(DiagnosticsConstants.TestIssue.TI_BATTERY_INVALID_CAPACITY_VALUE, DiagnosticsConstants.TestIssueSeverity.MAJOR, null)
            }
        }
        return mBatteryCapacity
    }


    /**
     * mAh times 3600 gives mA·s. For example, 4000 mAh becomes 14,400,000.
     */
    private fun getBatteryCapacityMilliAmpereSeconds(): Double{
        if (mBatteryCapacityMilliAmpSec == -1.0) {
            mBatteryCapacityMilliAmpSec = getBatteryCapacity() * 3600
        }
        return mBatteryCapacityMilliAmpSec
    }


    /**
     * True when the sticky battery intent reports any plug type. False when there is no intent.
     */
    private val isBatteryPlugged: Boolean
        get() {
            val batteryIntent = getContext().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (batteryIntent != null) {
                val plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                return plugged != 0
            }
            return false
        }

    /**
     * Estimates the minutes left from the average seconds per point. For example, with an average
     * of 120 s, a drop target of 5 and 2 points used, 360 s gives 6. Before any drop, it assumes
     * 80 s per point: 400 s rounds to 7.
     */
    private fun getRemainingTimeEstimateStr(): String {
        val levelDrop = TEST_LEVEL_DROP
        val usedBatteryPercentage = mStartBatteryLevel - mBatteryLevel
        val estimatedTime = if (usedBatteryPercentage != 0) {
            (getLevelDropAvg() * (levelDrop - usedBatteryPercentage)).toLong()
        } else {
            (levelDrop * 80).toLong()
        }

        // Seconds to minutes rounded to the nearest whole number, then formatted for the default
        // locale.
        val estimatedTimeMinutes = Math.rint((estimatedTime / 60.0f).toDouble()).toLong()
        return NumberFormat.getInstance().format(estimatedTimeMinutes)
    }


    /**
     * Capacity divided by estimated current gives seconds for a full discharge, scaled by the drop
     * fraction. For example, 14,400,000 / 1200 * 0.05 = 600 s.
     */
    private fun getTimeEstimateFromPowerProfile(): Long {
        val currentAverage = getEstimatedCurrent()
        val estimatedTime = getBatteryCapacityMilliAmpereSeconds() / currentAverage * TEST_LEVEL_DROP_PERCENTAGE
        Log.d(this.getCLASS_NAME(),"getTimeEstimateFromPowerProfile()", "Estimated time for $TEST_LEVEL_DROP% battery usage: $estimatedTime seconds")
        return estimatedTime.toLong()
    }

    /**
     * Whole seconds since mStartTime, or 0 before the test has started.
     */
    private fun getElapsedTime(): Int {
        if (mStartTime == 0) {
            return mStartTime
        }
        return (System.currentTimeMillis() / 1000).toInt() - mStartTime
    }


    private fun getElapsedTimeStr(): String {
        return getFormattedSeconds(getElapsedTime().toLong())
    }


    /**
     * Formats a duration as HH:mm:ss by treating it as a UTC time of day. For example, 3725 gives
     * 01:02:05. Durations of 24 h or more wrap around.
     */
    private fun getFormattedSeconds(seconds: Long): String {
        val simpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return simpleDateFormat.format(Date(1000 * seconds))
    }


    /**
     * Average current in mA implied by the elapsed time. For example, 14,400,000 * 0.05 / 600 s =
     * 1200 mA.
     */
    private fun getCurrentAverage(): Int {
        return (getBatteryCapacityMilliAmpereSeconds() * TEST_LEVEL_DROP_PERCENTAGE / getElapsedTime()).toInt()
    }

    /**
     * Adds power-profile values for the average CPU speed, CPU awake, flashlight, camera and full
     * screen, plus GPS and Bluetooth when they are enabled. The sum is cached in
     * mEstimatedCurrentFromPowerProfile after the first call.
     */
    private fun getEstimatedCurrent(): Int {
        if (mEstimatedCurrentFromPowerProfile == -1) {
            if (mPowerProfiler == null) {
                Log.e(this.getCLASS_NAME(),"getEstimatedCurrent()", "Cannot calculate approximate power consumption without power profile access!")
                return -1
            }
            val cpuSpeedAvg = getTotalCPUSpeedAvg()
            Log.d(this.getCLASS_NAME(),"getEstimatedCurrent()", "Average CPU speed: $cpuSpeedAvg MHz")

            var approximatePowerMilliAmp = mPowerProfiler!!.getCPUPowerConsumption(cpuSpeedAvg) +
                    mPowerProfiler!!.getPowerProfileValue("cpu.awake") +
                    mPowerProfiler!!.getPowerProfileValue("camera.flashlight") +
                    mPowerProfiler!!.getPowerProfileValue("camera.avg") +
                    mPowerProfiler!!.getPowerProfileValue("screen.on") +
                    mPowerProfiler!!.getPowerProfileValue("screen.full")

            if (isGPSProviderEnabled) {
                approximatePowerMilliAmp += mPowerProfiler!!.getPowerProfileValue("gps.on")
            }
            if (isBluetoothAdapterEnabled) {
                approximatePowerMilliAmp += mPowerProfiler!!.getPowerProfileValue("bluetooth.on")
            }

            Log.d(this.getCLASS_NAME(),"getEstimatedCurrent()", "Approximate power consumption from power profile: $approximatePowerMilliAmp mA")
            mEstimatedCurrentFromPowerProfile = approximatePowerMilliAmp.toInt()
        }
        return mEstimatedCurrentFromPowerProfile
    }


    /**
     * Mean seconds per level point, truncated. An empty list averages to NaN, which converts to 0.
     */
    private fun getLevelDropAvg(): Int {
        return mLevelDropDurations.average().toInt()
    }


    /**
     * Spread between the longest and shortest level drop as a percentage of the longest. For
     * example, durations of 100 and 150 give (150 − 100) / 150 * 100 = 33.
     */
    private fun getLevelDropDiff(): Int {
        var largestDuration = Long.MIN_VALUE
        var smallestDuration = Long.MAX_VALUE
        // Just to be sure mLevelDropDurations can not be modified while iterating
        val levelDropDurations = ArrayList(mLevelDropDurations)

        for (value in levelDropDurations) {
            if (value < smallestDuration) {
                smallestDuration = value.toLong()
            }
            if (value > largestDuration) {
                largestDuration = value.toLong()
            }
        }
        val diffPercentage = if (largestDuration != 0L) {
            ((largestDuration - smallestDuration).toDouble() / largestDuration * 100).toInt()
        } else {
            Log.e(this.getCLASS_NAME(),"getLevelDropDiff()", "diffPercentage is zero! Cannot divide with zero.")
            0
        }

        Log.d(this.getCLASS_NAME(),"getLevelDropDiff()", "Difference between shortest and longest battery level drop time: $diffPercentage %")
        return diffPercentage
    }


    /**
     * Mean of all per-sample CPU speeds for the run, in MHz.
     */
    private fun getTotalCPUSpeedAvg(): Int {
        return mAverageCPUSpeeds.average().toInt()
    }


    /**
     * Reads each core's current scaling frequency in kHz and converts it to MHz. The sum is
     * divided by the total core count, so cores whose file cannot be read count as zero. If no
     * file was read at all, the result is 0.
     */
    private fun getCurrentCPUSpeedAvg(): Int {
        val numOfCores = Runtime.getRuntime().availableProcessors()
        var totalSpeed = 0
        var fileReadSuccessCount = 0
        for (cpuIndex in 0 until numOfCores) {
            try {
                RandomAccessFile("/sys/devices/system/cpu/cpu$cpuIndex/cpufreq/scaling_cur_freq", "r").use { reader ->
                    val line = reader.readLine()
                    fileReadSuccessCount++
                    val speed = line!!.toFloat() / 1000
                    totalSpeed += speed.toInt()
                }
            } catch (e: Exception) {
                Log.e(this.getCLASS_NAME(),"getCurrentCPUSpeedAvg()", "Exception: $e", e)
                recordException(e)
            }
        }
        var result = 0

        val avgCpuSpeedMHz = totalSpeed / numOfCores
        if (fileReadSuccessCount != 0) {
            result = avgCpuSpeedMHz
        }

        Log.d(this.getCLASS_NAME(),"getCurrentCPUSpeedAvg()", "Average frequency of $numOfCores CPUs: $avgCpuSpeedMHz MHz")
        Log.d(this.getCLASS_NAME(),"getCurrentCPUSpeedAvg()", "Function return result: $result")
        return result
    }


    /**
     * Always includes cpu and screen. Camera and flash are added when the flash was on at the
     * start, and gps and bluetooth are added when they are currently enabled.
     */
    private fun getUsedComponents(): Array<String> {
        val usedComponents = ArrayList(listOf("cpu", "screen"))
        if (isFlashOn) {
            usedComponents.add("camera")
            usedComponents.add("flash")
        }
        if (isGPSProviderEnabled) {
            usedComponents.add("gps")
        }
        if (isBluetoothAdapterEnabled) {
            usedComponents.add("bluetooth")
        }
        Log.d(this.getCLASS_NAME(),"getUsedComponents()", "Used components: $usedComponents")
        return usedComponents.toTypedArray()
    }


    private fun getUsedComponentsJSON(): JSONArray {
        val componentsJsonArray = JSONArray()

        val usedComponents = getUsedComponents()

        for (componentName in usedComponents) {
            componentsJsonArray.put(componentName)
        }
        return componentsJsonArray
    }


    /**
     * Expected level slope in points per second, which is negative. For example, a drop of 5 over
     * an estimated 600 s gives −0.0083.
     */
    private fun getTheoreticSlope(): Float {
        var estimatedTime: Long
        val batteryCurrentAvg = getBatteryCurrentAvg()
        // Measured current is used only when the average is between 750 and 3000 mA. Otherwise the
        // power-profile estimate supplies the time.
        if (mBatteryCurrents.isEmpty() || batteryCurrentAvg < 750 || batteryCurrentAvg > 3000) {
            Log.d(this.getCLASS_NAME(),"getTheoreticSlope()", "mBatteryCurrents.size() was zero or average of measured currents was not between 750 and 3000")
            estimatedTime = getTimeEstimateFromPowerProfile()
        } else {
            estimatedTime = (getBatteryCapacityMilliAmpereSeconds() / batteryCurrentAvg * TEST_LEVEL_DROP_PERCENTAGE).toLong()
        }
        return (-TEST_LEVEL_DROP / estimatedTime.toFloat())
    }


    /**
     * Reads the charge counter, the energy counter and the instantaneous current from
     * BatteryManager. Each valid current is stored in both the run-wide list and the per-record
     * sum.
     */
    private fun readBatteryCurrent() {
        if (!mBatteryCurrentAvailable) {
            Log.d(this.getCLASS_NAME(),"readBatteryCurrent()", "Battery current is not available")
            return
        }
        mBatteryManager?.let {
            var chargeCounter = it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
            // Values in this range are taken as µAh and converted to mAh. For example, 3,500,000
            // becomes 3500. Anything outside the range is stored as −1.
            if (chargeCounter in 100001..9999999) {
                mBatteryChargeCounter = chargeCounter / 1000
            } else {
                mBatteryChargeCounter = -1
            }

            mBatteryEnergyCounter = it.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER)
            // The absolute value drops the sign, so charging direction does not matter.
            // BatteryManager returns Int.MIN_VALUE for an unsupported property, and abs leaves
            // that value unchanged, which is why it is checked next.
            mBatteryCurrent = Math.abs(it.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW))
            if (mBatteryCurrent == 0 || mBatteryCurrent == Int.MIN_VALUE) {
                mBatteryCurrentAvailable = false
                Log.d(this.getCLASS_NAME(),"readBatteryCurrent()", "mBatteryCurrent is not available.")
            } else {
                // Large readings are treated as µA. For example, 1,200,000 becomes 1200 mA, while
                // 900 gives 0 after division and is kept as 900 mA.
                if (mBatteryCurrent / 1000 > 10) {
                    mBatteryCurrent /= 1000
                }
                mBatteryCurrents.add(mBatteryCurrent)
                mBatteryAvgCurrent += mBatteryCurrent
            }
        }
    }


    /**
     * Mean of all currents recorded this run, truncated. An empty list gives 0.
     */
    private fun getBatteryCurrentAvg(): Int {
        val batteryCurrentAvg = mBatteryCurrents.average().toInt()
        Log.d(this.getCLASS_NAME(),"getBatteryCurrentAvg()", "mBatteryCurrents: $batteryCurrentAvg")
        return batteryCurrentAvg
    }


    // Reset old values
    private fun resetData() {
        mFirstValue = true
        mLevelDropDurations.clear()
        mAverageCPUSpeeds.clear()
        mBatteryCurrents.clear()
        // A new array object is used for each run instead of clearing the old one.
        mBatteryValues = JSONArray()
        mBatteryTempMin = 0
        mBatteryTempMax = 0
        mBatteryVoltMin = 0
        mBatteryVoltMax = 0
        mBatteryLevelMin = 0
        mBatteryLevelMax = 0
    }


    /**
     * Clears only the per-record sums. The min/max trackers and lists are not touched.
     */
    private fun resetAverageData() {
        mBatteryAvgLevel = 0
        mBatteryAvgTemp = 0
        mVoltageAvg = 0
        mBatteryAvgCurrent = 0
    }


    /**
     * Formats the truncated server percentage, for example "87%". Returns an empty string when
     * there is no positive value.
     */
    fun getBatteryPerformancePercentage(): String {
        val percentage = getBatteryPerformance()
        return if (percentage > 0) {
            String.format(Locale.ROOT, "%d%%", percentage)
        } else {
            ""
        }
    }


    /**
     * Appends one record of averaged values while the test is ongoing. For example, temperature
     * sums of 93 over 3 samples are stored as 31. Current is written only when at least one
     * current was ever measured.
     */
    private fun addValuesToJSON(isFirstValue: Boolean = false) {
        if (mTestOngoing) {
            try {
                mBatteryValues.put(JSONObject().apply {
                    put("charge_level", mBatteryLevel)
                    put("status", mBatteryStatus)
                    put("temperature", mBatteryAvgTemp / mCountBatteryJson)
                    put("voltage", mVoltageAvg / mCountBatteryJson)
                    // Only the first record clears mFirstValue. It uses 1 because getElapsedTime
                    // can still be 0 that early.
                    val elapsedTime = if(isFirstValue) {
                        mFirstValue = false
                        1
                    } else {
                        getElapsedTime()
                    }
                    put("elapsed_time", elapsedTime)
                    put("cpu_speed", mAverageCPUSpeeds.average().toInt())
                    put("value_count",mCountBatteryJson)
                    put("power_save_mode" , mBatteryStressTestActivity?.isPowerSavingModeOn())
                    if (mBatteryChargeCounter > 0) {
                        put("current_capacity", mBatteryChargeCounter)
                    }
                    if (mBatteryEnergyCounter > 0) {
                        put("energy_counter", mBatteryEnergyCounter)
                    }
                    if (mBatteryCurrents.isNotEmpty()) {
                        put("current", mBatteryAvgCurrent / mCountBatteryJson)
                    }
                })
            } catch (e: JSONException) {
                Log.e(this.getCLASS_NAME(),"addValuesToJSON()", "JSON exception when writing battery values: $e", e)
                recordException(e)
            }
        }
    }


    /**
     * Summary values for the result JSON. The runtime and current estimates are computed here, so
     * they use the state at the time of this call. Any JSON error leaves the fields written so
     * far.
     */
    private fun getDatabaseValuesJSON(): JSONObject {
        val resultValuesJSON = JSONObject()
        try {
            resultValuesJSON.put("voltage_min", mBatteryVoltMin)
            resultValuesJSON.put("voltage_max", mBatteryVoltMax)
            resultValuesJSON.put("level_min", mBatteryLevelMin)
            resultValuesJSON.put("level_max", mBatteryLevelMax)
            resultValuesJSON.put("theoretic_slope", getTheoreticSlope())
            resultValuesJSON.put("estimated_runtime", getTimeEstimateFromPowerProfile())
            resultValuesJSON.put("realized_runtime", mEndTimeElapsed)
            resultValuesJSON.put("level_drop_average", getLevelDropAvg())
            resultValuesJSON.put("level_drop_diff", getLevelDropDiff())
            resultValuesJSON.put("current_avg", getCurrentAverage())
            resultValuesJSON.put("estimated_current", getEstimatedCurrent())
            resultValuesJSON.put("charger_allowed", ALLOW_CHARGER)
            resultValuesJSON.put("used_components", getUsedComponentsJSON())
            resultValuesJSON.put("cpu_speed_average", getTotalCPUSpeedAvg())
            resultValuesJSON.put("high_cpu_load", mHighCPULoad)
        } catch (e: JSONException) {
            Log.e(this.getCLASS_NAME(),"getDatabaseValuesJSON()", "JSON exception when writing battery values: $e")
            recordException(e)
        }
        return resultValuesJSON
    }

    // Methods to communicate with BatteryStressTestActivity

    private fun updateActionText() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.setActionText(mBatteryStatusText)
        }
    }

    private fun analyzeStarted() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.analyzeStarted()
        }
    }


    private fun analyzeEnded() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.analyzeEnded()
        }
    }

    private fun stressTestStarted() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.stressTestStarted()
        }
    }


    private fun stressTestEnded() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.stressTestEnded()
        }
    }

    /**
     * Shows the fetching state in the UI. It is called from the IO coroutine, so the activity call
     * runs off the main thread.
     */
    private fun graphDataFetchingStarted() {
        Log.d(this.getCLASS_NAME(),"graphDataFetchingStarted", "mBatteryStressTestActivity?.isFinishing: " + mBatteryStressTestActivity?.isFinishing().toString())
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.graphDataFetchingStarted()
        }
    }


    private fun graphDataFetchingEnded() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.graphDataFetchingEnded(DiagnosticsConstants.TestCaseResult.TCR_PASSED)
        }
    }


    /**
     * Asks the activity to close after the given delay in milliseconds.
     */
    private fun finishActivity(delay: Int) {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.finishActivity(delay)
        }
    }


    private fun resetActivity() {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.reset()
        }
    }


    private fun setAnalyzeListData(status: String, batteryLevel: Int) {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.setAnalyzeListData(status, batteryLevel)
        }
    }


    /**
     * Variant used after the platform current has been found unavailable, so no current values are
     * shown.
     */
    private fun setListData(
        batteryLevel: Int,
        cpuTemp: Int,
        startTemp: Int,
        currentTemp: Int,
        elapsedTime: String,
        remainingTime: String) {

        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.setListData(batteryLevel, cpuTemp, startTemp, currentTemp, elapsedTime, remainingTime)
        }
    }


    private fun setListData(
        batteryLevel: Int,
        cpuTemp: Int,
        startTemp: Int,
        currentTemp: Int,
        elapsedTime: String,
        remainingTime: String,
        batteryCurrent: Int,
        batteryCurrentAvg: Int
    ) {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            mBatteryStressTestActivity?.setListData(
            batteryLevel,
            cpuTemp,
            startTemp,
            currentTemp,
            elapsedTime,
            remainingTime,
            batteryCurrent,
            batteryCurrentAvg
            )
        }
    }



    /**
     * Flash state as reported by the activity. False when the activity is gone or finishing.
     */
    private fun getFlashState(): Boolean {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            val isFlashOn = mBatteryStressTestActivity?.isFlashTurnedOn() == true
            Log.d(this.getCLASS_NAME(),"getFlashState()", "Flash state isFlashTurnedOn: $isFlashOn")
            return isFlashOn
        }
        Log.d(this.getCLASS_NAME(),"getFlashState()", "Flash state: false")
        return false
    }


    private fun isFlashAvailable(): Boolean {
        if (mBatteryStressTestActivity != null && !mBatteryStressTestActivity!!.isFinishing()) {
            val isFlashAvailable = mBatteryStressTestActivity?.isFlashAvailable() == true
            Log.d(this.getCLASS_NAME(),"isFlashAvailable()", "isFlashAvailable: $isFlashAvailable")
            return isFlashAvailable
        }
        Log.d(this.getCLASS_NAME(),"isFlashAvailable()", "isFlashAvailable: false")
        return false
    }


    /**
     * Credentials are only checked for emptiness in the log. The request goes out whenever a
     * session configuration exists, and the test finishes without a grade when it does not.
     */
    private fun initPerformanceGraphRequest(){
        val sessionConfig = this.getSessionConfiguration()

        if (sessionConfig != null){
            val clientId : ConfigCredentials? = sessionConfig.graphApiCredentials

            Log.d(this.getCLASS_NAME(),"initPerformanceGraphRequest", "clientIdIsEmpty: " + clientId?.clientId?.isEmpty().toString() + " keyIsEmpty: " + clientId?.key?.isEmpty().toString())

            requestPerformanceGraph()
        } else {
            Log.e(this.getCLASS_NAME(),"initPerformanceGraphRequest", "DiagnosticsSessionConfig instance was not found")
            onResultDataProcessingFinished(false, null)
        }
    }


    /**
     * Plays the default notification sound on its own thread with notification audio attributes.
     * The player is released when playback completes, and failures are only logged.
     */
    private fun playNotificationSound() {
        Thread {
            try {
                val player = MediaPlayer()
                player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                player.setAudioAttributes(AudioAttributes.Builder()
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                player.prepare()
                player.setOnCompletionListener { player.release() }
                player.start()
            } catch (e: Exception) {
                Log.e(this.getCLASS_NAME(),"Exception: $e")
                recordException(e)
            }
        }.start()
    }

    /**
     * Runs on every battery broadcast, including the sticky one delivered right after
     * registration. Broadcasts are ignored until the executor sets mInitialized. It updates the
     * status text, cancels or waits on precondition failures, and otherwise opens whichever latch
     * is pending.
     */
    private val mBatteryPluggedStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mBatteryStatusText = null
            if (mInitialized) {
                val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0
                val batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                mBatteryStatus = if (plugged) "Charging" else "Discharging"
                // A plugged charger blocks the test at any time unless chargers are allowed. A low
                // level blocks it only before analysis and sampling start. Note that EXTRA_LEVEL
                // is used here without dividing by the scale.
                if (plugged && !ALLOW_CHARGER || !mTestOngoing && !mAnalyzeOngoing && batteryLevel < mMinimumBatteryLevel) {
                    mBatteryStatusText = if (plugged && !ALLOW_CHARGER) {
                        context.getString(R.string.tc_battery_stress_charger_connected)
                    } else {
                        context.getString(R.string.tc_battery_stress_battery_low, mMinimumBatteryLevel, batteryLevel)
                    }
                    updateActionText()
                    // While the executor still waits on the start latch, only the message changes.
                    // The test has not started, so there is nothing to cancel.
                    if (mDevicePluggedLatch != null && mDevicePluggedLatch!!.count > 0) {
                        return
                    }
                    // Flags the cancel as a precondition failure before interrupting, so the
                    // executor restarts instead of failing.
                    mCancelDueToPreconditions = true
                    if (mTestExecutor != null) {
                        mTestExecutor?.interrupt()
                    }
                } else {
                    // Preconditions hold again: the start latch is opened once and cleared.
                    // Otherwise, a level change during analysis opens the analyze latch, and
                    // mAnalyzeBatteryLevel is reset to 0.
                    if (mDevicePluggedLatch != null && mDevicePluggedLatch!!.count > 0) {
                        mDevicePluggedLatch!!.countDown()
                        mDevicePluggedLatch = null
                    } else if (mAnalyzeBatteryLevel != 0 && mAnalyzeBatteryLevel != batteryLevel) {
                        if (mAnalyzeOngoingLatch != null && mAnalyzeOngoingLatch!!.count > 0) {
                            mAnalyzeOngoingLatch!!.countDown()
                            mAnalyzeOngoingLatch = null
                            mAnalyzeBatteryLevel = 0
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered on the activity, not on the test context. The flag lets unregister skip the call
     * when registration never happened.
     */
    private fun registerBatteryPluggedStateReceiver() {
        this.getMActivity()?.registerReceiver(this.mBatteryPluggedStateReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        this.mBatteryPluggedStateReceiverRegistered = true
    }

    /**
     * An IllegalArgumentException from a receiver that is no longer registered is logged. The flag
     * is cleared in every case.
     */
    private fun unregisterBatteryPluggedStateReceiver() {
        if (mBatteryPluggedStateReceiverRegistered) {
            try {
                getMActivity()?.unregisterReceiver(mBatteryPluggedStateReceiver)
            } catch (e: IllegalArgumentException) {
                Log.e(this.getCLASS_NAME(),"unregisterBatteryPluggedStateReceiver()", "IllegalArgumentException: $e", e)
                recordException(e)
            }
            mBatteryPluggedStateReceiverRegistered = false
        }
    }

    /**
     * Final step for every ending after sampling: success, exhausted retries, empty data or a
     * missing session. It closes the activity, stores the grade fields, builds the result JSON,
     * optionally saves the graph, adds issues and reports the result.
     */
    private fun onResultDataProcessingFinished(requestFinished: Boolean,
                                               requestResultObject: BatteryGradeResult?
    ) {
        // Asks the activity to close 1500 ms from now and ends the fetching state before the
        // result is built.
        this.finishActivity(1500)
        this.graphDataFetchingEnded()

        // Stays true when there is no session configuration, which makes buildTestCaseResult pass.
        var isUSB = true

        if (requestResultObject != null) {
            try {
                mBatteryGrade = requestResultObject.grade
                mGradeAccuracy = requestResultObject.gradeAccuracy
                mGradeAlgorithm = requestResultObject.gradeAlgorithm
                mGradeComment = requestResultObject.comment
                mBatteryPercentage = requestResultObject.gradePercentage.toFloat()

                if (SHOW_BATTERY_GRAPH) {
                    val extra = ExtraInfo(mBatteryPercentage, true)

                    this.setTestCaseExtraInfo(extra)
                }
            } catch (e: JSONException) {
                Log.e(this.getCLASS_NAME(),"Exception: $e")
                recordException(e)
            }
        } else {
            // Without a server result, the grade fields return to −1 and the API error details
            // become the comment.
            mBatteryGrade = -1
            mGradeAccuracy = -1
            mGradeAlgorithm = -1
            mGradeComment = mGraphApiComment
        }

        val resultJson = JSONObject()

        try {
            val sessionConfig = getSessionConfiguration()
            if (sessionConfig != null) {
                // USB sessions get the raw start, series and end data. Other sessions get the
                // grade, start and end data, and a result summary instead of the series.
                if (sessionConfig.diagnosticsType == DiagnosticsConstants.DiagnosticsType.PC_USB) {
                    resultJson.put("start_info", mStartBatteryData)
                    resultJson.put("battery_values", mBatteryValues)
                    resultJson.put("end_info", mEndBatteryData)
                    resultJson.put("battery_values_db", getDatabaseValuesJSON())
                } else {
                    isUSB = false
                    resultJson.put("battery_grade", mBatteryGrade)
                    resultJson.put("battery_values_db", getDatabaseValuesJSON())
                    resultJson.put("start_info", mStartBatteryData)
                    resultJson.put("end_info", mEndBatteryData)
                    resultJson.put("battery_values_result", getBatteryValuesResult())
                }
            }
        } catch (e: JSONException) {
            Log.e(this.getCLASS_NAME(),"onResultDataProcessingFinished", "JSON parse error: $e", e)
            recordException(e)
        }

        addData(DiagnosticsConstants.TestDataType.RESULT_JSON, resultJson)

        // The graph is saved and attached only when the option is on, the request succeeded and
        // SVG data was returned.
        if (SHOW_BATTERY_GRAPH) {
            val graphData: String? = if(requestResultObject?.graph != null) getGraphData(requestResultObject.graph!!) else null

            if (requestFinished && graphData != null) {
                val batteryGraphFile = FileUtils.createFile(this.getContext(), this.getContext().filesDir.toString() +
                        "/Northwind/DiagnosticsService/TestData", BATTERY_GRAPH)

                try {
                    FileOutputStream(batteryGraphFile).use { file ->
                        file.write(graphData.toByteArray(StandardCharsets.UTF_8))
                    }
                } catch (e: Exception) {
                    Log.e(this.getCLASS_NAME(),"onResultDataProcessingFinished", "Exception: $e", e)
                    recordException(e)
                }
                addData(DiagnosticsConstants.TestDataType.BATTERY_STRESS_TEST, GRAPH_API_FILE_TYPE, graphData)
            }
        }

        val testCaseResult = this.buildTestCaseResult(isUSB)

        // The below-threshold issue is added only for non-USB failures where the API reported
        // SUCCESS, so failures caused by a missing grade get no issue.
        if (testCaseResult.first == DiagnosticsConstants.TestCaseResult.TCR_FAILURE && !isUSB && mGraphApiStatusCode == GraphAPIStatus.SUCCESS) {
            addIssue(DiagnosticsConstants.TestIssue.TI_BATTERY_LEVEL_BELOW_THRESHOLD, DiagnosticsConstants.TestIssueSeverity.MEDIUM, null)
        }

        // Maps each server issue to a local issue and severity. An id that does not map makes the
        // !! throw, and the remaining issues are then skipped.
        try {
            val issues = requestResultObject?.issues

            if (issues != null && issues.size > 0) {
                for (batteryIssue in 0..issues.size - 1) {
                    val gradeIssue: GradeIssue = issues.get(batteryIssue)
                    val ti = DiagnosticsConstants.TestIssue.fromInteger(gradeIssue.id)!!
                    val tiSeverity = DiagnosticsConstants.TestIssueSeverity.fromInteger(gradeIssue.severity)!!
                    addIssue(ti, tiSeverity, null)
                }
            }
        } catch (e: Exception) {
            Log.e(this.getCLASS_NAME(), "onResultDataProcessingFinished", "batteryIssue Exception e: $e", e)
            recordException(e)
        }

        testCaseFinished(
            testCaseResult.first,
            testCaseResult.second,
            DiagnosticsConstants.TestResultSource.SERVICE,
            DiagnosticsConstants.ErrorCode.EDGS_OK,
            ""
        )
    }


    /**
     * Summary of the grading outcome, including the API status code and the grade fields, which
     * are −1 when there was no result.
     */
    private fun getBatteryValuesResult(): JSONObject {
        val resultValuesJSON = JSONObject()
        resultValuesJSON.put("battery_capacity", mBatteryCapacity)
        resultValuesJSON.put("elapsed_time", getElapsedTime())
        resultValuesJSON.put("grade_status", mGraphApiStatusCode)
        resultValuesJSON.put("battery_grade", mBatteryGrade)
        resultValuesJSON.put("battery_performance_level",mBatteryPercentage)
        resultValuesJSON.put("grade_accuracy",mGradeAccuracy)
        resultValuesJSON.put("grade_algorithm",mGradeAlgorithm)
        resultValuesJSON.put("comment",mGradeComment)

        return resultValuesJSON
    }


    /**
     * Builds a device-description JSON from model identifiers, screen size and density, NFC
     * support, RAM and storage in GB. A JSONException leaves the fields written so far.
     */
    private fun createModelInfoQuery() :String{
        val deviceInfoJson = JSONObject()
        try {
            val size = DeviceInformation.getScreenSize(context)

            deviceInfoJson.put("manufacturer", DeviceInformation.getManufacturer())
                .put("hardware_id", Build.DEVICE)
                .put("hw_id", DeviceInformation.getHardwareID())
                .put("model_code", DeviceInformation.getModelCode())
                .put("product_code", DeviceInformation.getProductCode())
                .put("screen_x", size.width)
                .put("screen_y", size.height)
                .put("nfc", DeviceInformation.isNFCSupported(context))
                .put("screen_ppi", DeviceInformation.getScreenDPI(context))
                .put("ram",getRAM())
                .put("storage" , getStorage())
                .put("ram" , getRAM())

        } catch (e: JSONException) {
            Log.recordException(e)
            recordException(e)
        }
        return deviceInfoJson.toString()
    }


    /**
     * Sums the data and system partition sizes, adds external storage only when it is neither
     * emulated nor removable, and rounds up to the next power of two. For example, 100 GB becomes
     * 128.
     */
    private fun getStorage(): Int {
        val internalStorageSize = Environment.getDataDirectory().totalSpace + Environment.getRootDirectory().totalSpace

        val totalSize = if (!android.os.Environment.isExternalStorageEmulated()
            && !android.os.Environment.isExternalStorageRemovable())
            internalStorageSize + Environment.getExternalStorageDirectory().totalSpace else internalStorageSize

        // Integer division happens before the conversion, so fractions are dropped. For example,
        // 119.7 GB becomes 119.
        val totalStorageGB = (totalSize / GIGA_BYTE).toDouble()

        Log.d(this.getCLASS_NAME(),"getStorage()","Total Storage in gigabytes (GB): $totalStorageGB");
        return when {
            totalStorageGB <= 2 -> 2
            totalStorageGB <= 4 -> 4
            totalStorageGB <= 8 -> 8
            totalStorageGB <= 16 -> 16
            totalStorageGB <= 32 -> 32
            totalStorageGB <= 64 -> 64
            totalStorageGB <= 128 -> 128
            totalStorageGB <= 256 -> 256
            totalStorageGB <= 512 -> 512
            totalStorageGB <= 1024 -> 1024
            totalStorageGB <= 2048 -> 2048
            else -> totalStorageGB.toInt()
        }
    }


    /**
     * Total RAM in GB, rounded to the nearest whole number. For example, 5.6 GB gives 6.
     */
    private fun getRAM():Int{
        val activityManager = getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val memoryInfo = ActivityManager.MemoryInfo()

        activityManager.getMemoryInfo(memoryInfo)

        val totalRamInGB = (memoryInfo.totalMem.toFloat() / GIGA_BYTE).roundToInt()

        Log.d(this.getCLASS_NAME(),"getRAM()","Total Ram in gigabytes (GB): $totalRamInGB")

        return totalRamInGB
    }

    private val GIGA_BYTE: Long = 1024L * 1024 * 1024

    /**
     * Battery capacity in mAh from the device database, with −1 while unknown. runStressTest uses
     * it only when positive.
     */
    private var mDeviceInFoBatteryCapacity = -1

    private var mDeviceInfoBatteryTechnology: String? = ""

    /**
     * Runs the model lookup on an IO coroutine, so its result may arrive after sampling has ended.
     * Only a SUCCESS status updates the two fields, and failures are silent.
     */
    private fun requestDeviceInfoData() {

        CoroutineScope(Dispatchers.IO).launch {

            // Skips the lookup when a capacity is already known from an earlier call on this
            // instance.
            if (mDeviceInFoBatteryCapacity > 0) return@launch

            val modelInfoRequest = getModelInfoRequestData()

            val deviceRepository : DeviceRepository = NetworkUtils.getDeviceRepository(context)

            val result = deviceRepository.getModelInfo(modelInfoRequest)
            if (result.isSuccess) {
                Log.d(getCLASS_NAME(),"getWirelessSupport()", "API response: $result")
                val response = result.getOrNull()!!
                when (response.status) {
                    DeviceInfoApiStatusCode.SUCCESS -> {
                        val deviceInfoResponse: ModelInfoResponse = response
                        mDeviceInFoBatteryCapacity = deviceInfoResponse.batterySize
                        mDeviceInfoBatteryTechnology = deviceInfoResponse.battery
                    }
                }
            }
        }
    }

    /**
     * Sends the model code both as modelCode and as modelNameOrCode.
     */
    private fun getModelInfoRequestData():ModelInfoRequest{
        return ModelInfoRequest(
            manufacturer = DeviceInformation.getManufacturer(),
            modelCode = DeviceInformation.getModelCode(),
            hwId = DeviceInformation.getHardwareID(),
            modelNameOrCode = DeviceInformation.getModelCode())
    }

    /**
     * The lookup runs only when there is a session configuration.
     */
    private fun fetchModelInformation() {
       val sessionConfig: DiagnosticsSessionConfig = this.getSessionConfiguration() ?: return
       sessionConfig.deviceDatabase
        requestDeviceInfoData()
    }

    /**
     * Sends the grade request on an IO coroutine and hands the outcome to
     * onResultDataProcessingFinished or to retryRequestPerformanceGraph. Retries start new
     * coroutines rather than looping.
     */
    private fun requestPerformanceGraph() {

            CoroutineScope(Dispatchers.IO).launch {
                var errorBasedRetry = true
                graphDataFetchingStarted()
                val graphRepository : GraphRepository = NetworkUtils.getGraphRepository(context)
                val result = graphRepository.getBatteryGrade(batteryGradeRequest!!)
                // Preset so that a transport failure without a response is recorded as
                // INTERNAL_ERROR.
                mGraphApiStatusCode = GraphAPIStatus.INTERNAL_ERROR

                if (result.isSuccess && result.getOrNull() != null) {

                    val response: BatteryGradeResponse = result.getOrNull()!!

                    mGraphApiComment = response.errorDetails?: ""
                    mGraphApiStatusCode = response.status

                    // INVALID_PARAMETERS is handled like a successful response
                    if (response.status == GraphAPIStatus.SUCCESS || response.status == GraphAPIStatus.INVALID_PARAMETERS) {
                        Log.d(getCLASS_NAME(),"requestPerformanceGraph", "API responded with OK")
                        onResultDataProcessingFinished(true, response.result)
                    } else {
                        // Signature, authentication, command, content and configuration errors are
                        // not retried. All other statuses may be retried while attempts remain.
                        when (response.status) {
                            GraphAPIStatus.INTERNAL_ERROR -> {
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: INTERNAL_ERROR")
                            }
                            GraphAPIStatus.SIGNATURE_ERROR -> {
                                errorBasedRetry = false
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: SIGNATURE_ERROR")
                            }
                            GraphAPIStatus.AUTHENTICATION_ERROR -> {
                                errorBasedRetry = false
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: AUTHENTICATION_ERROR")
                            }
                            GraphAPIStatus.DATABASE_ERROR -> {
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: DATABASE_ERROR")
                            }
                            GraphAPIStatus.UNKNOWN_COMMAND -> {
                                errorBasedRetry = false
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: UNKNOWN_COMMAND")
                            }
                            GraphAPIStatus.INVALID_REQUEST_CONTENT -> {
                                errorBasedRetry = false
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: INVALID_REQUEST_CONTENT")
                            }
                            GraphAPIStatus.SERVER_NOT_READY_YET -> {
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: SERVER_NOT_READY_YET")
                            }
                            GraphAPIStatus.OBJECT_NOT_FOUND -> {
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: OBJECT_NOT_FOUND")
                            }
                            GraphAPIStatus.ERROR_WITH_APPLE_VPP -> {
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: ERROR_WITH_APPLE_VPP")
                            }
                            GraphAPIStatus.INVALID_TOKEN_CONFIG -> {
                                errorBasedRetry = false
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: INVALID_TOKEN_CONFIG")
                            }
                            GraphAPIStatus.INVALID_APP_ID_CONFIG -> {
                                errorBasedRetry = false
                                Log.e(getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: INVALID_APP_ID_CONFIG")
                            }
                            else -> {
                            }
                        }
                        Log.e(getCLASS_NAME(),"requestPerformanceGraph", "Error details: " + response.errorDetails)

                        this@BatteryStressTest.retryRequestPerformanceGraph(errorBasedRetry)
                    }
                } else {
                    // A failed call with no response is always retryable.
                    val ex = result.exceptionOrNull()!!
                    errorBasedRetry = true
                    Log.e(this@BatteryStressTest.getCLASS_NAME(),"requestPerformanceGraph", "API request failed - Reason: Exception %s", ex)

                    this@BatteryStressTest.retryRequestPerformanceGraph(errorBasedRetry)
                }
            }
    }

    /**
     * Retries only while attempts remain. For example, with 3 left, failures 1 to 3 each trigger
     * another request, and the 4th finishes the test without a grade.
     */
    private fun retryRequestPerformanceGraph(canRetry: Boolean) {
        Log.i(this.getCLASS_NAME(),"retryRequestPerformanceGraph()", "canRetry: $canRetry")

        if (canRetry && this.mGraphFetchRetriesLeft > 0) {
            this.mGraphFetchRetriesLeft--
            requestPerformanceGraph()
        } else {
            onResultDataProcessingFinished(false, null)
        }
    }

    /**
     * Reads the GPS provider state on each access. False when the LocationManager is unavailable.
     */
    private val isGPSProviderEnabled: Boolean
        get() {
            val locationManager: LocationManager? = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            val isEnabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
            Log.d(this.getCLASS_NAME(), "isGPSProviderEnabled()", "is Provider Enabled: $isEnabled")
            return isEnabled

        }

    /**
     * Reads the Bluetooth adapter state on each access. False without a manager or adapter.
     */
    private val isBluetoothAdapterEnabled: Boolean
        get() {
            val bluetoothManager: BluetoothManager? = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            val isEnabled: Boolean = bluetoothManager?.adapter?.isEnabled == true
            Log.d(this.getCLASS_NAME(),"isBluetoothAdapterEnabled()", "isEnabled: $isEnabled")
            return isEnabled
        }

    /**
     * Returns every static option to its default. parseOptions calls this before applying the
     * session options.
     */
    private fun resetOptions() {
        TEST_LEVEL_DROP = DEFAULT_TEST_LEVEL_DROP_HIGH
        TEST_LEVEL_DROP_PERCENTAGE = DEFAULT_TEST_LEVEL_DROP_PERCENTAGE
        TEST_MIN_BATTERY_LEVEL = DEFAULT_TEST_MIN_BATTERY_LEVEL
        TEST_FAILURE_LEVEL = DEFAULT_TEST_FAILURE_LEVEL
        VALUES_TO_JSON_INTERVAL = DEFAULT_VALUES_TO_JSON_INTERVAL
        ANALYZE_ENABLED = DEFAULT_ANALYZE_ENABLED
        ALLOW_CHARGER = DEFAULT_ALLOW_CHARGER
        SHOW_BATTERY_GRAPH = DEFAULT_SHOW_BATTERY_GRAPH

        GRADE_2_LIMIT = DEFAULT_GRADE_2_LIMIT
        GRADE_3_LIMIT = DEFAULT_GRADE_3_LIMIT
        GRADE_4_LIMIT = DEFAULT_GRADE_4_LIMIT
        GRADE_5_LIMIT = DEFAULT_GRADE_5_LIMIT
    }

    protected override fun canNotifyInstanceDataListeners(): Boolean {
        return true
    }


    // Graph API request status codes
    private object GraphAPIStatus {
        /**
         * Status codes returned by the grading API. SUCCESS and INVALID_PARAMETERS both lead to
         * result processing.
         */
        const val INTERNAL_ERROR = -1
        const val SUCCESS = 0

        const val SIGNATURE_ERROR = 1000
        const val AUTHENTICATION_ERROR = 1001
        const val INVALID_PARAMETERS = 1002
        const val DATABASE_ERROR = 1003
        const val UNKNOWN_COMMAND = 1004
        const val INVALID_REQUEST_CONTENT = 1005
        const val SERVER_NOT_READY_YET = 1006
        const val OBJECT_NOT_FOUND = 1007
        const val ERROR_WITH_APPLE_VPP = 1008
        const val INVALID_TOKEN_CONFIG = 1009
        const val INVALID_APP_ID_CONFIG = 1010
    }

    /**
     * Status codes of the device-model lookup. Only SUCCESS is acted on.
     */
    private object DeviceInfoApiStatusCode {
        const val SUCCESS = 0
        const val SIGNATURE_ERROR = 1000
        const val AUTHENTICATION_ERROR = 1001
        const val INVALID_PARAMETERS = 1002
        const val DATABASE_ERROR = 1003
        const val UNKNOWN_COMMAND = 1004
        const val INVALID_REQUEST_CONTENT = 1005
        const val ONLY_MODEL_FOUND = 1113
        const val NOTHING_FOUND = 1100
        const val INTERNAL_ERROR = -1
    }
}
