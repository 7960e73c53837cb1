package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.VisualConditionTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Visual condition of the screen, graded by the user on VisualConditionTestActivity like the body shape and back
 * cover. run() is empty because the activity does the work.
 */
class ScreenConditionTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        instance = this
        CLASS_NAME = "ScreenConditionTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SCREEN_CONDITION
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        action = context.getString(R.string.tc_screen_condition_instructions)
        instructionsVisibility = View.GONE
        helpViewInstructions = context.getString(R.string.tc_screen_condition_help_instructions)
        initCastStatus()
    }

    override fun getTestActivity(): Class<*>? {
        return VisualConditionTestActivity::class.java
    }

    override fun isSupported(): Boolean {
        return isTestSupported()
    }

    override fun run(context: Context) {}

    companion object {
        private var instance: ScreenConditionTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            instance = instance ?: ScreenConditionTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_screen_condition_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_screen_condition_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return true
        }
    }
}
