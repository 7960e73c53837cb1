/*
 * Defines the interactive rear-camera photo diagnostic on BaseTest, with one shared instance kept
 * in the companion. Construction registers the test's id, interactive type, name and description.
 * run checks for a back-facing camera through CameraUtils and fails the case with a critical issue
 * when none is found. Otherwise it calls startActivity, with CameraTestActivity supplied by
 * getTestActivity for the interactive part.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.helpers.CameraUtils
import com.syneto.diagnosticsservice.ui.CameraTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class CameraRearTest (cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
        BaseTest(cx, sessionConfiguration) {

    init {
        // Set before anything else, so the shared reference is this object even when the
        // constructor is called without getInstance.
        instance = this
        CLASS_NAME = "CameraRearTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_REAR_CAMERA
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun getTestActivity() = CameraTestActivity::class.java

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '" + TEST_NAME + "' for device")
        testCaseStarted(-1)

        // A throwing camera lookup is swallowed by the empty catch below, and execution continues
        // to startActivity as if a camera were present.
        try {
            if (CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_BACK) == -1) {
                Log.e(CLASS_NAME, "run()", "TI_CAMERA_NOT_DETECTED, Test Failed")
                addIssue(DiagnosticsConstants.TestIssue.TI_CAMERA_NOT_DETECTED, DiagnosticsConstants.TestIssueSeverity.CRITICAL)
                // The case ends as TCR_FAILURE with a localized message naming the test and error
                // code EDGS_OK, and the return below skips the activity launch.
                testCaseFinished(
                        DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                        context.getString(
                                R.string.test_case_result_general_TCR_FAILURE,
                                TEST_NAME),
                        DiagnosticsConstants.TestResultSource.SERVICE,
                        DiagnosticsConstants.ErrorCode.EDGS_OK,
                        "")
                return
            }
        } catch (ex: Exception) {
            // Nothing to do here
        }

        // Continue in the interactive test activity
        startActivity()
    }

    override fun forceRun(): Boolean {
        return true
    }

    override fun isSupported() : Boolean {
        val supported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $supported")
        return supported
    }

    companion object {

        var instance: CameraRearTest? = null

        fun getInstance(
                context: Context,
                sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // The object is built only on the first call, so later arguments are ignored while an
            // instance exists.
            if (instance == null)
                instance = CameraRearTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context) = context.getString(R.string.tc_rear_camera_name)

        fun getTestCaseDescription(context: Context) = context.getString(R.string.tc_rear_camera_description)

        fun getTestCaseExecutionType() = DiagnosticsConstants.TestType.TT_INTERACTIVE!!

        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.CAMERA)
        }

        /**
         * The check has two steps. A back-facing camera found by CameraUtils is enough. If it is
         * not found, or the lookup throws, the answer falls back to PackageManager.FEATURE_CAMERA,
         * which Android defines as a camera facing away from the screen.
         */
        fun isTestSupported(context: Context): Boolean {
            try {
                if (CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_BACK) != -1) {
                    return true
                }
            } catch (ignored: Exception) {

            }
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
        }
    }

}
