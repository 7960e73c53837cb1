/*
 * Interactive body-shape test case whose run is empty. init loads the instructions, help
 * instructions, additional information and tips from string resources, and getTestActivity returns
 * VisualConditionTestActivity. The class therefore contributes only those texts and that screen
 * class. The companion holds one shared instance, created by the first getInstance(context,
 * config) call. Static helpers report the name, description, interactive type, an empty permission
 * list and constant support without an instance.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.VisualConditionTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class BodyShapeTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest(cx, sessionConfiguration) {

    init {
        // Assigned first, so any construction, direct or through getInstance, becomes the
        // companion's instance.
        instance = this

        CLASS_NAME = "BodyShapeTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_BODY_SHAPE
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(this.context)
        TEST_DESCRIPTION = getTestCaseDescription(this.context)
        action = this.context.getString(R.string.tc_body_shape_instructions)
        // Stores the platform View.GONE constant as the instructionsVisibility value.
        instructionsVisibility = View.GONE
        helpViewInstructions = this.context.getString(R.string.tc_body_shape_help_instructions)
        additionalInfo = this.context.getString(R.string.tc_body_shape_help_additional_information)
        tips = this.context.getString(R.string.tc_body_shape_help_tips)

        initCastStatus()
    }

    override fun getTestActivity(): Class<*>? {
        return VisualConditionTestActivity::class.java
    }

    override fun isSupported(): Boolean {
        return true
    }

    /**
     * Empty: this method neither starts nor finishes the test case.
     */
    override fun run(context: Context) {
    }

    companion object {
        private var instance: BodyShapeTest? = null

        fun getInstance(): BodyShapeTest? {
            return instance
        }

        fun setInstance(test: BodyShapeTest?) {
            instance = test
        }

        /**
         * Reuses the held instance when present. New arguments have no effect until
         * setInstance(null) clears it.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(BodyShapeTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_body_shape_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_body_shape_description)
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
