/*
 * Sets up an interactive diagnostics test for a physical QWERTY keyboard, offered only when
 * DeviceInformation reports that the device has one. The companion answers name, description,
 * type, support and permission queries without needing an instance, and getInstance keeps one
 * shared object in instance. The constructor fills the BaseTest fields from those same companion
 * lookups. The key checking is done by QwertyTestActivity, the class that getTestActivity returns.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.QwertyTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

class HWBtnQwertyTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    companion object {
        var instance: HWBtnQwertyTest? = null

        /**
         * Creates the shared test lazily; once instance is set, later context and
         * sessionConfiguration arguments are ignored and the first object is returned.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = HWBtnQwertyTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_qwerty_button_name)
        }
        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_qwerty_button_description)
        }
        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }
        fun isTestSupported(context: Context): Boolean {
            return DeviceInformation.hasPhysicalKeyboard(context)
        }
        /**
         * The test needs no runtime permissions, so it returns an empty array.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }

    init {
        // Because the constructor assigns instance here, a direct constructor call also replaces
        // the stored object, not only a call through getInstance.
        instance = this
        CLASS_NAME = "HWBtnQwertyTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_HWBTN_QWERTY
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = Companion.getTestCaseName(context)
        TEST_DESCRIPTION = Companion.getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val isSupported = Companion.isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isSupported")
        return isSupported
    }
    override fun getTestActivity(): Class<*>? {
        return QwertyTestActivity::class.java
    }

    /**
     * Only logs and reports the start to BaseTest; it opens no screen and checks no keys itself.
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME,"run", "Start '$TEST_NAME' for device")
        super.testCaseStarted(-1)
    }
}
