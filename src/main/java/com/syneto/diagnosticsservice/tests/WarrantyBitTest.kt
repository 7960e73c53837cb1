/*
 * Checks, on devices whose manufacturer is Samsung, whether either warranty-bit system property is
 * set to "1". run() reads ro.warranty_bit and ro.boot.warranty_bit. If both are empty, it records
 * an informative issue and finishes as skipped without adding data. Otherwise both raw values go
 * into a result JSON added as test data, and the test fails with a major issue when either equals
 * "1" or passes if neither does. isSupported gates the test on the companion's manufacturer check,
 * and the companion also holds the single shared instance.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.os.Build

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.SystemProperties

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class WarrantyBitTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    /**
     * Delegates to the companion check and logs the result each time it is asked.
     */
    override fun isSupported(): Boolean {
        val isSupported = isTestSupported()
        Log.d(CLASS_NAME, "isSupported", "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        super.testCaseStarted(-1)
        val ro_warranty_bit = SystemProperties.get("ro.warranty_bit", "")
        val ro_boot_warranty_bit = SystemProperties.get("ro.boot.warranty_bit", "")
        // The test is skipped only when both values are empty. Because && short-circuits, the
        // second !! is reached only when the first value is empty. For example, "" with "0" goes
        // on to the result path and passes.
        if (ro_warranty_bit!!.isEmpty() && ro_boot_warranty_bit!!.isEmpty()) {
            Log.e(CLASS_NAME, "run()", "TI_INFORMATION_NOT_AVAILABLE, Test skipped")
            super.addIssue(DiagnosticsConstants.TestIssue.TI_INFORMATION_NOT_AVAILABLE, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE)
            // The return after this call means a skipped run never adds test data.
            super.testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_SKIPPED, context.getString(R.string.test_case_result_general_TCR_SKIPPED, TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
            return
        }
        val resultJSON = JSONObject()
        // Values are stored exactly as read, empty ones included, so the report shows which
        // property was present.
        try {
            resultJSON.put("ro_warranty_bit", ro_warranty_bit)
            resultJSON.put("ro_boot_warranty_bit", ro_boot_warranty_bit)
        } catch (e: JSONException) {
            Log.e(CLASS_NAME, "run()", "JSONException: $e")
            e.printStackTrace()
        }
        val testData = TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, resultJSON)
        super.addData(testData)
        // This is an exact string match on "1": "" with "1" fails, "0" with "0" passes, and any
        // other value such as "2" also passes.
        if (ro_warranty_bit == "1" || ro_boot_warranty_bit == "1") {
            Log.e(CLASS_NAME, "run()", "TI_SAMSUNG_WARRANTY_BIT_SET, Test Failed")
            super.addIssue(
                DiagnosticsConstants.TestIssue.TI_SAMSUNG_WARRANTY_BIT_SET,
                DiagnosticsConstants.TestIssueSeverity.MAJOR,
                testData
            )
            super.testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )
        } else {
            super.testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, ""
            )
        }
    }

    init {
        instance = this
        CLASS_NAME = "WarrantyBitTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_WARRANTY_BIT
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    companion object {
        var instance: WarrantyBitTest? = null

        /**
         * The first call builds the test; later calls return the same object and disregard their
         * arguments.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = WarrantyBitTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_warranty_bit_name)
        }

        fun getTestCaseDescription(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_warranty_bit_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            // The manufacturer name is lowercased before comparing, so "Samsung" and "SAMSUNG"
            // both match.
            return Build.MANUFACTURER.lowercase(Locale.getDefault()) == "samsung"
        }

    }
}
