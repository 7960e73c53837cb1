/*
 * Defines the general test set, an automatic group of device-level checks covering general info,
 * stolen and rooted status, warranty bit, device status, FMI, chip and user accounts. The
 * companion object provides static metadata and a factory that turns a case constant into a new
 * test object. The init block writes the same metadata into the base class fields. The set runs
 * its cases one by one through the base class and does not use an activity of its own.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.ChipTest
import com.syneto.diagnosticsservice.tests.DeviceStatusTest
import com.syneto.diagnosticsservice.tests.FMITest
import com.syneto.diagnosticsservice.tests.GeneralAutoTest
import com.syneto.diagnosticsservice.tests.GeneralManualTest
import com.syneto.diagnosticsservice.tests.GeneralTest
import com.syneto.diagnosticsservice.tests.RootedCheckTest
import com.syneto.diagnosticsservice.tests.StolenCheckTest
import com.syneto.diagnosticsservice.tests.UserAccountsTest
import com.syneto.diagnosticsservice.tests.WarrantyBitTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * The constructor requires a non-null session configuration, although getTestCase accepts null.
 * Unlike the interactive sets, the companion keeps no stored instance.
 */
class GeneralTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig) : DiagnosticTestSet(cx, sessionConfiguration) {
    companion object {
        fun getTestSetName(context: Context): String  = context.getString(R.string.ts_general_name)
        fun getTestSetDescription(context: Context): String  = context.getString(R.string.ts_general_description)
        fun getTestSetExecutionType() = DiagnosticsConstants.TestType.TT_AUTOMATIC
        /**
         * Lists ten cases, and getTestCase has a branch for every one of them, so each listed
         * constant yields a non-null test.
         */
        fun getTestCases() = arrayOf(
            DiagnosticsConstants.TestCase.TC_GENERAL,
            DiagnosticsConstants.TestCase.TC_STOLEN_CHECK,
            DiagnosticsConstants.TestCase.TC_ROOTED_CHECK,
            DiagnosticsConstants.TestCase.TC_GENERAL_AUTO,
            DiagnosticsConstants.TestCase.TC_GENERAL_MANUAL,
            DiagnosticsConstants.TestCase.TC_WARRANTY_BIT,
            DiagnosticsConstants.TestCase.TC_DEVICE_STATUS,
            DiagnosticsConstants.TestCase.TC_FMI,
            DiagnosticsConstants.TestCase.TC_CHIP,
            DiagnosticsConstants.TestCase.TC_USER_ACCOUNTS,
        )
        /**
         * Creates a new test object per call; unlisted constants return null through else.
         */
        fun getTestCase(context: Context, testCase: DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest? {
            return when(testCase){
                DiagnosticsConstants.TestCase.TC_GENERAL ->  GeneralTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_STOLEN_CHECK ->  StolenCheckTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_ROOTED_CHECK -> RootedCheckTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_GENERAL_AUTO -> GeneralAutoTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_GENERAL_MANUAL -> GeneralManualTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_WARRANTY_BIT -> WarrantyBitTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_DEVICE_STATUS -> DeviceStatusTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_FMI -> FMITest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHIP -> ChipTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_USER_ACCOUNTS -> UserAccountsTest(context, sessionConfiguration)
                else -> null
            }
        }
    }

    /**
     * Sets the identifier, type, name and description that the base class reports for this set;
     * the type matches getTestSetExecutionType.
     */
    init {
        setCLASS_NAME("GeneralTestSet")
        setTEST_SET_ID(DiagnosticsConstants.TestSet.TS_GENERAL)
        setTEST_SET_TYPE(DiagnosticsConstants.TestType.TT_AUTOMATIC)
        setTEST_SET_NAME(getTestSetName(context))
        setTEST_SET_DESCRIPTION(getTestSetDescription(context))
    }

    /**
     * Delegates entirely to the base class's sequential runner, with no queue setup of its own.
     */
    override fun start() {
        this.runTestCasesOneByOne()
    }

    /**
     * Returning false means the cases run without a dedicated test set activity.
     */
    override fun useOwnActivity(): Boolean {
        return false
    }

}
