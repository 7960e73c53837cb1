package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.SalesBoxContentTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Interactive test whose work happens in SalesBoxContentTestActivity (the checklist of the box's items). run() is
 * empty because the service does not drive it.
 */
class SalesBoxContentTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        instance = this
        CLASS_NAME = "SalesBoxContentTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SALES_BOX_CONTENT
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isTestSupported()
    }

    override fun getTestActivity(): Class<*>? {
        return SalesBoxContentTestActivity::class.java
    }

    override fun run(context: Context) {}

    companion object {
        private var instance: SalesBoxContentTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            instance = instance ?: SalesBoxContentTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_sales_box_content_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_sales_box_content_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return true
        }
    }
}
