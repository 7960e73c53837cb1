/*
 * Defines the TC_STOLEN_CHECK test case as an automatic test that reports itself as unsupported.
 * When run, it finishes at once with a not-implemented result. The companion caches one instance
 * and exposes the static metadata, such as name, description, execution type, permissions and
 * support flag, without needing an instance. The init block copies the same metadata into the
 * BaseTest fields before calling initCastStatus.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class StolenCheckTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    companion object {

        var instance: StolenCheckTest? = null

        /**
         * Creates the shared instance only when none exists. Later calls return that instance
         * unchanged and ignore the context and session configuration they pass in.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = StolenCheckTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String =
            context.getString(R.string.tc_stolen_check_name)

        fun getTestCaseDescription(context: Context): String =
            context.getString(R.string.tc_stolen_check_description)

        fun getTestCaseExecutionType(): TestType = TestType.TT_AUTOMATIC

        fun getNeededPermissions(): Array<String> = arrayOf()

        fun isTestSupported(): Boolean = false
    }

    /**
     * Stays false in this class, so isSupported() agrees with the companion's isTestSupported().
     */
    private var isSupported:Boolean = false

    init {
        // Every construction replaces the cached companion instance, including one not made
        // through getInstance.
        instance = this
        CLASS_NAME = "StolenCheckTest"
        TEST_CASE_ID = TestCase.TC_STOLEN_CHECK
        TEST_CASE_TYPE = TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    /**
     * Reports start and finish back to back with TCR_NOT_IMPLEMENTED, source SERVICE and error
     * code EDGS_NOT_IMPLEMENTED; nothing on the device is inspected.
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '" + TEST_NAME + "' for device")
        // Set the test case as started
        testCaseStarted(-1)
        // Prepare the result of the test case
        val result = TestCaseResult.TCR_NOT_IMPLEMENTED
        val testResult = context.getString(R.string.test_case_result_general_NOT_IMPLEMENTED)
        val source = TestResultSource.SERVICE
        val errCode = ErrorCode.EDGS_NOT_IMPLEMENTED
        val errorMessage = ("Test case implementation pending.")

        // Set the test case as finished
        testCaseFinished(result, testResult, source, errCode, errorMessage)
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

}
