/*
 * Defines an interactive diagnostics test case for the hardware back button on top of BaseTest.
 * The companion keeps one shared instance, supplies the localized name and description, and
 * decides support from the system navigation mode plus a hardware check, all without needing an
 * instance. Construction registers the object and fills its identity fields from those companion
 * helpers. run only logs and reports the start, and getTestActivity names HWBtnTestCaseActivity as
 * the test's activity.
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

class HWBtnBackTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(cx, sessionConfiguration) {

    init {
        // The instance is stored before the fields below are assigned, so getInstance() can hand
        // out this object while those fields are still unset.
        HWBtnBackTest.setInstance(this)
        CLASS_NAME = "HWBtnBackTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_BACK
        TEST_CASE_TYPE = getTestCaseExecutionType()
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        // initCastStatus runs last, after the ID, type, name and description have been assigned.
        initCastStatus()
    }

    companion object {
        /**
         * Holds the most recently constructed object for the whole process until setInstance
         * replaces it or clears it with null.
         */
        private var instance: HWBtnBackTest? = null

        fun getInstance(): HWBtnBackTest? {
            return instance
        }

        fun setInstance(test: HWBtnBackTest?) {
            instance = test
        }

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // An existing instance wins, and the passed context and configuration are then
            // ignored. Otherwise a new object is built, and its init block has already stored it.
            return getInstance() ?: HWBtnBackTest(context, sessionConfiguration).also { setInstance(it) }
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_return_button_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_return_button_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun isTestSupported(context: Context): Boolean {
            val navigationMode = DeviceInformation.getSystemNavigationMode(context)
            // Three-button and two-button modes both qualify, and the && short-circuits, so the
            // hardware query runs only in those modes. For example, gesture navigation yields
            // false whatever buttons the device has.
            return  (navigationMode == DeviceInformation.NavigationMode.THREE_BUTTON_NAVIGATION
                    || navigationMode == DeviceInformation.NavigationMode.TWO_BUTTON_NAVIGATION)
                    && DeviceInformation.hasHardwareBackButton()
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    override fun isSupported(): Boolean {
        // Delegates to the companion check with this test's context and logs the result at debug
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
        // No button input is read here; the method logs and reports the start with -1.
        testCaseStarted(-1)
    }
}
