/*
 * Defines an interactive diagnostics test case for the power button on top of BaseTest. Unlike the
 * other button tests, its companion declares the test supported on every device, with no
 * navigation or hardware query. The companion also keeps the shared instance and supplies the
 * localized name and description. The init block registers the object and fills its identity
 * fields, and run only logs and reports the start.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.HWBtnTestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class HWBtnPowerTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(cx, sessionConfiguration) {

    init {
        // The instance is stored before the fields below are assigned.
        HWBtnPowerTest.setInstance(this)
        CLASS_NAME = "HWBtnPowerTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_POWER
        TEST_CASE_TYPE = getTestCaseExecutionType()
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    companion object {
        private var instance: HWBtnPowerTest? = null

        fun getInstance(): HWBtnPowerTest? {
            return instance
        }

        fun setInstance(test: HWBtnPowerTest?) {
            instance = test
        }

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // A stored instance is returned unchanged, so later arguments are ignored.
            return getInstance() ?: HWBtnPowerTest(context, sessionConfiguration).also { setInstance(it) }
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_power_button_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_power_button_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            // Support is unconditional, so this test is offered on every device.
            return true
        }
    }

    override fun isSupported(): Boolean {
        // Unlike the other button tests, this override does not log the support result.
        return isTestSupported()
    }

    override fun getTestActivity(): Class<*> {
        return HWBtnTestCaseActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run", "Start '$TEST_NAME' for device")

        // Logs and reports the start with -1; no power-button event is read here.
        testCaseStarted(-1)
    }
}
