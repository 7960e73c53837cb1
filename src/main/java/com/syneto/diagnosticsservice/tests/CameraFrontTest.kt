/*
 * Declares the interactive front-camera test, which checks for a front camera and then calls
 * startActivity; getTestActivity names CameraTestActivity. Support is looser than run's own check
 * because it also accepts the FEATURE_CAMERA_FRONT system feature. A device can therefore be
 * listed as supported and still fail in run with TI_CAMERA_NOT_DETECTED. One shared instance lives
 * in the companion.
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

class CameraFrontTest: BaseTest {

    companion object {
        private var instance: CameraFrontTest? = null

        fun getInstance(): CameraFrontTest? {
            return instance
        }

        fun setInstance(test: CameraFrontTest?) {
            instance = test
        }

        /**
         * Lazily creates the shared test. Once it exists, the context and configuration passed
         * here are not used.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(CameraFrontTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.CAMERA)
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_front_camera_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_front_camera_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType? {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }


        /**
         * Tries CameraUtils first and returns true for any index other than -1. If it gives -1 or
         * throws, the package manager's FEATURE_CAMERA_FRONT flag decides, so exceptions from
         * CameraUtils never reach the caller.
         */
        fun isTestSupported(context: Context): Boolean {
            try {
                val cameraID: Int  = CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_FRONT)
                if (cameraID != -1) {
                    return true
                }
            } catch (e: Exception) {
            }
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        }
    }

    /**
     * Sets the shared instance first, then the identity fields. TEST_NAME must be set here because
     * run uses it in its log and its failure message.
     */
    constructor(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : super(cx, sessionConfiguration) {
        setInstance(this)

        setCLASS_NAME("CameraFrontTest")
        setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_FRONT_CAMERA)
        setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_INTERACTIVE)

        setTEST_NAME(getTestCaseName(context))

        setTEST_DESCRIPTION(getTestCaseDescription(context))

        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val isTestSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isTestSupported")
        return isTestSupported
    }

    override fun getTestActivity(): Class<*>? {
        return CameraTestActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)

        try {
            val cameraId: Int  = CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_FRONT)
            // Only -1 counts as missing. In that case the test fails with a critical issue and no
            // activity is started.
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
        // Also reached if the camera lookup throws, because the catch does nothing.
        startActivity()
    }
    override fun forceRun(): Boolean {
        return true
    }
}
