package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Placeholder like the other performance tests (network, storage and CPU speed): never supported and, if run anyway, reports itself as not implemented.
 */
class MemorySpeedTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        instance = this
        CLASS_NAME = "MemorySpeedTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_MEMORY_SPEED
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isTestSupported()
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)
        testCaseFinished(
            DiagnosticsConstants.TestCaseResult.TCR_NOT_IMPLEMENTED,
            context.getString(R.string.test_case_result_general_NOT_IMPLEMENTED),
            DiagnosticsConstants.TestResultSource.SERVICE,
            DiagnosticsConstants.ErrorCode.EDGS_NOT_IMPLEMENTED,
            "")
    }

    companion object {
        private var instance: MemorySpeedTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            instance = instance ?: MemorySpeedTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_memory_speed_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_memory_speed_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return false
        }
    }
}
