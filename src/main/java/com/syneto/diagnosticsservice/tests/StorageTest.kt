/*
 * Measures internal storage and reports a pass or a warning depending on the share of free space.
 * run reads free and total internal memory from Utils, derives an integer percentage and logs
 * internal and external figures. It then attaches a JSON result of byte counts and the percentage
 * to the test case. It finishes with TCR_PASSED when at least FREE_SPACE_PASS_LIMIT percent is
 * free, otherwise with TCR_WARNING plus an informative issue. The companion caches a single
 * instance and exposes static metadata, and the init block copies that metadata into the BaseTest
 * fields.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.util.Utils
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

import org.json.JSONException
import org.json.JSONObject

class StorageTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    companion object {

        var instance: StorageTest? = null

        /**
         * Equals 1024 * 1024 = 1,048,576. It turns the Utils figures, which the logs label as MB,
         * into the byte counts stored in the JSON.
         */
        private const val MEGA_BYTE: Long = 1024 * 1024

        /**
         * The threshold is inclusive: a computed percentage of 10 passes, while 9 gives a warning.
         */
        private const val FREE_SPACE_PASS_LIMIT = 10

        /**
         * Returns the cached instance when present, so the context and session configuration of
         * later calls are not used.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = StorageTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String =
            context.getString(R.string.tc_storage_name)

        fun getTestCaseDescription(context: Context): String =
            context.getString(R.string.tc_storage_description)

        fun getTestCaseExecutionType(): TestType = TestType.TT_AUTOMATIC

        fun getNeededPermissions(): Array<String> = arrayOf()

        fun isTestSupported(): Boolean = true
    }

    init {
        instance = this
        CLASS_NAME = "StorageTest"
        TEST_CASE_ID = TestCase.TC_STORAGE
        TEST_CASE_TYPE = TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }


    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run", "run '$TEST_NAME' for device")
        // Set the test case as started
        testCaseStarted(-1)

        val freeInternalMemory = Utils.getAvailableInternalMemory()
        val totalInternalMemory = Utils.getTotalInternalMemory()

        // Whatever the division yields is scaled by 100, and toInt() drops any fraction, so a
        // value of 12.8 would become 12.
        val freeInternalMemoryPercentages = (freeInternalMemory / totalInternalMemory * 100).toInt()
        Log.d(CLASS_NAME, "run", "Available internal storage (MB): $freeInternalMemory")
        Log.d(CLASS_NAME, "run", "Total internal storage (MB): $totalInternalMemory")
        // External figures are only logged; they enter neither the JSON nor the verdict.
        Log.d(CLASS_NAME, "run", "Available external storage (MB): " + Utils.getAvailableExternalMemory(context))
        Log.d(CLASS_NAME, "run", "Total external storage (MB): " + Utils.getTotalExternalMemory(context))
        Log.d(CLASS_NAME, "run", "Internal storage available (%): $freeInternalMemoryPercentages")

        val resultJson = JSONObject()
        try {
            // Each figure is cut to Int before the multiply with the Long constant, so the product
            // is a Long. For example, 2048 gives 2048 * 1,048,576 = 2,147,483,648, which would not
            // fit in an Int.
            resultJson.put("free_storage", (freeInternalMemory.toInt() * MEGA_BYTE))
            // used_storage is total minus free, subtracted before the result is cut to Int.
            resultJson.put("used_storage", ((totalInternalMemory - freeInternalMemory).toInt() * MEGA_BYTE))
            resultJson.put("total_storage", (totalInternalMemory.toInt() * MEGA_BYTE))
            resultJson.put("free_percentage", freeInternalMemoryPercentages)

        } catch (e: JSONException) {
            // A JSONException stops the remaining puts, but execution continues and any keys
            // already added are still attached below.
            Log.e(CLASS_NAME, "run", "JSONException: $e")
            e.printStackTrace()
        }

        // Add the result to the test case
        val data = TestCaseData.Companion.constructJsonData(TestDataType.RESULT_JSON, resultJson)
        // The same data object is attached here and, in the warning branch, also passed along with
        // the issue.
        addData(data)

        // Pass if at least FREE_SPACE_PASS_LIMIT percent of internal storage is free, otherwise warn
        if (freeInternalMemoryPercentages >= FREE_SPACE_PASS_LIMIT) {
            // Prepare the result of the test case
            val result = TestCaseResult.TCR_PASSED
            val testResult = context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME)
            val source = TestResultSource.SERVICE
            val errCode = ErrorCode.EDGS_OK
            val errorMessage = ""

            // Set the test case as finished
            testCaseFinished(result, testResult, source, errCode, errorMessage)
        } else {

            // Low free space is reported as a warning with an INFORMATIVE issue and error code
            // EDGS_OK, not as a failure.
            Log.e(CLASS_NAME, "run", "TI_INTERNAL_MEMORY_FULL, Test Passed with issues")
            // Add the issue to the test case
            addIssue(TestIssue.TI_INTERNAL_MEMORY_FULL, TestIssueSeverity.INFORMATIVE, data)
            // Prepare the result of the test case
            val result = TestCaseResult.TCR_WARNING
            val testResult = context.getString(R.string.test_case_result_general_TCR_WARNING, TEST_NAME)
            val source = TestResultSource.SERVICE
            val errCode = ErrorCode.EDGS_OK
            val errorMessage = ""

            // Set the test case as finished
            testCaseFinished(result, testResult, source, errCode, errorMessage)
        }
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun isSupported(): Boolean {
        return true
    }

}
