/*
 * Defines an interactive diagnostics test case for the hardware home button on top of BaseTest.
 * The companion keeps a single shared instance, returns the localized name and description, and
 * decides support from the navigation mode together with a hardware home-button check. The init
 * block registers the object and then copies the identity values from the companion into the
 * BaseTest fields. run only logs and reports the start, and the interaction screen is
 * HWBtnTestCaseActivity.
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

class HWBtnHomeTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(cx, sessionConfiguration) {

    init {
        // The object becomes visible through getInstance() before its name, ID and description are
        // assigned.
        HWBtnHomeTest.setInstance(this)
        CLASS_NAME = "HWBtnHomeTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_HOME
        TEST_CASE_TYPE = getTestCaseExecutionType()
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        // Runs after all identity fields are set.
        initCastStatus()
    }

    companion object {
        private var instance: HWBtnHomeTest? = null

        fun getInstance(): HWBtnHomeTest? {
            return instance
        }

        fun setInstance(test: HWBtnHomeTest?) {
            instance = test
        }

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // Returns the stored object when present, ignoring both arguments; otherwise it
            // constructs one, which stores itself during init.
            return getInstance() ?: HWBtnHomeTest(context, sessionConfiguration).also { setInstance(it) }
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_home_button_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_home_button_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun isTestSupported(context: Context): Boolean {
            val navigationMode = DeviceInformation.getSystemNavigationMode(context)
            // Two-button and three-button modes qualify, and the hardware query is skipped
            // otherwise because of the short-circuit. For example, three-button mode on a device
            // without a hardware home button yields false.
            return (navigationMode == DeviceInformation.NavigationMode.THREE_BUTTON_NAVIGATION
                    || navigationMode == DeviceInformation.NavigationMode.TWO_BUTTON_NAVIGATION)
                    && DeviceInformation.hasHardwareHomeButton()
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    override fun isSupported(): Boolean {
        // Uses this test's context for the navigation-mode lookup and logs the outcome at debug
        // level.
        val isSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*> {
        return HWBtnTestCaseActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run", "Start '$TEST_NAME' for device")

        // Only logs and reports the start with -1; no button press is detected in this method.
        testCaseStarted(-1)
    }
}
