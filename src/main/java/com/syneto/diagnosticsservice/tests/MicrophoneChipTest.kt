package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Placeholder like the other chipset cases (front and rear camera, flash, charger): never supported, no activity, and run does nothing.
 */
class MicrophoneChipTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        instance = this
        CLASS_NAME = "MicrophoneChipTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_CHIPSET_MICROPHONE
        TEST_NAME = getTestCaseName(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isTestSupported()
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {}

    companion object {
        private var instance: MicrophoneChipTest? = null

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            instance = instance ?: MicrophoneChipTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_chipset_microphone_name)
        }

        @Suppress("UNUSED_PARAMETER")
        fun getTestCaseDescription(context: Context): String {
            return ""
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_UNDEFINED
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return false
        }
    }
}
