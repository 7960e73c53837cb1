/*
 * Declares the basic touchscreen check as an interactive diagnostics test whose interaction is
 * delegated to TouchScreenTestActivity. Static companion helpers expose name, description,
 * execution type, permissions and a support flag that is always true. The companion keeps one
 * shared instance. getInstance builds that instance once. The init block records the new object as
 * the instance, fills the base-class identity fields from the same resources and constants, and
 * then calls initCastStatus.
 */
package com.syneto.diagnosticsservice.tests

import android.annotation.SuppressLint
import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TouchScreenTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class DisplayTouchTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    companion object {
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_display_touch_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_display_touch_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * Returns an empty array, so the test requests no runtime permissions.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(

            )
        }

        fun isTestSupported(): Boolean {
            return true
        }

        @SuppressLint("StaticFieldLeak")
        var instance: DisplayTouchTest? = null
        /**
         * The arguments are used only when no instance exists yet; otherwise the cached object is
         * returned unchanged.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = DisplayTouchTest(context, sessionConfiguration)
            }
            return instance!!
        }
    }

    init {
        // Every constructor call replaces the shared instance, even when it is made outside
        // getInstance.
        instance = this
        CLASS_NAME = "DisplayTouchTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_DISPLAY_TOUCH
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }


    override fun getTestActivity(): Class<*> = TouchScreenTestActivity::class.java

    override fun run(context: Context) {

    }

    /**
     * Always supported, consistent with the companion's isTestSupported.
     */
    override fun isSupported(): Boolean = true
}
