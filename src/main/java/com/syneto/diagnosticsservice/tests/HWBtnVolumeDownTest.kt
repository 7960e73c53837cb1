/*
 * Sets up an interactive diagnostics test for the volume-down hardware key, shown on the screen
 * that HWBtnTestCaseActivity provides. The companion functions give the name, description, type,
 * permissions and support check without an instance, and getInstance keeps a single shared object.
 * Support depends only on the device model code: the test is turned off for four fixed codes. The
 * constructor copies the companion values into the BaseTest fields before it calls initCastStatus.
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

class HWBtnVolumeDownTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    companion object {
        var instance: HWBtnVolumeDownTest? = null

        /**
         * Returns the existing object when there is one, so arguments passed on later calls have
         * no effect.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = HWBtnVolumeDownTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_volume_down_button_name)
        }
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_volume_down_button_description)
        }
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }
        /**
         * Uses exact, case-sensitive string comparison. A model code of "LIO-L09" gives false, and
         * any code outside the four listed gives true.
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
        // Because instance is set here, any newly built object becomes the shared one, even when
        // it was not created through getInstance.
        instance = this
        CLASS_NAME = "HWBtnVolumeDownTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_VOLUME_DOWN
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
     * Only logs and signals the start; no key listening happens in this method.
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME,"run", "Start '$TEST_NAME' for device")
        super.testCaseStarted(-1)
    }
}
