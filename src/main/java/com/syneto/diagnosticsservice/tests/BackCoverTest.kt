/*
 * Interactive back-cover test case whose run does nothing. init fills the instruction, help,
 * additional-information and tips texts from string resources, and getTestActivity names
 * VisualConditionTestActivity. The class therefore supplies only these texts and that screen
 * class. The companion keeps one shared instance, made on the first getInstance(context, config)
 * call. Static helpers report the name, description, interactive type, an empty permission list
 * and support without needing an instance.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.VisualConditionTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class BackCoverTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest(cx, sessionConfiguration) {

    init {
        // Assigned first, so the companion points to this object even when it is built directly
        // instead of through getInstance.
        instance = this

        CLASS_NAME = "BackCoverTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_BACK_COVER
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(this.context)
        TEST_DESCRIPTION = getTestCaseDescription(this.context)
        action = this.context.getString(R.string.tc_back_cover_instructions)
        // Stores the platform View.GONE constant as the instructionsVisibility value.
        instructionsVisibility = View.GONE
        helpViewInstructions = this.context.getString(R.string.tc_back_cover_help_instructions)
        additionalInfo = this.context.getString(R.string.tc_back_cover_help_additional_information)
        tips = this.context.getString(R.string.tc_back_cover_help_tips)

        initCastStatus()
    }

    override fun getTestActivity(): Class<*>? {
        return VisualConditionTestActivity::class.java
    }

    override fun isSupported(): Boolean {
        return true
    }

    /**
     * Empty: no testCaseStarted or testCaseFinished call is made from here.
     */
    override fun run(context: Context) {
    }

    companion object {
        private var instance: BackCoverTest? = null

        fun getInstance(): BackCoverTest? {
            return instance
        }

        fun setInstance(test: BackCoverTest?) {
            instance = test
        }

        /**
         * Returns the held instance when there is one. Later arguments are ignored until
         * setInstance(null) clears it.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(BackCoverTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_back_cover_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_back_cover_description)
        }

        /**
         * Matches TEST_CASE_TYPE set in init, so change both together.
         */
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        /**
         * Agrees with isSupported, which also returns true unconditionally.
         */
        fun isTestSupported(): Boolean {
            return true
        }
    }
}
