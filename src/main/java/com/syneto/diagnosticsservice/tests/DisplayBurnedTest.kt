/*
 * Registers the burned-screen display check as an interactive diagnostics test that hands its user
 * interaction to BurnedTestActivity. Static helpers answer questions about name, description,
 * type, permissions and support before any object exists. A single shared instance is kept in the
 * companion. The init block copies the same string resources and constants into the base-class
 * fields, and it calls initCastStatus only after those fields are set.
 */
package com.syneto.diagnosticsservice.tests

import android.annotation.SuppressLint
import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.BurnedTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class DisplayBurnedTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    companion object {
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_display_burned_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_display_burned_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * No runtime permissions are needed, so an empty array is returned.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(

            )
        }

        fun isTestSupported(): Boolean {
            return true
        }

        @SuppressLint("StaticFieldLeak")
        var instance: DisplayBurnedTest? = null
        /**
         * This is a lazy singleton: the first caller's context and configuration are kept, and
         * later arguments are ignored while the instance is non-null.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = DisplayBurnedTest(context, sessionConfiguration)
            }
            return instance!!
        }
    }

    init {
        // Every new object overwrites the cached instance, including one built without
        // getInstance.
        instance = this
        CLASS_NAME = "DisplayBurnedTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_DISPLAY_BURNED
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }
    /**
     * The base class uses this activity class to run the interactive part, so run itself does
     * nothing.
     */
    override fun getTestActivity(): Class<*> = BurnedTestActivity::class.java

    override fun isSupported(): Boolean = true

    override fun run(context: Context) {

    }

}
