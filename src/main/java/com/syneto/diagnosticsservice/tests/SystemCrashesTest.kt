/*
 * Declares the TC_SYSTEM_CRASHES test case as unsupported: its description is empty, its execution
 * type is TT_UNDEFINED, and run does nothing, so it never reports a start or a result. Only the
 * class name, ID and name are copied into the BaseTest fields before initCastStatus.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class SystemCrashesTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    companion object {

        var instance: SystemCrashesTest? = null

        /**
         * Returns the cached instance if one exists; the init block also stores every newly
         * constructed instance there.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = SystemCrashesTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String =
            context.getString(R.string.tc_system_crashes_name)

        fun getTestCaseDescription(context: Context): String = ""

        fun getTestCaseExecutionType(): TestType = TestType.TT_UNDEFINED

        fun getNeededPermissions(): Array<String> = arrayOf()

        fun isTestSupported(): Boolean = false
    }

    /**
     * Never set to true in this class, so isSupported() always returns false.
     */
    private var isSupported: Boolean = false

    init {
        instance = this
        CLASS_NAME = "SystemCrashesTest"
        TEST_CASE_ID = TestCase.TC_SYSTEM_CRASHES
        TEST_NAME = getTestCaseName(context)
        initCastStatus()
    }

    override fun run(context: Context) {
        // Test case not supported; nothing to run
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

}
