/*
 * Declares the interactive camera flash test, whose check happens in FlashTestActivity rather than
 * in run. The companion holds a single shared instance and the static metadata. Support depends
 * only on the device advertising the camera flash system feature.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.FlashTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class CameraFlashTest: BaseTest {

    companion object {
        private var instance: CameraFlashTest? = null

        fun getInstance(): CameraFlashTest? {
            return instance
        }

        fun setInstance(test: CameraFlashTest?) {
            instance = test
        }

        /**
         * Creates the test only when none is cached. The constructor stores itself through
         * setInstance, so later calls return that same object whatever arguments they pass.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(CameraFlashTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.CAMERA)
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_flash_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_flash_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType? {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun isTestSupported(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        }
    }

    /**
     * Registers this object as the shared instance before anything else, so constructing one
     * directly also replaces any earlier cached test.
     */
    constructor(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : super(cx, sessionConfiguration) {
        setInstance(this)

        setCLASS_NAME("CameraFlashTest")
        setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_FLASH)
        setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_INTERACTIVE)

        setTEST_NAME(getTestCaseName(context))

        setTEST_DESCRIPTION(getTestCaseDescription(context))

        initCastStatus()
    }

    /**
     * Reads the inherited context and asks the package manager for FEATURE_CAMERA_FLASH; no camera
     * is opened.
     */
    override fun isSupported(): Boolean {
        return isTestSupported(context)
    }

    override fun getTestActivity(): Class<*>? {
        return FlashTestActivity::class.java
    }

    override fun run(context: Context) {
        // Intentionally empty; the test itself is FlashTestActivity.
    }

}
