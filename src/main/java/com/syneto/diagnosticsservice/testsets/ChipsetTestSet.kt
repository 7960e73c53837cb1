/*
 * Defines the chipset diagnostic test set, which is automatic rather than interactive and covers
 * seven chip checks: front and rear cameras, flash, charger, microphone, fingerprint and NFC. The
 * companion object provides the localized name and description, the case list, the execution type
 * and a factory for each case. The init block stores these in the inherited fields, and start runs
 * the selected cases through the inherited runTestCasesOneByOne.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.ChargerChipTest
import com.syneto.diagnosticsservice.tests.FingerprintChipTest
import com.syneto.diagnosticsservice.tests.FlashChipTest
import com.syneto.diagnosticsservice.tests.FrontCameraChipTest
import com.syneto.diagnosticsservice.tests.MicrophoneChipTest
import com.syneto.diagnosticsservice.tests.NfcChipTest
import com.syneto.diagnosticsservice.tests.RearCameraChipTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class ChipsetTestSet(cx: Context,
                     sessionConfiguration: DiagnosticsSessionConfig) : DiagnosticTestSet(cx, sessionConfiguration) {

    companion object {
        fun getTestSetName(context: Context): String {
            return context.getString(R.string.ts_chipsets_name)
        }

        fun getTestSetDescription(context: Context): String {
            return context.getString(R.string.ts_chipsets_description)
        }

        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            return arrayOf(DiagnosticsConstants.TestCase.TC_CHIPSET_FRONT_CAMERA,
                DiagnosticsConstants.TestCase.TC_CHIPSET_BACK_CAMERA,
                DiagnosticsConstants.TestCase.TC_CHIPSET_FLASH,
                DiagnosticsConstants.TestCase.TC_CHIPSET_CHARGER,
                DiagnosticsConstants.TestCase.TC_CHIPSET_MICROPHONE,
                DiagnosticsConstants.TestCase.TC_CHIPSET_FINGERPRINT,
                DiagnosticsConstants.TestCase.TC_CHIPSET_NFC)
        }

        /**
         * Builds a new chip test on each call. TC_CHIPSET_BACK_CAMERA maps to RearCameraChipTest,
         * and any case outside the seven listed, for example TC_FLASH, yields null.
         */
        fun getTestCase(context: Context, testCase: DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
            var instance: BaseTest? = null
            when (testCase) {
                DiagnosticsConstants.TestCase.TC_CHIPSET_FRONT_CAMERA -> instance = FrontCameraChipTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHIPSET_BACK_CAMERA -> instance = RearCameraChipTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHIPSET_FLASH -> instance = FlashChipTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHIPSET_CHARGER -> instance = ChargerChipTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHIPSET_MICROPHONE -> instance = MicrophoneChipTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHIPSET_FINGERPRINT -> instance = FingerprintChipTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CHIPSET_NFC -> instance = NfcChipTest(context, sessionConfiguration)
                else -> {}
            }
            return instance
        }

        /**
         * This is where the set differs in type from the camera and button sets, both of which
         * return TT_INTERACTIVE.
         */
        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }
    }

    init {
        // All values come from the companion functions, so this instance reports the same type,
        // name and description as the static queries.
        CLASS_NAME = "ChipsetTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_CHIPSETS
        TEST_SET_TYPE = getTestSetExecutionType()
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
    }

    /**
     * Returns true even though the set is automatic; no testGroupActivity is assigned here.
     */
    override fun useOwnActivity(): Boolean {
        return true
    }

    override fun start() {
        // No grouping or queue handling happens here, unlike ButtonsTestSet.start.
        runTestCasesOneByOne()
    }
}
