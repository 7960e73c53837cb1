/*
 * Registers the network speed test case as an automatic test that reports itself unsupported and,
 * when run, immediately finishes with the not-implemented result. The init block fills the
 * identity fields inherited from BaseTest. The companion object exposes the same name,
 * description, type and permission data statically, so callers can query them before any instance
 * exists. The singleton in instance is set by the constructor itself.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class NetworkSpeedTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {
    /**
     * Each constructor call overwrites the companion instance, so constructing the test directly
     * also replaces the object that getInstance later returns.
     */
    init {
        instance = this
        CLASS_NAME = "NetworkSpeedTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_NETWORK_SPEED
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    /**
     * Nothing in this class assigns this field, so isSupported() returns false for every instance,
     * matching the companion's isTestSupported().
     */
    private var isSupported = false  // by default

    companion object {
        var instance: NetworkSpeedTest? = null
        /**
         * Creates the test only on the first call; later calls return the same object and ignore
         * the context and session configuration passed in.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = NetworkSpeedTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_network_speed_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_network_speed_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return false
        }
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '" + TEST_NAME + "' for device")
        // The case is started and finished in the same call, with no work in between.
        testCaseStarted(-1)
        testCaseFinished(
            DiagnosticsConstants.TestCaseResult.TCR_NOT_IMPLEMENTED,
            context.getString(R.string.test_case_result_general_NOT_IMPLEMENTED),
            DiagnosticsConstants.TestResultSource.SERVICE,
            DiagnosticsConstants.ErrorCode.EDGS_NOT_IMPLEMENTED,
            "Test case implementation pending."
        )
    }
}
