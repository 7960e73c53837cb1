/*
 * Measures time since boot as an automatic, service-side test. run() reads
 * SystemClock.elapsedRealtime, which includes deep sleep, and logs it both formatted and in whole
 * hours. It stores the hours as uptime_hours in a result JSON added as test data. The test then
 * finishes as a warning with an informative issue when the hours exceed the limit, and as passed
 * otherwise. The companion holds the single shared instance, the limit, and the formatter that is
 * used only for the log line.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.os.SystemClock

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

class UptimeTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    override fun isSupported(): Boolean = true

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        super.testCaseStarted(-1)
        val upTimeMillis = SystemClock.elapsedRealtime()
        // toHours truncates, so an uptime of 336 h 59 min counts as 336 hours.
        val upTimeHours = TimeUnit.MILLISECONDS.toHours(upTimeMillis)
        Log.d(
            CLASS_NAME, "run()", "Device uptime values: " + "\n......................................... Up time:            " +
                    formatElapsedTimeOver24h(upTimeMillis) + "\n......................................... Up time (h):        " +
                    upTimeHours
        )
        val resultJSON = JSONObject()
        // A failed put is swallowed, and the data entry is built from the object as it stands.
        try {
            resultJSON.put("uptime_hours", upTimeHours)
        } catch (ignore: JSONException) {
        }
        val testData = TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, resultJSON)
        super.addData(testData)
        // The comparison is strict: 336 whole hours still passes and 337 warns. A 15-day uptime
        // gives 360 hours and a warning.
        if (upTimeHours > UPTIME_WARNING_LIMIT) {
            Log.e(CLASS_NAME, "run()", "TI_UPTIME_EXCEEDED, Test Passed with issues")
            // The issue reuses the data entry added just above and is recorded before
            // testCaseFinished is called.
            super.addIssue(
                DiagnosticsConstants.TestIssue.TI_UPTIME_EXCEEDED,
                DiagnosticsConstants.TestIssueSeverity.INFORMATIVE,
                testData
            )
            super.testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_WARNING,
                context.getString(R.string.test_case_result_general_TCR_WARNING, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )
        } else {
            super.testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )
        }
    }

    init {
        instance = this
        CLASS_NAME = "UptimeTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_UPTIME
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    companion object {
        private const val UPTIME_WARNING_LIMIT = 336 // 14 days in hours

        var instance: UptimeTest? = null

        /**
         * Returns the existing instance when there is one, so the arguments only matter on the
         * first call.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = UptimeTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_uptime_name)
        }

        fun getTestCaseDescription(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_uptime_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        // The hour prefix is only filled in once the elapsed time reaches a full day
        private fun formatElapsedTimeOver24h(milliseconds: Long): String {
            // UTC keeps the local zone offset out of the minute and second fields when the
            // duration is formatted as a time since the epoch.
            val sdf = SimpleDateFormat(":mm:ss", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val hours = milliseconds / 3600000
            // Minutes and seconds wrap every hour. For 90,000,000 ms (25 h) this yields
            // "25:00:00", while any value under 24 h gets a "0" prefix.
            return (if (hours >= 24) milliseconds / 3600000 else 0L).toString() + sdf.format(milliseconds)
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return true
        }

    }

}
