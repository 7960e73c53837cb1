/*
 * Defines the interactive battery diagnostic set of three cases: a basic battery check, a stress
 * check and an optimization check. Its structure mirrors the other sets. Init fills the base class
 * identity fields, start runs the cases sequentially, and the companion offers static name,
 * description, type, case list and factory lookups.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.BatteryOptimizationTest
import com.syneto.diagnosticsservice.tests.BatteryStressTest
import com.syneto.diagnosticsservice.tests.BatteryTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class BatteryTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig) :
    DiagnosticTestSet(context = cx, sessionConfiguration = sessionConfiguration) {

    /**
     * Runs on every construction; TEST_SET_ID ties the instance to TS_BATTERY.
     */
    init {
        CLASS_NAME = "BatteryTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_BATTERY
        TEST_SET_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
    }

    /**
     * Delegates entirely to the base class's sequential runner.
     */
    override fun start() {
        runTestCasesOneByOne()
    }

    override fun useOwnActivity(): Boolean {
        return true
    }

    companion object {
        fun getTestSetName(context: Context): String {
            val tsName = context.getString(R.string.ts_battery_name)
            return tsName
        }

        fun getTestSetDescription(context: Context): String {
            val description = context.getString(R.string.ts_battery_description)
            return description
        }

        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * Get list of supported test cases
         */
        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            // The trailing comma adds no entry, so the array holds exactly three cases, each
            // matched in getTestCase.
            return arrayOf(
                DiagnosticsConstants.TestCase.TC_BATTERY,
                DiagnosticsConstants.TestCase.TC_BATTERY_STRESS,
                DiagnosticsConstants.TestCase.TC_BATTERY_OPTIMIZATION,
            )
        }

        fun getTestCase(
            context: Context,
            testCase: DiagnosticsConstants.TestCase,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest? {
            // Any case not listed above, for example TC_USB, gives null, so callers must handle a
            // missing test object.
            return when (testCase) {
                DiagnosticsConstants.TestCase.TC_BATTERY -> BatteryTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_BATTERY_STRESS -> BatteryStressTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_BATTERY_OPTIMIZATION -> BatteryOptimizationTest(context, sessionConfiguration)
                else -> {
                    null
                }
            }
        }
    }
}
