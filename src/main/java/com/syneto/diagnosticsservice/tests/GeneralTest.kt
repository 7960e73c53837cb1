/*
 * Describes the general test case as an automatic test that always reports itself unsupported,
 * does nothing when run and opens no activity. The init block copies the companion's name,
 * description and type into the inherited fields. The companion object holds one shared instance,
 * built lazily by getInstance, and answers the metadata queries without needing an instance.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class GeneralTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    override fun isSupported() = isTestSupported()

    init {
        // Every construction overwrites the shared instance, so the object built last is the one
        // getInstance hands out.
        instance = this
        CLASS_NAME = "GeneralTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_GENERAL
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        this.initCastStatus()
    }

    override fun getTestActivity(): Class<Any>? {
        return null // No activity in this test !
    }

    override fun run(context: Context) {
    }

    companion object {

        var instance: GeneralTest? = null

        /**
         * Arguments matter only on the first call; afterwards the stored instance is returned
         * unchanged.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest{
            if(instance == null) {
                instance = GeneralTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_general_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_general_description)
        }

        /**
         * Returns the same type that init assigns to TEST_CASE_TYPE, so both queries agree.
         */
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        fun getNeededPermissions():Array<String> {
            return arrayOf()
        }

        /**
         * Constant false, so isSupported reports this case as unsupported on every instance.
         */
        fun isTestSupported(): Boolean {
            return false
        }
    }
}
