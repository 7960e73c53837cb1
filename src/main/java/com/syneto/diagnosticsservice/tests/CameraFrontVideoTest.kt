/*
 * Declares the interactive front-camera video test. It needs both audio recording and camera
 * permissions. It accepts devices with a front camera found by CameraUtils or advertising
 * FEATURE_CAMERA_FRONT. In run it fails early when CameraUtils finds no front camera and otherwise
 * calls startActivity, with getTestActivity naming CameraVideoTestActivity. The companion holds
 * one lazily created instance, which the constructor also overwrites.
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

class CameraFrontVideoTest: BaseTest {

    companion object {
        private var instance: CameraFrontVideoTest? = null

        fun getInstance(): CameraFrontVideoTest? {
            return instance
        }

        fun setInstance(test: CameraFrontVideoTest?) {
            instance = test
        }

        /**
         * Builds the test only if none is cached, so repeated calls share one object. The
         * constructor itself stores it.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(CameraFrontVideoTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        /**
         * Two permissions, unlike the still-picture camera tests in this package, which list only
         * CAMERA.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_front_camera_video_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_front_camera_video_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType? {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }


        /**
         * Same rule as the front-camera still test: a CameraUtils index other than -1 means true.
         * If the index is -1 or the lookup throws, the FEATURE_CAMERA_FRONT flag decides. A device
         * with the feature flag but no index from CameraUtils is reported as supported yet fails
         * in run.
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

    constructor(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : super(cx, sessionConfiguration) {
        setInstance(this)

        setCLASS_NAME("CameraFrontVideoTest")
        setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_FRONT_CAMERA_VIDEO)
        setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_INTERACTIVE)

        setTEST_NAME(getTestCaseName(context))

        setTEST_DESCRIPTION(getTestCaseDescription(context))

        initCastStatus()
    }

    /**
     * Evaluated fresh on each call and logged with the result.
     */
    override fun isSupported(): Boolean {
        val isTestSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isTestSupported")
        return isTestSupported
    }

    override fun getTestActivity(): Class<*>? {
        return CameraVideoTestActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        // The start is reported before the camera check, so the early failure is still paired with
        // a start.
        testCaseStarted(-1)

        try {
            val cameraId: Int  = CameraUtils.getCameraID(context, Camera.CameraInfo.CAMERA_FACING_FRONT)
            // No front camera: add a critical TI_CAMERA_NOT_DETECTED issue, finish as TCR_FAILURE
            // with EDGS_OK, then return before startActivity.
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
        // Runs both when a camera was found and when the lookup threw, because the catch is empty.
        startActivity()
    }
    override fun forceRun(): Boolean {
        return true
    }
}
