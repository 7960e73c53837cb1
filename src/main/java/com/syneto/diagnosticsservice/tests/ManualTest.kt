package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Placeholder like the other accessories without a check (Apple Pencil, SIM tool): never supported, no activity, and run does nothing.
 */
class ManualTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        instance = this
        CLASS_NAME = "ManualTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_MANUAL
        TEST_NAME = getTestCaseName(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isTestSupported()
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {}

    companion object {
        private var instance: ManualTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            instance = instance ?: ManualTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_manual_name)
        }

        @Suppress("UNUSED_PARAMETER")
        fun getTestCaseDescription(context: Context): String {
            return ""
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_UNDEFINED
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return false
        }
    }
}
