/*
 * Defines the interactive condition test set. An instance fills in its identity fields in the base
 * class when it is constructed, and when started it hands control to the inherited one-by-one
 * runner. The companion answers the static questions that TestSetUtils routes here for
 * TS_CONDITION. It lists seven test cases and builds a test object for each of them, so callers
 * can get a case without creating the set.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.BackCoverTest
import com.syneto.diagnosticsservice.tests.BodyShapeTest
import com.syneto.diagnosticsservice.tests.DeviceGradeTest
import com.syneto.diagnosticsservice.tests.FreeTextTest
import com.syneto.diagnosticsservice.tests.SalesBoxContentTest
import com.syneto.diagnosticsservice.tests.ScreenConditionTest
import com.syneto.diagnosticsservice.tests.WDITest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class VisualConditionTestSet(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig
) : DiagnosticTestSet(cx, sessionConfiguration) {

    /* -------------------------------------------------- */
    /* ---------------------- START --------------------- */
    /* -------------------------------------------------- */
    init {
        // These fields live in the base class and are set here rather than passed in. The type
        // must stay equal to getTestSetExecutionType, because TestSetUtils reports the companion
        // value while the instance carries this field.
        CLASS_NAME = "VisualConditionTestSet"
        TEST_SET_ID = TestSet.TS_CONDITION
        TEST_SET_TYPE = TestType.TT_INTERACTIVE
        // Name and description are read through the context kept by the base class, from the same
        // string resources the companion uses.
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
    }

    override fun start() {
        // Nothing is started here beyond the inherited runner, so the order of cases comes from
        // that runner and not from this class.
        runTestCasesOneByOne()
    }

    override fun useOwnActivity(): Boolean = true
    /* -------------------------------------------------- */
    /* ----------------------- END ---------------------- */
    /* -------------------------------------------------- */

    /* -------------------------------------------------- */
    /* --------------------- COMPANION ------------------ */
    /* -------------------------------------------------- */
    companion object {

        fun getTestSetName(context: Context): String =
            context.getString(R.string.ts_condition_name)

        fun getTestSetDescription(context: Context): String =
            context.getString(R.string.ts_condition_description)

        fun getTestSetExecutionType(): TestType = TestType.TT_INTERACTIVE

        /**
         * Maps a case to a new test object bound to the given configuration. The configuration may
         * be null and is passed on unchanged. Any case not listed here falls to the else branch
         * and yields null.
         */
        fun getTestCase(
            context: Context,
            testCase: TestCase,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest? {
            return when (testCase) {
                TestCase.TC_BACK_COVER -> BackCoverTest(context, sessionConfiguration)

                TestCase.TC_SCREEN_CONDITION -> ScreenConditionTest(context, sessionConfiguration)

                TestCase.TC_BODY_SHAPE -> BodyShapeTest(context, sessionConfiguration)

                TestCase.TC_WDI -> WDITest(context, sessionConfiguration)

                TestCase.TC_DEVICE_GRADE -> DeviceGradeTest(context, sessionConfiguration)

                TestCase.TC_SALES_BOX_CONTENT -> SalesBoxContentTest(context, sessionConfiguration)

                TestCase.TC_FREE_TEXT -> FreeTextTest(context, sessionConfiguration)

                else -> null
            }
        }

        /**
         * This order, from screen condition to free text, is the order that TestSetUtils filters
         * and caches. The branch order in getTestCase plays no part in it.
         */
        fun getTestCases(): Array<TestCase> {
            return arrayOf(
                TestCase.TC_SCREEN_CONDITION,
                TestCase.TC_BODY_SHAPE,
                TestCase.TC_BACK_COVER,
                TestCase.TC_DEVICE_GRADE,
                TestCase.TC_WDI,
                TestCase.TC_SALES_BOX_CONTENT,
                TestCase.TC_FREE_TEXT
            )
        }
    }
    /* -------------------------------------------------- */
    /* ------------------- END COMPANION ---------------- */
    /* -------------------------------------------------- */
}
