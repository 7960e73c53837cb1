/*
 * Defines the internal storage speed test case, which only reports that the test is not
 * implemented. The companion object exposes the test's static metadata: its name and description
 * strings, automatic execution type, no required permissions, and no device support. The init
 * block fills in the identity fields inherited from BaseTest. run() starts the test case and
 * finishes it straight away with a not-implemented result, so it does no storage work.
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

class InternalStorageSpeedTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    companion object {
        /**
         * Holds the most recently constructed test; the init block also assigns it, so any direct
         * construction replaces the shared instance.
         */
        var instance: InternalStorageSpeedTest? = null

        /**
         * Creates the test only on the first call; later calls return the existing instance and
         * ignore the configuration passed in.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = InternalStorageSpeedTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_internal_storage_speed_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_internal_storage_speed_description)
        }

        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_AUTOMATIC
        }

        fun getNeededPermissions(): Array<String> {
            return emptyArray()
        }

        /**
         * This is hard-coded to false, with no check of the device.
         */
        fun isTestSupported(): Boolean {
            return false
        }
    }

    /**
     * These fields must be set before initCastStatus(), which runs last in this block.
     */
    init {
        instance = this
        CLASS_NAME = "InternalStorageSpeedTest"
        TEST_CASE_ID = TestCase.TC_INTERNAL_STORAGE_SPEED
        TEST_CASE_TYPE = TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    private var isSupported = false


    override fun isSupported(): Boolean {
        return isSupported
    }

    override fun getTestActivity(): Class<*>? = null

    /**
     * Starting and finishing happen back to back with no work in between, so the test never has a
     * running phase.
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)
        testCaseFinished(
            TestCaseResult.TCR_NOT_IMPLEMENTED, context.getString(R.string.test_case_result_general_NOT_IMPLEMENTED), TestResultSource.SERVICE,
            ErrorCode.EDGS_NOT_IMPLEMENTED, ""
        )
    }
}
