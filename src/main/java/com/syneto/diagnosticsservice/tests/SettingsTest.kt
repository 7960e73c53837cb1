/*
 * Registers a settings test case under its ID and name but does no testing. run is empty, and the
 * test reports itself unsupported both on the instance and through the companion. The companion
 * keeps the first instance created, and getInstance returns that instance afterwards.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class SettingsTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {
    /**
     * Nothing assigns this field, so isSupported always returns false.
     */
    private var isSupported = false

    override fun isSupported(): Boolean {
        return isSupported
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    /**
     * Intentionally empty; calling it neither starts nor finishes the test case.
     */
    override fun run(context: Context) {
    }

    init {
        instance = this
        CLASS_NAME = "SettingsTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SETTINGS
        TEST_NAME = getTestCaseName(context)
        initCastStatus()
    }

    companion object {
        var instance: SettingsTest? = null

        /**
         * Once an instance exists, both arguments are ignored and the first object is returned.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            return instance ?: SettingsTest(context, sessionConfiguration)
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_settings_name)
        }

        /**
         * No description resource is used; the description is the empty string.
         */
        fun getTestCaseDescription(context: Context): String {
            return ""
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType = DiagnosticsConstants.TestType.TT_UNDEFINED
        fun getNeededPermissions(): Array<String> = arrayOf()
        fun isTestSupported(): Boolean = false
    }
}
