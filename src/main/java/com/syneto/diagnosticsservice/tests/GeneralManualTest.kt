/*
 * Describes the general manual test case as a test that always reports itself unsupported, does
 * nothing when run and opens no activity. The companion object keeps one shared instance, created
 * by the first getInstance call, and supplies the case's name and static metadata.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class GeneralManualTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    override fun isSupported() = isTestSupported()

    init {
        // Every construction, direct or through getInstance, replaces the shared instance, so the
        // object built last is the one getInstance returns.
        instance = this
        CLASS_NAME = "GeneralManualTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_GENERAL_MANUAL
        TEST_NAME = getTestCaseName(context)

        this.initCastStatus()
    }

    override fun getTestActivity(): Class<Any>? {
        return null // No activity in this test !
    }

    override fun run(context: Context) {
    }

    companion object {

        var instance: GeneralManualTest? = null

        /**
         * Once an instance exists, later calls return it and ignore both arguments, so a different
         * context or session configuration has no effect.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest{
            if(instance == null) {
                instance = GeneralManualTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_general_manual_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return ""
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_UNDEFINED
        }

        fun getNeededPermissions():Array<String> {
            return arrayOf()
        }

        /**
         * Constant false, so isSupported on any instance reports this case as unsupported.
         */
        fun isTestSupported(): Boolean {
            return false
        }
    }
}
