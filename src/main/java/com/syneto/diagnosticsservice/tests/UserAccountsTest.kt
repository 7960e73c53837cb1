/*
 * Declares a user-accounts test that is always reported as unsupported and does no work.
 * isSupported and isTestSupported return false, there is no activity, run() is empty and the
 * execution type is TT_UNDEFINED.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class UserAccountsTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    override fun isSupported(): Boolean = false

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {}

    /**
     * Unlike the other tests, this block assigns neither TEST_CASE_TYPE nor TEST_DESCRIPTION, so
     * both keep whatever BaseTest gives them.
     */
    init {
        instance = this
        CLASS_NAME = "UserAccountsTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_USER_ACCOUNTS
        TEST_NAME = getTestCaseName(context)
        initCastStatus()
    }

    companion object {
        var instance: UserAccountsTest? = null

        /**
         * The first call creates the shared instance; later calls return it and ignore their
         * arguments.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = UserAccountsTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            // Extract string value frm resources
            return context.getString(R.string.tc_user_accounts_name)
        }

        /**
         * No resource is read here; the description is a literal empty string.
         */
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
