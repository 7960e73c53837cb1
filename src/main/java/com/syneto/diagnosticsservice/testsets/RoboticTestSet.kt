/*
 * Defines an interactive test set with one case, the screen scratch test. The companion functions
 * supply the resource-based name and description, the TT_INTERACTIVE type, the case list and a
 * factory that builds a BaseTest for a case. The init block copies these into the inherited
 * fields, and start() passes the selected cases to the inherited runTestCasesOneByOne.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.ScreenScratchTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Interactive test set that runs the screen scratch test.
 *
 * To implement robotic tests in your app:
 * - Add or remove tests in the getTestCases() functions
 * - add your test to "getTestCase(context, testCase, sessionConfiguration)"
 *
 */
class RoboticTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig): DiagnosticTestSet(cx, sessionConfiguration) {

    companion object {

        fun getTestSetName(context: Context): String {
            return context.getString(R.string.ts_robotic_name)
        }

        fun getTestSetDescription(context: Context): String {
            return context.getString(R.string.ts_robotic_description)
        }

        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            return arrayOf(
                    DiagnosticsConstants.TestCase.TC_SCREEN_SCRATCH,
            )
        }

        /**
         * Returns a new ScreenScratchTest for TC_SCREEN_SCRATCH and null for any other case. A
         * case added to getTestCases() therefore also needs a branch here.
         */
        fun getTestCase(context: Context, testCase : DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
            when (testCase) {
                DiagnosticsConstants.TestCase.TC_SCREEN_SCRATCH         -> return ScreenScratchTest(context, sessionConfiguration)
                else -> {}
            }
            return null
        }
    }

    /**
     * Runs after the DiagnosticTestSet constructor, so context can already be read here. The same
     * companion functions also serve callers that have no instance.
     */
    init {
        CLASS_NAME = "RoboticTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_ROBOTIC
        TEST_SET_NAME = RoboticTestSet.getTestSetName(context)
        TEST_SET_DESCRIPTION = RoboticTestSet.getTestSetDescription(context)
        TEST_SET_TYPE = RoboticTestSet.getTestSetExecutionType()
    }

    /**
     * Returns true, like SensorsTestSet; SoftwareTestSet returns false.
     */
    override fun useOwnActivity(): Boolean {
        return true
    }

    override fun start() {
        this.runTestCasesOneByOne()
    }
}
