/*
 * Battery-optimization test case that reports itself as not implemented. run marks it started and
 * immediately finishes it with TCR_NOT_IMPLEMENTED from the SERVICE source. It is typed
 * interactive, yet getTestActivity returns null, so no screen class is tied to it. The companion
 * keeps a single shared instance, and static helpers describe the test without one. isSupported
 * and isTestSupported both answer false.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class BatteryOptimizationTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest(cx, sessionConfiguration) {
    private var isSupported: Boolean = false

    init {
        // Each construction overwrites the companion's instance, including direct constructor
        // calls made outside getInstance.
        instance = this

        CLASS_NAME = "BatteryOptimizationTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_BATTERY_OPTIMIZATION
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(this.context)
        TEST_DESCRIPTION = getTestCaseDescription(this.context)

        initCastStatus()
    }

    /**
     * Returns the private field, which starts false and is never changed in this class, matching
     * isTestSupported.
     */
    override fun isSupported(): Boolean {
        return isSupported;
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '${TEST_NAME}' for device")

        testCaseStarted(-1)

        // Finishes in the same call that started the case, with an empty final argument.
        testCaseFinished(
            DiagnosticsConstants.TestCaseResult.TCR_NOT_IMPLEMENTED, context.getString(R.string.test_case_result_general_NOT_IMPLEMENTED), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_NOT_IMPLEMENTED, "")
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    companion object {
        private var instance: BatteryOptimizationTest? = null

        fun getInstance(): BatteryOptimizationTest? {
            return instance
        }

        fun setInstance(test: BatteryOptimizationTest?) {
            instance = test
        }

        /**
         * Creates a test only while none is held. Later context and configuration arguments are
         * ignored until setInstance(null).
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(BatteryOptimizationTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_battery_optimization_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_battery_optimization_description)
        }

        /**
         * Must match TEST_CASE_TYPE in init.
         */
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return false;
        }
    }
}
