package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Robotic screen scratch grading: the screen is graded outside this device (DGS helper), so the test has no screen of
 * its own. It starts and waits until DiagnosticsService.finishOngoingTestCase hands over the helper's result, which is
 * attached as the result data. Like the other grading tests it passes once a result is recorded.
 * Supported only when the session holds grading API credentials.
 */
class ScreenScratchTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        instance = this
        CLASS_NAME = "ScreenScratchTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SCREEN_SCRATCH
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isTestSupported(sessionConfiguration)
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device, waiting for the grading result")
        testCaseStarted(-1)
    }

    override fun handleFinish() {
        super.handleFinish()
        val resultData = mDgsHelperResultData
        if (resultData != null) {
            addData(DiagnosticsConstants.TestDataType.RESULT_JSON, resultData)
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, "")
        } else {
            addIssue(DiagnosticsConstants.TestIssue.TI_NO_DATA_FROM_COMPONENT, DiagnosticsConstants.TestIssueSeverity.MEDIUM)
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK, "")
        }
    }

    companion object {
        private var instance: ScreenScratchTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            instance = instance ?: ScreenScratchTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_screen_scratch_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_screen_scratch_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(sessionConfiguration: DiagnosticsSessionConfig?): Boolean {
            return sessionConfiguration?.gradingApiCredentials != null
        }
    }
}
