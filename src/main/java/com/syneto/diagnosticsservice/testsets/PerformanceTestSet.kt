/*
 * Defines the performance test set, an automatic group that measures network, memory, internal
 * storage, external storage and CPU speed. The companion object gives static metadata and a
 * factory from case constant to test object. Init stores the same values in the base class, and
 * start() runs the cases one after another without an activity of its own.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.CPUSpeedTest
import com.syneto.diagnosticsservice.tests.ExternalStorageSpeedTest
import com.syneto.diagnosticsservice.tests.InternalStorageSpeedTest
import com.syneto.diagnosticsservice.tests.MemorySpeedTest
import com.syneto.diagnosticsservice.tests.NetworkSpeedTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class PerformanceTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig) : DiagnosticTestSet(cx, sessionConfiguration){
    companion object {
        fun getTestSetName(context: Context): String  = context.getString(R.string.ts_performance_name)
        fun getTestSetDescription(context: Context): String  = context.getString(R.string.ts_performance_description)
        fun getTestSetExecutionType() = DiagnosticsConstants.TestType.TT_AUTOMATIC
        /**
         * Each of these five constants has a matching branch in getTestCase.
         */
        fun getTestCases() = arrayOf(
            DiagnosticsConstants.TestCase.TC_NETWORK_SPEED,
            DiagnosticsConstants.TestCase.TC_MEMORY_SPEED,
            DiagnosticsConstants.TestCase.TC_INTERNAL_STORAGE_SPEED,
            DiagnosticsConstants.TestCase.TC_EXTERNAL_STORAGE_SPEED,
            DiagnosticsConstants.TestCase.TC_CPU_SPEED,
        )
        /**
         * Returns a new test object for each of the five speed cases and null for any other
         * constant.
         */
        fun getTestCase(context: Context, testCase: DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest? {
            return when(testCase){
                DiagnosticsConstants.TestCase.TC_NETWORK_SPEED -> NetworkSpeedTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_MEMORY_SPEED -> MemorySpeedTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_INTERNAL_STORAGE_SPEED -> InternalStorageSpeedTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_EXTERNAL_STORAGE_SPEED -> ExternalStorageSpeedTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CPU_SPEED -> CPUSpeedTest(context, sessionConfiguration)
                else -> null
            }
        }
    }

    /**
     * Assigns the identity fields by property syntax; the values match those the companion
     * returns.
     */
    init {
        this.CLASS_NAME = "PerformanceTestSet"
        this.TEST_SET_ID = DiagnosticsConstants.TestSet.TS_PERFORMANCE
        this.TEST_SET_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        this.TEST_SET_NAME = getTestSetName(context)
        this.TEST_SET_DESCRIPTION = getTestSetDescription(context)
    }

    override fun start() {
        this.runTestCasesOneByOne()
    }

    /**
     * Returning false means no dedicated activity is opened for this set.
     */
    override fun useOwnActivity(): Boolean {
        return false
    }
}
