/*
 * Describes the display colour check as an interactive diagnostics test and points it at
 * ColorsTestActivity for its on-screen steps. Companion functions give static metadata and support
 * status, and they keep one cached instance. getInstance builds the instance only once. The init
 * block then registers the new object, sets its identity and type fields from the companion's
 * resources and constants, and finally calls initCastStatus.
 */
package com.syneto.diagnosticsservice.tests

import android.annotation.SuppressLint
import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.ColorsTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class DisplayColorsTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    companion object {
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_display_colors_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_display_colors_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * Returns a zero-length array because the colour check needs no runtime permissions.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(

            )
        }

        fun isTestSupported(): Boolean {
            return true
        }

        @SuppressLint("StaticFieldLeak")
        var instance: DisplayColorsTest? = null
        /**
         * After the first call, the context and session configuration passed here have no effect,
         * because the existing object is returned unchanged.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = DisplayColorsTest(context, sessionConfiguration)
            }
            return instance!!
        }
    }

    init {
        // The companion's cached instance is replaced every time the constructor runs.
        instance = this
        CLASS_NAME = "DisplayColorsTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_DISPLAY_COLORS
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }
    /**
     * The interactive work lives in this activity, not in run.
     */
    override fun getTestActivity(): Class<*> = ColorsTestActivity::class.java

    override fun isSupported(): Boolean = true

    override fun run(context: Context) {

    }
}
