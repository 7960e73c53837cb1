/*
 * Declares the free text test case, which is always supported, interactive and needs no
 * permissions. Its run is empty, and getTestActivity names FreeTextTestActivity. Construction sets
 * the ID, type, name and description and stores the object in the companion, where getInstance
 * reuses it. REQUIRED_PERMISSIONS is not assigned in init, while the companion's
 * getNeededPermissions returns an empty array.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.FreeTextTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class FreeTextTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        instance = this
        CLASS_NAME = "FreeTextTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_FREE_TEXT
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun getTestActivity(): Class<*>? {
        return FreeTextTestActivity::class.java
    }

    override fun isSupported(): Boolean {
        // Delegates to the companion, which returns true regardless of device or context.
        return Companion.isTestSupported()
    }

    override fun run(context: Context) {
    }

    /**
     * Information for each TestCase
     */
    companion object {
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // The first call builds the test; later calls return the cached object and ignore both
            // arguments.
            instance = instance ?: FreeTextTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_free_text_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_free_text_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            return true
        }

        var instance: FreeTextTest? = null
    }
}
