/*
 * Registers the application-crash test case without checking anything. run marks the case started
 * and at once finishes it with a not-implemented result and error code. Both isSupported and the
 * companion's isTestSupported answer false, and getInstance shares a single instance.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Software crashes case:
 * Not implemented yet.
 */
class SoftwareCrashesTest constructor(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) :
    BaseTest(cx, sessionConfiguration) {
    /**
     * Instance-level support answer, kept false in step with isTestSupported in the companion.
     */
    override fun isSupported(): Boolean = false

    /**
     * Assigning instance here means a direct constructor call replaces the object that getInstance
     * hands out.
     */
    init {
        instance = this
        CLASS_NAME = "SoftwareCrashesTest"
        TEST_CASE_ID = TestCase.TC_APPLICATION_CRASHES
        TEST_CASE_TYPE = TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        // Initialize the cast status
        initCastStatus()
    }

    /**
     * The result text uses a generic resource string without the test name, and the last argument
     * carries a fixed explanatory message.
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")

        // Start test execution
        testCaseStarted(-1)

        // Finish test: Not implemented
        testCaseFinished(
            TestCaseResult.TCR_NOT_IMPLEMENTED, context.getString(
                R.string.test_case_result_general_NOT_IMPLEMENTED
            ),
            TestResultSource.SERVICE, ErrorCode.EDGS_NOT_IMPLEMENTED,
            "Test case implementation pending."
        )
    }

    override fun getTestActivity(): Class<*>? = null

    companion object {
        var instance: SoftwareCrashesTest? = null

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // Created on first request only; later calls return the same object and ignore their
            // arguments.
            if (null == instance) {
                instance = SoftwareCrashesTest(context, sessionConfiguration)
            }
            return instance!!
        }

        /**
         * No permissions are declared, because run reads nothing from the device.
         */
        fun getNeededPermissions(): Array<String> = arrayOf()

        fun isTestSupported(): Boolean = false

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_application_crashes_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_application_crashes_description)
        }

        /**
         * Reported as automatic, matching the TEST_CASE_TYPE that init assigns.
         */
        fun getTestCaseExecutionType(): TestType = TestType.TT_AUTOMATIC
    }
}
