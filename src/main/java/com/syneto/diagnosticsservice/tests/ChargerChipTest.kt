/*
 * Registers the charger chipset case with BaseTest, giving it an id, name and shared companion
 * instance, without doing any testing itself. getTestActivity returns null, run has an empty body,
 * and the support checks answer false. Its description is an empty string, and no execution type
 * beyond TT_UNDEFINED is given.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class ChargerChipTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {

    /**
     * The value isSupported() returns, false as declared.
     */
    private var isSupported = false

    init {
        // Set first, so the companion's shared reference is this object however it was
        // constructed.
        instance = this
        CLASS_NAME = "ChargerChipTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_CHIPSET_CHARGER
        TEST_NAME = getTestCaseName(context)
        initCastStatus()
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {
    }

    override fun isSupported(): Boolean {
        return isSupported
    }

    companion object {

        var instance: ChargerChipTest? = null

        fun getInstance(
            context: Context,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // Built only on the first call; later arguments are ignored while an instance exists.
            if (instance == null)
                instance = ChargerChipTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context) = context.getString(R.string.tc_chipset_charger_name)

        /**
         * Returns an empty string, and the init block likewise assigns no TEST_DESCRIPTION.
         */
        fun getTestCaseDescription(context: Context) = ""

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType? {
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
