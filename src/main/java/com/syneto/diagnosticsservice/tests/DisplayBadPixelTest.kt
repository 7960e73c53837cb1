/*
 * Registers the bad-pixel display check as an interactive diagnostics test whose on-screen work is
 * done by PixelTestActivity rather than by run. The companion gives the name, description,
 * execution type, permissions and support status without needing an instance, and holds one shared
 * instance that getInstance creates on first use. Construction stores itself as that shared
 * instance and fills the base-class identity fields from the same companion helpers, so the static
 * and per-instance metadata always agree.
 */
package com.syneto.diagnosticsservice.tests

import android.annotation.SuppressLint
import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.PixelTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class DisplayBadPixelTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    companion object {
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_display_pixels_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_display_pixels_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * The array is empty, so this test asks for no runtime permissions.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(

            )
        }

        fun isTestSupported(): Boolean {
            return true
        }

        @SuppressLint("StaticFieldLeak")
        var instance: DisplayBadPixelTest? = null
        /**
         * Only the first call uses its arguments; later calls return the cached object even if
         * they pass a different context or session configuration.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = DisplayBadPixelTest(context, sessionConfiguration)
            }
            return instance!!
        }
    }

    init {
        // Because this assignment happens here, any direct construction replaces the shared
        // instance, not only a construction made through getInstance.
        instance = this
        CLASS_NAME = "DisplayBadPixelTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_DISPLAY_BAD_PIXELS
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    override fun getTestActivity(): Class<*> = PixelTestActivity::class.java

    override fun isSupported(): Boolean = true

    override fun run(context: Context) {

    }

}
