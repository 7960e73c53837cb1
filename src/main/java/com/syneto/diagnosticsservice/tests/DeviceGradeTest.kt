/*
 * Declares the interactive device grade test, which names VisualConditionTestActivity as its
 * screen and does no work in run. Its init loads the name, description and help texts from
 * resources. It puts the grading instructions into action and hides the instructions area with
 * View.GONE, so the screen shows the action text and the help. isTestSupported and isSupported
 * both return true, and no permissions are needed.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.VisualConditionTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

public class DeviceGradeTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {

    init {
        instance = this
        CLASS_NAME = "DeviceGradeTest"
        TEST_CASE_ID = TestCase.TC_DEVICE_GRADE
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
        action = context.getString(R.string.tc_device_grade_instructions)
        // Hidden because the instruction string is supplied through action instead of
        // instructions.
        instructionsVisibility = View.GONE
        helpViewInstructions = context.getString(R.string.tc_device_grade_help_instructions)
        additionalInfo = context.getString(R.string.tc_device_grade_help_additional_information)
        tips = context.getString(R.string.tc_device_grade_help_tips)
    }

    companion object {
        var instance: DeviceGradeTest? = null
        fun isTestSupported(): Boolean {
            return true
        }

        fun getTestCaseExecutionType(): TestType = TestType.TT_INTERACTIVE

        fun getNeededPermissions(): Array<String> = arrayOf()

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_device_grade_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_device_grade_description)
        }

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // Returns the cached test; because init also writes instance, this returns the most
            // recently constructed object.
            if (instance == null) {
                instance = DeviceGradeTest(
                    context,
                    sessionConfiguration
                )
            }
            return instance!!
        }
    }

    override fun getTestActivity(): Class<*> {
        return VisualConditionTestActivity::class.java
    }

    override fun isSupported(): Boolean {
        return true
    }

    /**
     * Empty, so the test reports no result from the service side.
     */
    override fun run(context: Context) {

    }
}
