/*
 * Implements the automatic internet connectivity check. run() starts the case and asks
 * BaseTest.testConnectionToURL to reach a fixed HTTPS address within a timeout, then finishes the
 * case from the callback with either a pass or a failure. The result arrives only through that
 * callback, so run() may return before the case is finished. Support is unconditional and no
 * activity is used. The companion repeats the test's metadata for static queries and holds the
 * singleton that the constructor registers.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class NetworkTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        instance = this
        CLASS_NAME = "NetworkTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_NETWORK
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    companion object {
        var instance: NetworkTest? = null

        /**
         * Creates the singleton lazily; once an instance exists, the context and configuration
         * passed to later calls are ignored.
         */
        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            if (instance == null) {
                instance = NetworkTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_network_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_network_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return true
        }
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '" + TEST_NAME + "' for device")
        testCaseStarted(-1)
        // Both the two-second timeout and the target address are fixed here, so changing either
        // one changes what counts as a reachable network for every session.
        val connectionTimeoutSec = 2
        val urlForConnectionTest = "https://www.google.com"
        // The callback receives a single boolean, and both branches end with testCaseFinished, so
        // exactly one result is reported for each callback.
        testConnectionToURL(urlForConnectionTest, connectionTimeoutSec) { connectionSucceeded ->
            if (connectionSucceeded) {
                Log.e(
                    CLASS_NAME,
                    "run()",
                    "Internet connection is available, connectionSucceeded = true"
                )
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                    context.getString(
                        R.string.test_case_result_general_TCR_PASSED,
                        TEST_NAME
                    ),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            } else {
                Log.e(
                    CLASS_NAME,
                    "run()",
                    "TI_NETWORK_UNREACHABLE, Internet connection is not available, connectionSucceeded = false"
                )
                // The failure branch records TI_NETWORK_UNREACHABLE at MEDIUM severity before
                // finishing. The error code stays EDGS_OK in both branches, so the outcome is
                // carried by the result and the issue, not by the error code.
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_NETWORK_UNREACHABLE,
                    DiagnosticsConstants.TestIssueSeverity.MEDIUM
                )
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    context.getString(
                        R.string.test_case_result_general_TCR_FAILURE,
                        TEST_NAME
                    ),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            }
        }

    }

}
