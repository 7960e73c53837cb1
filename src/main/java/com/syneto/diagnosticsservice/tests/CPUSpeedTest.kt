/*
 * Declares a CPU speed diagnostics test case that is reported as unsupported and, if run anyway,
 * ends at once with a not-implemented result. The companion keeps one shared instance, created on
 * first request, and exposes the static name, description, type and permission data. The
 * constructor fills the inherited BaseTest identity fields from that same data.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class CPUSpeedTest: BaseTest {

    companion object {
        private var instance: CPUSpeedTest? = null

        fun getInstance(): CPUSpeedTest? {
            return instance
        }

        fun setInstance(test: CPUSpeedTest?) {
            instance = test
        }

        /**
         * Returns the cached test if one exists, so later calls ignore the context and
         * configuration passed in. Otherwise the constructor runs and registers itself. Passing
         * null to setInstance makes the next call build a new one.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(CPUSpeedTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_cpu_speed_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_cpu_speed_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType? {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        /**
         * Always false, matching the supported field that the constructor sets.
         */
        fun isTestSupported(): Boolean {
            return false
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    private val supported: Boolean

    constructor(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : super(cx, sessionConfiguration) {
        setInstance(this)

        setCLASS_NAME("CPUSpeedTest")
        setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_CPU_SPEED)
        setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_AUTOMATIC)

        setTEST_NAME(getTestCaseName(context))

        setTEST_DESCRIPTION(getTestCaseDescription(context))

        initCastStatus()

        supported = false
    }

    /**
     * @see BaseTest.isSupported
     */
    override fun isSupported(): Boolean {
        return supported
    }

    /**
     * No activity, because this test has no UI step.
     */
    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")

        // The case is started and finished in the same call, so the result is reported before run
        // returns.
        testCaseStarted(-1)
        testCaseFinished(
            DiagnosticsConstants.TestCaseResult.TCR_NOT_IMPLEMENTED,
            context.getString(R.string.test_case_result_general_NOT_IMPLEMENTED),
            DiagnosticsConstants.TestResultSource.SERVICE,
            DiagnosticsConstants.ErrorCode.EDGS_NOT_IMPLEMENTED,
            "")
    }


}
