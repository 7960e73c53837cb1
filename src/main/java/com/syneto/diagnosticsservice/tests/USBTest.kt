/*
 * Registers the interactive USB cable test. run() does nothing; getTestActivity names
 * USBTestActivity instead. The companion creates one shared instance on first request. The
 * constructor fills the base-class name, id, type and text fields, taking the text from string
 * resources.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.USBTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class USBTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    override fun isSupported(): Boolean = true

    override fun getTestActivity(): Class<*>? {
        return USBTestActivity::class.java
    }

    /**
     * Nothing happens in the service for this interactive test; the work is tied to the activity
     * class returned by getTestActivity.
     */
    override fun run(context: Context) {}

    init {
        // Any construction, whether direct or through getInstance, replaces the companion's shared
        // instance.
        instance = this
        CLASS_NAME = "USBTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_USB
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    companion object {
        var instance: USBTest? = null

        /**
         * Only the first call builds the test. Later calls return that same object and ignore the
         * context and session configuration they pass.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = USBTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_usb_cable_name)
        }

        fun getTestCaseDescription(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_usb_cable_description)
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
