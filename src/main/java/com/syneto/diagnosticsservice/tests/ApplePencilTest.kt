/*
 * Defines a test entry that registers its id and name with BaseTest but does no testing.
 * isSupported returns a private flag that starts false and is not changed in this class,
 * getTestActivity returns no activity and run does nothing. The companion matches this with an
 * empty description, an undefined execution type, no permissions and isTestSupported returning
 * false.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class ApplePencilTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest(cx, sessionConfiguration) {
    private var isSupported = false

    init {
        instance = this
        CLASS_NAME = "ApplePencilTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_APPLE_PENCIL
        TEST_NAME = getTestCaseName(context)

        initCastStatus()
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun onPermissionGranted() { }

    override fun run(context: Context) { }

    companion object {
        var instance: ApplePencilTest? = null

        /**
         * Returns the existing instance if there is one, ignoring the new arguments; the init
         * block also stores any newly built object here.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = ApplePencilTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_apple_pencil_name)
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
