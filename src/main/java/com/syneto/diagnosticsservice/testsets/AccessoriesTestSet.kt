/*
 * Defines the interactive accessories diagnostic set of nine checks, covering USB, headset, SD
 * card, wired and wireless chargers, styluses, SIM tool and a manual check. Constructing it fills
 * the identity fields of DiagnosticTestSet, and start hands control to the base class to run the
 * cases one after another. The companion exposes the name, description, execution type, supported
 * case list and a factory. These are available without building the set, and the factory turns
 * each listed case into its test object.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.ApplePencilTest
import com.syneto.diagnosticsservice.tests.ChargerTest
import com.syneto.diagnosticsservice.tests.HeadsetTest
import com.syneto.diagnosticsservice.tests.ManualTest
import com.syneto.diagnosticsservice.tests.SDCardTest
import com.syneto.diagnosticsservice.tests.SPenTest
import com.syneto.diagnosticsservice.tests.SimToolTest
import com.syneto.diagnosticsservice.tests.USBTest
import com.syneto.diagnosticsservice.tests.WirelessChargerTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class AccessoriesTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig) :
    DiagnosticTestSet(context = cx, sessionConfiguration = sessionConfiguration) {

    /**
     * The identity fields live on the base class and hold these values only once this block has
     * run. Name and description come from the companion helpers, so they always match what those
     * helpers return.
     */
    init {
        CLASS_NAME = "AccessoriesTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_ACCESSORIES
        TEST_SET_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        // context here is the base class property filled from cx, since the constructor parameter
        // itself is named cx.
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
    }

    /**
     * Cases run sequentially through the base class; this set adds no setup of its own.
     */
    override fun start() {
        runTestCasesOneByOne()
    }

    /**
     * Fixed to true for every instance, whatever the session configuration.
     */
    override fun useOwnActivity(): Boolean {
        return true
    }

    companion object {
        fun getTestSetName(context: Context): String {
            val tsName = context.getString(R.string.ts_accessories_name)
            return tsName
        }

        fun getTestSetDescription(context: Context): String {
            val description = context.getString(R.string.ts_accessories_description)
            return description
        }

        /**
         * Must match TEST_SET_TYPE set in init, so change both together.
         */
        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * Get list of supported test cases
         */
        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            // Every entry has a branch in getTestCase. A case added here without a branch there
            // would make the factory return null for it.
            return arrayOf(
                DiagnosticsConstants.TestCase.TC_USB,
                DiagnosticsConstants.TestCase.TC_HEADSET,
                DiagnosticsConstants.TestCase.TC_SDCARD,
                DiagnosticsConstants.TestCase.TC_CHARGER,
                DiagnosticsConstants.TestCase.TC_SPEN,
                DiagnosticsConstants.TestCase.TC_APPLE_PENCIL,
                DiagnosticsConstants.TestCase.TC_SIM_TOOL,
                DiagnosticsConstants.TestCase.TC_MANUAL,
                DiagnosticsConstants.TestCase.TC_WIRELESS_CHARGER
            )
        }

        fun getTestCase(
            context: Context,
            testCase: DiagnosticsConstants.TestCase,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest? {
            // Each call builds a new test object sharing the given context and config. A case from
            // another set, such as TC_SPEAKER, falls to else and gives null.
            return when (testCase) {
                DiagnosticsConstants.TestCase.TC_USB -> USBTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HEADSET -> HeadsetTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SDCARD -> SDCardTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHARGER -> ChargerTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SPEN -> SPenTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_APPLE_PENCIL -> ApplePencilTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SIM_TOOL -> SimToolTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_MANUAL -> ManualTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_WIRELESS_CHARGER -> WirelessChargerTest(context, sessionConfiguration)
                else -> {
                    null
                }
            }
        }
    }
}
