/*
 * Defines an interactive diagnostics test case for the hardware mute button on top of BaseTest.
 * The companion keeps one shared instance, returns the localized name and description, and bases
 * support solely on whether the device reports a hardware mute button, ignoring navigation mode
 * and manufacturer. Construction registers the object and sets its identity fields before
 * initCastStatus. run only logs and reports the start through testCaseStarted.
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

class HWBtnMuteTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(cx, sessionConfiguration) {

    init {
        // Registration precedes field assignment, so a concurrent getInstance() call could see
        // unset fields.
        HWBtnMuteTest.setInstance(this)
        CLASS_NAME = "HWBtnMuteTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_MUTE
        TEST_CASE_TYPE = getTestCaseExecutionType()
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    companion object {
        private var instance: HWBtnMuteTest? = null

        fun getInstance(): HWBtnMuteTest? {
            return instance
        }

        fun setInstance(test: HWBtnMuteTest?) {
            instance = test
        }

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // Returns the existing object if any; otherwise it builds one, and that object stores
            // itself in init.
            return getInstance() ?: HWBtnMuteTest(context, sessionConfiguration).also { setInstance(it) }
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_mute_button_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_mute_button_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun isTestSupported(): Boolean {
            // The single hardware query decides support, and no context is needed.
            return DeviceInformation.hasHardwareMuteButton()
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    override fun isSupported(): Boolean {
        // Logs the support result at debug level before returning it.
        val isSupported = isTestSupported()
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*> {
        return HWBtnTestCaseActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run", "Start '$TEST_NAME' for device")
        // Reports the start with -1 after logging; the button itself is not checked here.
        testCaseStarted(-1)
    }
}
