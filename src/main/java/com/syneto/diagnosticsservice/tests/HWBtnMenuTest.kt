/*
 * Defines an interactive diagnostics test case for the hardware menu button on top of BaseTest.
 * The companion stores one shared instance, gives the localized name and description, and allows
 * the test only in three-button navigation on devices reporting a hardware menu button. The init
 * block registers the object and fills its identity fields. run just logs and reports the start,
 * and getTestActivity names HWBtnTestCaseActivity.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.HWBtnTestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

class HWBtnMenuTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(cx, sessionConfiguration) {

    init {
        // Stored before the fields are filled, so getInstance() can return it while it is still
        // under construction.
        HWBtnMenuTest.setInstance(this)
        CLASS_NAME = "HWBtnMenuTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_MENU
        TEST_CASE_TYPE = getTestCaseExecutionType()
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    companion object {
        private var instance: HWBtnMenuTest? = null

        fun getInstance(): HWBtnMenuTest? {
            return instance
        }

        fun setInstance(test: HWBtnMenuTest?) {
            instance = test
        }

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // An existing instance is reused, so the configuration passed here matters only on the
            // first construction.
            return getInstance() ?: HWBtnMenuTest(context, sessionConfiguration).also { setInstance(it) }
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_menu_button_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_menu_button_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun isTestSupported(context: Context): Boolean {
            // This check is narrower than a two-or-three-button test: only three-button mode
            // passes. For example, two-button mode with a hardware menu button still yields false,
            // and the hardware query is skipped in that case.
            return  DeviceInformation.getSystemNavigationMode(context) ==
                    DeviceInformation.NavigationMode.THREE_BUTTON_NAVIGATION
                    && DeviceInformation.hasHardwareMenuButton()
        }

        fun getNeededPermissions(): Array<String> {
            // Returns a new empty array on each call, so there are no permissions to request.
            return arrayOf()
        }
    }

    override fun isSupported(): Boolean {
        // Passes this test's context to the companion check and logs the result at debug level.
        val isSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*> {
        return HWBtnTestCaseActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run", "Start '$TEST_NAME' for device")

        // Logs, then reports the start with -1; no input handling happens here.
        testCaseStarted(-1)
    }
}
