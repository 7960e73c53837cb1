/*
 * Sets up a test case that is reported as unsupported and whose run() does nothing. Construction
 * stores the object as the shared instance, fills the identity fields the base class reads, and
 * then calls initCastStatus(). getInstance() builds an object only when none is stored yet.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class FMITest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    /**
     * Never reassigned here, so isSupported() always returns false.
     */
    private var isSupported: Boolean = false

    init {
        // Every construction, even one made outside getInstance(), replaces the shared companion
        // instance.
        instance = this

        CLASS_NAME = "FMITest"
        TEST_CASE_ID = TestCase.TC_FMI
        // TEST_CASE_TYPE and TEST_DESCRIPTION are not assigned here.
        TEST_NAME = getTestCaseName(context)

        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {

    }

    companion object {
        var instance: FMITest? = null

        /**
         * A stored instance is returned even when a different context or session configuration is
         * passed.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest =
            instance ?: FMITest(context, sessionConfiguration).also { instance = it }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_fmi_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return ""
        }

        fun getTestCaseExecutionType(): TestType {
            // The only shown execution type here that is neither automatic nor interactive.
            return TestType.TT_UNDEFINED
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return false
        }
    }
}
