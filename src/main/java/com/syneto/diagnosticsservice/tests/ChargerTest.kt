/*
 * Declares the interactive charger test. It sets its id, name and description from string
 * resources and names ChargerTestActivity as its screen, while run itself performs no checks. Like
 * the other tests it keeps one instance in the companion, which init overwrites on every
 * construction, and it needs no permissions.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.ChargerTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

public class ChargerTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    init {
        instance = this
        CLASS_NAME = "ChargerTest"
        TEST_CASE_ID = TestCase.TC_CHARGER
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE //initialize TC Type
        TEST_NAME = getTestCaseName(context) //initialize test name
        TEST_DESCRIPTION = getTestCaseDescription(context) //initialize test description
        initCastStatus()
    }

    companion object {
        var instance: ChargerTest? = null
        fun isTestSupported(): Boolean {
            return true
        }

        fun getTestCaseExecutionType(): TestType = TestType.TT_INTERACTIVE

        fun getNeededPermissions(): Array<String> = arrayOf()

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_charger_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_charger_description)
        }

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // Builds the test only when no instance exists; after that the given context and
            // configuration are ignored.
            if (instance == null) {
                instance = ChargerTest(
                    context,
                    sessionConfiguration
                )
            }
            return instance!!
        }
    }

    override fun getTestActivity(): Class<*> {
        return ChargerTestActivity::class.java
    }

    override fun isSupported(): Boolean {
        return true;
    }

    /**
     * Empty, so starting the test does no work in this class and reports no result from here.
     */
    override fun run(context: Context) {

    }
}
