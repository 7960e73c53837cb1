/*
 * Declares the force-touch display check as an interactive diagnostics test backed by
 * ForceTouchTestActivity, but it is reported as unsupported. The companion's isTestSupported and
 * the instance's isSupported both return false with no device check, so the two must change
 * together. Apart from that, the structure is the same: there is a static metadata helper and one
 * cached instance from getInstance, and the init block sets the base-class identity fields before
 * it calls initCastStatus.
 */
package com.syneto.diagnosticsservice.tests

import android.annotation.SuppressLint
import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.ForceTouchTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class DisplayForceTouchTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    companion object {
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_display_force_touch_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_display_force_touch_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * The array is empty, so no runtime permissions are requested.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(

            )
        }

        /**
         * This returns false without any check, so the test is unsupported on every device.
         */
        fun isTestSupported(): Boolean {
            return false
        }

        @SuppressLint("StaticFieldLeak")
        var instance: DisplayForceTouchTest? = null
        /**
         * Creates the instance on the first call and returns the cached object on every later
         * call, whatever arguments are passed.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = DisplayForceTouchTest(context, sessionConfiguration)
            }
            return instance!!
        }
    }

    init {
        // Constructing the test directly also replaces the shared instance.
        instance = this
        CLASS_NAME = "DisplayForceTouchTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_DISPLAY_FORCE_TOUCH
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    /**
     * Must agree with isTestSupported above; both return false.
     */
    override fun isSupported(): Boolean = false

    override fun getTestActivity(): Class<*> = ForceTouchTestActivity::class.java

    override fun run(context: Context) {
    }

}
