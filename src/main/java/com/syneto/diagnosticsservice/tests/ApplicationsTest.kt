/*
 * Automatic test case that reports itself as not implemented. run marks the case started and then
 * finishes it at once with TCR_NOT_IMPLEMENTED and EDGS_NOT_IMPLEMENTED, without checking anything
 * on the device. The companion holds one shared instance. Its static helpers give the name,
 * description, execution type, permissions and support flag without building a test. Both
 * isSupported and isTestSupported answer false.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class ApplicationsTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest(cx, sessionConfiguration) {
    private var isSupported: Boolean = false

    init {
        // Each construction replaces the companion's instance, so even a direct constructor call
        // changes what getInstance returns.
        instance = this

        CLASS_NAME = "ApplicationsTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_APPLICATIONS
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        // Name and description come from the same companion helpers that callers use without an
        // instance, so both views show the same text.
        TEST_NAME = getTestCaseName(this.context)
        TEST_DESCRIPTION = getTestCaseDescription(this.context)

        initCastStatus()
    }

    /**
     * Returns the private field, which starts false and is not changed anywhere in this class, so
     * it agrees with isTestSupported.
     */
    override fun isSupported(): Boolean {
        return isSupported;
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '${TEST_NAME}' for device")

        testCaseStarted(-1)

        testCaseFinished(
            DiagnosticsConstants.TestCaseResult.TCR_NOT_IMPLEMENTED, context.getString(R.string.test_case_result_general_NOT_IMPLEMENTED), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_NOT_IMPLEMENTED, "")
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    companion object {
        private var instance: ApplicationsTest? = null

        fun getInstance(): ApplicationsTest? {
            return instance
        }

        fun setInstance(test: ApplicationsTest?) {
            instance = test
        }

        /**
         * Builds a test only when no instance is held. After that the context and session
         * configuration are ignored until setInstance(null) clears the reference.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(ApplicationsTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_applications_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_applications_description)
        }

        /**
         * Must match TEST_CASE_TYPE set in init, so change the two together.
         */
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
           return false;
        }
    }
}
