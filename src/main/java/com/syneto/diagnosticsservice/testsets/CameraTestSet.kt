/*
 * Defines the camera diagnostic test set, an interactive set with eight cases covering the rear,
 * front, flash and TrueDepth cameras. The companion object gives the name and description from
 * string resources, the case list, the execution type and a factory that builds one test object
 * per case. The init block copies the name, description, type and set ID into the inherited
 * fields. Unlike the button set, it has no getInstance or grouping logic: start passes all work to
 * the inherited runTestCasesOneByOne.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.CameraFlashTest
import com.syneto.diagnosticsservice.tests.CameraFrontAutoFocusTest
import com.syneto.diagnosticsservice.tests.CameraFrontTest
import com.syneto.diagnosticsservice.tests.CameraFrontVideoTest
import com.syneto.diagnosticsservice.tests.CameraRearAutoFocusTest
import com.syneto.diagnosticsservice.tests.CameraRearTest
import com.syneto.diagnosticsservice.tests.CameraRearVideoTest
import com.syneto.diagnosticsservice.tests.CameraTrueDepthTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class CameraTestSet(cx: Context,
                    sessionConfiguration: DiagnosticsSessionConfig) : DiagnosticTestSet(cx, sessionConfiguration) {

    companion object {
        fun getTestSetName(context: Context): String {
            return context.getString(R.string.ts_camera_name)
        }

        fun getTestSetDescription(context: Context): String {
            return context.getString(R.string.ts_camera_description)
        }

        /**
         * The array order (rear cases, then front cases, then flash and TrueDepth) differs from
         * the branch order in getTestCase below, which does not affect lookup.
         */
        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            return arrayOf(DiagnosticsConstants.TestCase.TC_REAR_CAMERA,
                DiagnosticsConstants.TestCase.TC_REAR_CAMERA_AUTO_FOCUS,
                DiagnosticsConstants.TestCase.TC_REAR_CAMERA_VIDEO,
                DiagnosticsConstants.TestCase.TC_FRONT_CAMERA,
                DiagnosticsConstants.TestCase.TC_FRONT_CAMERA_AUTO_FOCUS,
                DiagnosticsConstants.TestCase.TC_FRONT_CAMERA_VIDEO,
                DiagnosticsConstants.TestCase.TC_FLASH,
                DiagnosticsConstants.TestCase.TC_TRUEDEPTH_CAMERA)
        }

        /**
         * Returns a new test for each of the eight camera cases and null for anything else, such
         * as TC_HWBTN_BACK. The session may be null here even though the class constructor
         * requires one.
         */
        fun getTestCase(context: Context, testCase: DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
            var instance: BaseTest? = null
            when (testCase) {
                DiagnosticsConstants.TestCase.TC_REAR_CAMERA -> instance = CameraRearTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_REAR_CAMERA_AUTO_FOCUS -> instance = CameraRearAutoFocusTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_FRONT_CAMERA -> instance = CameraFrontTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_FRONT_CAMERA_AUTO_FOCUS -> instance = CameraFrontAutoFocusTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_FLASH -> instance = CameraFlashTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_FRONT_CAMERA_VIDEO -> instance = CameraFrontVideoTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_REAR_CAMERA_VIDEO -> instance = CameraRearVideoTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_TRUEDEPTH_CAMERA -> instance = CameraTrueDepthTest(context, sessionConfiguration)
                else -> {}
            }
            return instance
        }

        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }
    }

    init {
        // Fields come from the companion functions, so the instance and the static queries report
        // the same name, description and type.
        CLASS_NAME = "CameraTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_CAMERA
        TEST_SET_TYPE = getTestSetExecutionType()
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
    }

    /**
     * Returns true like the button set, but this class assigns no testGroupActivity.
     */
    override fun useOwnActivity(): Boolean {
        return true
    }

    override fun start() {
        runTestCasesOneByOne()
    }
}
