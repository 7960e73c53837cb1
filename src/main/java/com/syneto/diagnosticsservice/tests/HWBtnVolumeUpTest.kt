/*
 * Sets up an interactive diagnostics test for the volume-up hardware key, which uses the same
 * HWBtnTestCaseActivity screen as the volume-down test. The companion can be queried for name,
 * description, type, permissions and support before any object exists, and getInstance keeps a
 * single shared object. The test is reported as unsupported on four listed model codes and as
 * supported on every other model. The constructor copies the companion values into the BaseTest
 * fields and then calls initCastStatus.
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

class HWBtnVolumeUpTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    companion object {
        var instance: HWBtnVolumeUpTest? = null

        /**
         * Only the first call builds the object; the context and session configuration passed on
         * later calls are not used.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = HWBtnVolumeUpTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_volume_up_button_name)
        }
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_volume_up_button_description)
        }
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }
        /**
         * Compares the exact model string against the four codes, so a model such as "LIO-AL00"
         * gives false and any other string gives true.
         */
        fun isTestSupported(): Boolean {
            val modelCode: String = DeviceInformation.getModelCode()
            return modelCode != "LIO-L09"
                    && modelCode != "LIO-L29"
                    && modelCode != "LIO-AL00"
                    && modelCode != "LIO-TL00"
        }
        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    init {
        // Because the constructor assigns instance, constructing this class directly also replaces
        // the shared object that getInstance returns.
        instance = this
        CLASS_NAME = "HWBtnVolumeUpTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_VOLUME_UP
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = Companion.getTestCaseName(context)
        TEST_DESCRIPTION = Companion.getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val isSupported = Companion.isTestSupported()
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }
    override fun getTestActivity(): Class<*> {
        return HWBtnTestCaseActivity::class.java
    }

    /**
     * Only logs and tells BaseTest that the test started; this method does no key handling itself.
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME,"run", "Start '$TEST_NAME' for device")
        super.testCaseStarted(-1)
    }

}
