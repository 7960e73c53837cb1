/*
 * Registers the TrueDepth camera case with BaseTest, giving it an id, name, description and a
 * shared companion instance, but the class performs no check of its own. getTestActivity gives
 * null, run has an empty body, and both the instance and companion support checks answer false.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class CameraTrueDepthTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) :
    BaseTest(cx, sessionConfiguration) {

    /**
     * The value isSupported() reports, false as declared.
     */
    private var isSupported = false

    init {
        // Set first, so getInstance returns this object even when it was constructed directly.
        instance = this
        CLASS_NAME = "CameraTrueDepthTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_TRUEDEPTH_CAMERA
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun getTestActivity() = null

    override fun run(context: Context) {
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    companion object {

        var instance: CameraTrueDepthTest? = null

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // Built only once; later calls return the existing object and ignore their arguments.
            if (instance == null)
                instance = CameraTrueDepthTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context) = context.getString(R.string.tc_truedepth_camera_name)

        fun getTestCaseDescription(context: Context) = context.getString(R.string.tc_truedepth_camera_description)

        /**
         * Reports TT_UNDEFINED, matching the init block, which assigns no TEST_CASE_TYPE.
         */
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType? {
            return DiagnosticsConstants.TestType.TT_UNDEFINED
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return false
        }
    }
}
