/*
 * Registers the interactive WDI test. Its run() is empty, and getTestActivity hands back
 * WDITestActivity for the interactive part. The companion keeps one lazily created shared
 * instance. The constructor sets the base-class identity fields and reads the name and description
 * from string resources.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.WDITestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class WDITest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    override fun isSupported(): Boolean = true

    override fun getTestActivity(): Class<*>? {
        return WDITestActivity::class.java
    }

    /**
     * The service performs nothing for this test itself; only the activity class from
     * getTestActivity is tied to it.
     */
    override fun run(context: Context) {}

    init {
        // Building the object, by any route, overwrites the companion's shared instance.
        instance = this
        CLASS_NAME = "WDITest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_WDI
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    companion object {
        var instance: WDITest? = null

        /**
         * Lazily creates the test once; every later call returns that object regardless of the
         * context or configuration passed.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = WDITest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_wdi_name)
        }

        fun getTestCaseDescription(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_wdi_description)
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
