/*
 * Defines the interactive rear-camera autofocus diagnostic on top of BaseTest. The init block
 * registers the object as the companion's shared instance and fills in its id, type, name and
 * description. run fails the case straight away if CameraUtils finds no back-facing camera.
 * Otherwise it calls startActivity, and getTestActivity names CameraAutoFocusTestActivity for the
 * interactive step. isTestSupported accepts a device only when the rear camera reports through
 * camera2 at least one autofocus mode other than off.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.helpers.CameraUtils
import com.syneto.diagnosticsservice.ui.CameraAutoFocusTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class CameraRearAutoFocusTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) :
    BaseTest(cx, sessionConfiguration) {

    init {
        // Assigned first, so the companion's shared reference points at this object even when it
        // is built directly rather than through getInstance.
        instance = this
        CLASS_NAME = "CameraRearAutoFocusTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_REAR_CAMERA_AUTO_FOCUS
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun getTestActivity() = CameraAutoFocusTestActivity::class.java

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '" + TEST_NAME + "' for device")
        testCaseStarted(-1)

        // If the camera lookup throws, the empty catch below swallows it and execution falls
        // through to startActivity, so the interactive screen still opens.
        try {
            // getCameraID signals "no back-facing camera" with -1; only that value takes the
            // failure path.
            if (CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_BACK) == -1) {
                Log.e(CLASS_NAME, "run()", "TI_CAMERA_NOT_DETECTED, Test Failed")
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_CAMERA_NOT_DETECTED,
                    DiagnosticsConstants.TestIssueSeverity.CRITICAL
                )
                // The result is TCR_FAILURE with a localized message built from TEST_NAME, while
                // the error code stays EDGS_OK; the return that follows keeps startActivity from
                // running.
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

        var instance: CameraRearAutoFocusTest? = null

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // A later call with a different context or sessionConfiguration gets back the object
            // built from the first call's arguments.
            if (instance == null)
                instance = CameraRearAutoFocusTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context) = context.getString(R.string.tc_rear_camera_auto_focus_name)

        fun getTestCaseDescription(context: Context) = context.getString(R.string.tc_rear_camera_auto_focus_description)

        fun getTestCaseExecutionType() = DiagnosticsConstants.TestType.TT_INTERACTIVE!!

        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.CAMERA)
        }

        fun isTestSupported(context: Context): Boolean {

            try {
                val id = CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_BACK)
                if (id != -1) {
                    val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    // The index returned by getCameraID is passed to camera2 as the camera id
                    // string.
                    val cameraCharacteristics = cameraManager.getCameraCharacteristics(id.toString())
                    val modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)

                    Log.d("CameraRearAutoFocusTest", "isTestSupported()", "cameraCharacteristics = $cameraCharacteristics., modes = ${modes.contentToString()}")

                    // A null or empty list means there is no autofocus to exercise, so the test
                    // counts as unsupported.
                    if (modes == null || modes.isEmpty()) {
                        Log.d("CameraRearAutoFocusTest", "isTestSupported()", "returning false")
                        return false
                    }

                    // Accepts on the first mode that is not CONTROL_AF_MODE_OFF. For modes [OFF]
                    // the loop ends and false is returned, while for [OFF, AUTO] the second
                    // element returns true.
                    for (mode in modes) {
                        if (mode != CameraCharacteristics.CONTROL_AF_MODE_OFF) {
                            Log.d("CameraRearAutoFocusTest", "isTestSupported()", "returning true")
                            return true
                        }
                    }
                    Log.d("CameraRearAutoFocusTest", "isTestSupported()", "returning false")
                    return false
                }
                // When no rear camera is found, the answer is false with no system-feature
                // fallback, unlike the plain rear camera test.
                return false

            } catch (ex: Exception) {
                // Any failure from the lookup or from CameraManager, such as an id it does not
                // know, is logged and reported as unsupported.
                Log.e("CameraRearAutoFocusTest", "isTestSupported()", "exception: $ex", ex)
                return false
            }
        }
    }

}
