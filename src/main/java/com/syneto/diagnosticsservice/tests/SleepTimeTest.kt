/*
 * Measures how much of the time since boot the device spent in deep sleep, and reports it as a
 * diagnostics result. On construction the test registers itself as the companion's shared instance
 * and fills the identity fields it inherits from BaseTest. run then reads both system clocks,
 * derives whole hours and a sleep percentage, and attaches them as JSON result data. It finishes
 * with a warning or a pass, and every caller of getInstance shares this one object.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.os.SystemClock
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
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
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Sleep time case:
 * Checks how much of the device uptime was spent sleeping.
 */
class SleepTimeTest constructor(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) :
    BaseTest(cx, sessionConfiguration) {

    /**
     * Runs on any construction, so a direct constructor call replaces whatever getInstance handed
     * out before; name and description come from the companion's string resource lookups.
     */
    init {
        instance = this
        CLASS_NAME = "SleepTimeTest"
        TEST_CASE_ID = TestCase.TC_SLEEPTIME
        TEST_CASE_TYPE = TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        // Initialize the cast status
        initCastStatus()
    }

    override fun run(context: Context) {

        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")

        // Start test execution
        testCaseStarted(-1)

        // Get uptime
        val uptimeMillis = SystemClock.uptimeMillis()
        // uptimeMillis stops counting during deep sleep while elapsedRealtime keeps going, so
        // their difference is the time asleep since boot.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Both hour values are truncated toward zero: for example, 30 h elapsed with 25 h uptime
        // gives hours 30, hours2 5 and percentage 16.
        val hours = TimeUnit.MILLISECONDS.toHours(elapsedRealtime)
        val hours2 = TimeUnit.MILLISECONDS.toHours(elapsedRealtime - uptimeMillis)
        // Within the first hour after boot both values are 0, so the float division gives NaN,
        // which toInt turns into 0 instead of throwing.
        val percentage = (hours2.toFloat() / hours * 100).toInt()

        // Log the uptime values
        Log.d(CLASS_NAME, "run()",
            """
                                Device uptime values: 
                                ......................................... Use time:           ${formatElapsedTimeOver24h(
                uptimeMillis
            )}
                                ......................................... Sleep time (h):     $hours2
                                ......................................... Sleep time %:       $percentage%
                                
                                """.trimIndent()
        )

        // Save the data
        var jsonData = JSONObject()
        // A JSONException is swallowed here, so the stored data can lack any key not yet written.
        try {
            // This key holds total hours since boot, sleep included, not hours of uptime.
            jsonData.put("active_state_hours", hours)
            jsonData.put("passive_state_hours", hours2)
            jsonData.put("passive_time_percentage", percentage)
        } catch (e: JSONException) {
        }
        val testCaseData = TestCaseData.constructJsonData(
            TestDataType.RESULT_JSON,
            jsonData
        )
        // The same data object is stored as the result and attached to the issue below. A warning
        // needs more than 24 hours since boot and less than 20 percent asleep, so the 30 h / 16 %
        // example warns, while exactly 24 h passes.
        addData(testCaseData)

        // Check the uptime
        if (hours > SLEEP_TIME_WARNING_UPTIME_LIMIT && percentage < SLEEP_TIME_PERCENTAGE_LIMIT) {

            // Log the issue
            Log.d(CLASS_NAME, "run()", "TI_WAKE_TIME_EXCEEDED, Test Passed with issues")

            // Send the issue associated with the test case
            addIssue(
                TestIssue.TI_WAKE_TIME_EXCEEDED,
                TestIssueSeverity.INFORMATIVE,
                testCaseData
            )

            // Finish the test case
            testCaseFinished(
                TestCaseResult.TCR_WARNING, context.getString(
                    R.string.test_case_result_general_TCR_WARNING, TEST_NAME
                ),
                TestResultSource.SERVICE, ErrorCode.EDGS_OK,
                ""
            )
        } else {

            // Finish the test case
            testCaseFinished(
                TestCaseResult.TCR_PASSED, context.getString(
                    R.string.test_case_result_general_TCR_PASSED, TEST_NAME
                ),
                TestResultSource.SERVICE, ErrorCode.EDGS_OK,
                ""
            )
        }
    }

    /**
     * This method allows to format the elapsed time.
     */
    private fun formatElapsedTimeOver24h(elapsedTime: Long): String {
        // Hours are printed only from 24 hours on, and below that the prefix is "0". For example,
        // 3 h 5 min prints "0:05:00", while 90,061,000 ms (25 h 1 min 1 s) prints "25:01:01".
        val elapsedTimeOver24h: Long = if (SLEEP_TIME_WARNING_UPTIME_LIMIT * 60 * 60 * 1000 <= elapsedTime) {
            elapsedTime / (60 * 60 * 1000)
        } else {
            0
        }
        val s = elapsedTimeOver24h.toString()
        val f = SimpleDateFormat(":mm:ss", Locale.getDefault())
        // Formatting in UTC stops the device's time zone offset from shifting the minutes and
        // seconds read from the millisecond count.
        f.timeZone = TimeZone.getTimeZone("UTC")
        return s + f.format(elapsedTime)
    }

    /**
     * Returns no activity class, because run does all the work itself.
     */
    override fun getTestActivity(): Class<*>? = null

    override fun isSupported(): Boolean = true

    companion object {
        /**
         * The 24-hour limit below serves twice: as the warning's uptime threshold and as the point
         * where the formatter starts printing hours.
         */
        private const val SLEEP_TIME_PERCENTAGE_LIMIT = 20
        private const val SLEEP_TIME_WARNING_UPTIME_LIMIT = 24

        /**
         * Shared instance, assigned both by getInstance and by every constructor call.
         */
        var instance: SleepTimeTest? = null

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // Created on first request only; later calls ignore their context and configuration
            // arguments and return the first object.
            if (null == instance) {
                instance = SleepTimeTest(context, sessionConfiguration)
            }
            return instance!!
        }

        /**
         * No runtime permissions are requested, since only the system clocks are read.
         */
        fun getNeededPermissions(): Array<String> = arrayOf()

        fun isTestSupported(): Boolean = true

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_sleeptime_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_sleeptime_description)
        }

        fun getTestCaseExecutionType(): TestType = TestType.TT_AUTOMATIC
    }
}
