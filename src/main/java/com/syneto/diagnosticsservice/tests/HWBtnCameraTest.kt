/*
 * Defines an interactive diagnostics test case for the hardware camera button on top of BaseTest.
 * The companion holds one shared instance, provides the localized name and description, and
 * decides support from the manufacturer and a hardware check, needing neither an instance nor a
 * context. Construction registers the object and fills its identity fields from the companion. run
 * only logs and reports the start, and getTestActivity points to HWBtnTestCaseActivity.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.HWBtnTestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

class HWBtnCameraTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(cx, sessionConfiguration) {

    init {
        // Registration happens before the fields are set, so getInstance() may return a partly
        // initialised object during construction.
        HWBtnCameraTest.setInstance(this)
        CLASS_NAME = "HWBtnCameraTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_CAMERA
        TEST_CASE_TYPE = getTestCaseExecutionType()
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        // Called only after every identity field above has been assigned.
        initCastStatus()
    }

    companion object {
        private var instance: HWBtnCameraTest? = null

        fun getInstance(): HWBtnCameraTest? {
            return instance
        }

        fun setInstance(test: HWBtnCameraTest?) {
            instance = test
        }

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // If an instance already exists, a later call with a different configuration still
            // gets that old object.
            return getInstance() ?: HWBtnCameraTest(context, sessionConfiguration).also { setInstance(it) }
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_camera_button_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_camera_button_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun isTestSupported(): Boolean {
            // The listed manufacturer string is matched exactly and case-sensitively, and it
            // always yields false even where hasHardwareCameraButton would return true. Every
            // other manufacturer falls through to that hardware check.
            return when (DeviceInformation.getManufacturer()) {
                "OnePlus" -> false
                else -> DeviceInformation.hasHardwareCameraButton()
            }
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    override fun isSupported(): Boolean {
        // The check takes no context, and its result is logged at debug level before being
        // returned.
        val isSupported = isTestSupported()
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }

    override fun getTestActivity(): Class<*> {
        return HWBtnTestCaseActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run", "Start '$TEST_NAME' for device")
        // Reports the start with -1 after logging; no button input is read here.
        testCaseStarted(-1)
    }
}
