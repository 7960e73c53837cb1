/*
 * Declares the chip test as a test that is never offered. isTestSupported returns false, the
 * execution type is TT_UNDEFINED, getTestActivity returns no activity and run does nothing. Only
 * the name comes from a string resource; the description is an empty string.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

public class ChipTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {

    /**
     * Private and never changed in this class, so isSupported always returns false.
     */
    private var isSupported = false

    init {
        instance = this
        CLASS_NAME = "ChipTest"
        TEST_CASE_ID = TestCase.TC_CHIP
        TEST_NAME = getTestCaseName(context) //initialize test name
        initCastStatus()
    }

    companion object {
        var instance: ChipTest? = null
        fun isTestSupported(): Boolean {
            return false
        }

        fun getTestCaseExecutionType(): TestType = TestType.TT_UNDEFINED

        fun getNeededPermissions(): Array<String> = arrayOf()

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_chip_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return ""
        }

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // Same lazy single instance as the other tests; the first context and configuration
            // passed in are the ones kept.
            if (instance == null) {
                instance = ChipTest(
                    context,
                    sessionConfiguration
                )
            }
            return instance!!
        }
    }

    /**
     * Null means there is no screen to start for this test.
     */
    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    override fun run(context: Context) {

    }
}
