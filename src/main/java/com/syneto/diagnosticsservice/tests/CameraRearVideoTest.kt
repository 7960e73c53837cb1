/*
 * Defines the interactive rear-camera video diagnostic on BaseTest, with one shared instance kept
 * in the companion. The init block registers the test's id, interactive type, name and
 * description. run fails the case with a critical camera-not-detected issue when CameraUtils finds
 * no back-facing camera. Otherwise it calls startActivity, and getTestActivity names
 * CameraVideoTestActivity.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.helpers.CameraUtils
import com.syneto.diagnosticsservice.ui.CameraVideoTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class CameraRearVideoTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    init {
        // Assigned first, so the companion's shared reference is this object even when the
        // constructor is called directly.
        instance = this
        CLASS_NAME = "CameraRearVideoTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_REAR_CAMERA_VIDEO
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun getTestActivity() = CameraVideoTestActivity::class.java

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '" + TEST_NAME + "' for device")
        testCaseStarted(-1)

        // If the camera lookup throws, the empty catch swallows it and control still reaches
        // startActivity.
        try {
            if (CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_BACK) == -1) {
                Log.e(CLASS_NAME, "run()", "TI_CAMERA_NOT_DETECTED, Test Failed")
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_CAMERA_NOT_DETECTED,
                    DiagnosticsConstants.TestIssueSeverity.CRITICAL
                )
                // The failure carries a localized message built from TEST_NAME and error code
                // EDGS_OK, and the return stops the activity from being launched.
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    context.getString(
                        R.string.test_case_result_general_TCR_FAILURE,
                        TEST_NAME
                    ),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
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

        var instance: CameraRearVideoTest? = null

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // Constructs only when no instance exists, so later calls return the first object
            // regardless of the arguments passed.
            if (instance == null)
                instance = CameraRearVideoTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context) = context.getString(R.string.tc_rear_camera_video_name)

        fun getTestCaseDescription(context: Context) = context.getString(R.string.tc_rear_camera_video_description)

        fun getTestCaseExecutionType() = DiagnosticsConstants.TestType.TT_INTERACTIVE!!

        fun getNeededPermissions(): Array<String> {
            // RECORD_AUDIO is requested alongside CAMERA, the one difference from the photo test's
            // permission list.
            return arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        }

        /**
         * A back-facing camera found by CameraUtils means supported. When none is found, or the
         * lookup throws, the result comes from PackageManager.FEATURE_CAMERA.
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
