/*
 * Declares the interactive front-camera autofocus test. Support is decided by finding the front
 * camera through CameraUtils and reading its camera2 autofocus modes. Run repeats the camera
 * lookup and fails the case with a critical issue when no front camera is found; otherwise it
 * calls startActivity, and getTestActivity names CameraAutoFocusTestActivity. The companion keeps
 * one shared instance, created lazily and replaced whenever the constructor runs.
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

class CameraFrontAutoFocusTest: BaseTest {

    companion object {
        private var instance: CameraFrontAutoFocusTest? = null

        fun getInstance(): CameraFrontAutoFocusTest? {
            return instance
        }

        fun setInstance(test: CameraFrontAutoFocusTest?) {
            instance = test
        }

        /**
         * Returns the existing instance if present and ignores the new arguments. Otherwise it
         * builds one, and that constructor already registers it.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(CameraFrontAutoFocusTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.CAMERA)
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_front_camera_auto_focus_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_front_camera_auto_focus_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType? {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }


        /**
         * Returns true only when a front camera is found and it lists at least one autofocus mode
         * other than CONTROL_AF_MODE_OFF. For example, modes [OFF] give false while [OFF, AUTO]
         * give true. A missing front camera (-1), a null or empty mode array, or any exception all
         * give false, and an exception is logged first.
         */
        fun isTestSupported(context: Context): Boolean {
            try {
                val cameraId: Int  = CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_FRONT)
                if (cameraId != -1) {
                    val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                    // The index from CameraUtils is turned into a string and used as the camera2
                    // id, so 1 becomes "1". An id that camera2 does not know throws, and the catch
                    // below handles it.
                    val cameraCharacteristics: CameraCharacteristics =  cameraManager.getCameraCharacteristics(cameraId.toString())
                    val modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)
                    Log.d(
                        "CameraFrontAutoFocusTest",
                        "isTestSupported()",
                        "cameraCharacteristics = $cameraCharacteristics., modes = $cameraCharacteristics"
                    )
                    if (!(modes == null || modes.isEmpty())) {
                        // Stops at the first mode that is not OFF, so the order of the modes does
                        // not matter.
                        for (mode in modes) {
                            if (mode != CameraCharacteristics.CONTROL_AF_MODE_OFF) {
                                Log.d(
                                    "CameraFrontAutoFocusTest",
                                    "isTestSupported()",
                                    "returning true"
                                )
                                return true
                            }
                        }
                    }
                    Log.d(
                        "CameraFrontAutoFocusTest",
                        "isTestSupported()",
                        "returning false"
                    )
                    return false
                }
            } catch (e: Exception) {
                Log.e(
                    "CameraFrontAutoFocusTest",
                    "isTestSupported()",
                    "exception: $e",
                    e
                )
            }

            return false
        }
    }

    constructor(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : super(cx, sessionConfiguration) {
        setInstance(this)

        setCLASS_NAME("CameraFrontAutoFocusTest")
        setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_FRONT_CAMERA_AUTO_FOCUS)
        setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_INTERACTIVE)

        setTEST_NAME(getTestCaseName(context))

        setTEST_DESCRIPTION(getTestCaseDescription(context))

        initCastStatus()
    }

    /**
     * Re-queries the camera on every call, so the answer follows the current hardware state.
     */
    override fun isSupported(): Boolean {
        val isTestSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isTestSupported")
        return isTestSupported
    }

    override fun getTestActivity(): Class<*>? {
        return CameraAutoFocusTestActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        // Marks the case started before the camera check, so both the failure path and the
        // activity path come after a start.
        testCaseStarted(-1)

        try {
            val cameraId: Int  = CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_FRONT)
            // No front camera: record a critical TI_CAMERA_NOT_DETECTED issue, finish with
            // TCR_FAILURE and a message formatted with TEST_NAME, and return without starting any
            // activity. The error code passed is EDGS_OK.
            if (cameraId == -1) {
                Log.e(CLASS_NAME, "run()", "TI_CAMERA_NOT_DETECTED, Test Failed")
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_CAMERA_NOT_DETECTED,
                    DiagnosticsConstants.TestIssueSeverity.CRITICAL
                )
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
                return
            }
        } catch (e: Exception) {

        }
        // Reached when a front camera was found, and also when the lookup threw, because the catch
        // is empty.
        startActivity()
    }

    override fun forceRun(): Boolean {
        return true
    }
}
