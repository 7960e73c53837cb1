/*
 * Defines the hardware-button diagnostic test set, which is interactive and runs in
 * HWBtnTestActivity. The companion object supplies the set's name, description, nine case
 * identifiers, execution type and a factory that builds one test object per case. It also keeps
 * the most recently created set for getLastInstance. The init block copies those values into the
 * inherited fields. start queues the selected button cases other than QWERTY as a group, or as a
 * single case when only one is left, then queues QWERTY on its own and starts running; the grouped
 * cases start once the activity reports it has started, and the activity closes when the group
 * finishes.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.HWBtnBackTest
import com.syneto.diagnosticsservice.tests.HWBtnCameraTest
import com.syneto.diagnosticsservice.tests.HWBtnHomeTest
import com.syneto.diagnosticsservice.tests.HWBtnMenuTest
import com.syneto.diagnosticsservice.tests.HWBtnMuteTest
import com.syneto.diagnosticsservice.tests.HWBtnPowerTest
import com.syneto.diagnosticsservice.tests.HWBtnQwertyTest
import com.syneto.diagnosticsservice.tests.HWBtnVolumeDownTest
import com.syneto.diagnosticsservice.tests.HWBtnVolumeUpTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils
import com.syneto.diagnosticsservice.ui.HWBtnTestActivity
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class ButtonsTestSet(cx: Context,
                     sessionConfiguration: DiagnosticsSessionConfig?) : DiagnosticTestSet(cx, sessionConfiguration) {

    companion object {
        /**
         * Replaced by every getInstance call and read back by getLastInstance, which returns null
         * until getInstance has run once.
         */
        var instance: ButtonsTestSet? = null

        /* Public Interface of test set section */

        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): DiagnosticTestSet {
            instance = ButtonsTestSet(context, sessionConfiguration)
            return instance!!
        }

        fun getLastInstance(): DiagnosticTestSet? {
            return instance
        }

        fun getTestSetName(context: Context): String {
            return context.getString(R.string.ts_hw_buttons_name)
        }

        fun getTestSetDescription(context: Context): String {
            return context.getString(R.string.ts_hw_buttons_description)
        }

        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            return arrayOf(
                DiagnosticsConstants.TestCase.TC_HWBTN_BACK,
                DiagnosticsConstants.TestCase.TC_HWBTN_VOLUME_UP,
                DiagnosticsConstants.TestCase.TC_HWBTN_VOLUME_DOWN,
                DiagnosticsConstants.TestCase.TC_HWBTN_MUTE,
                DiagnosticsConstants.TestCase.TC_HWBTN_MENU,
                DiagnosticsConstants.TestCase.TC_HWBTN_POWER,
                DiagnosticsConstants.TestCase.TC_HWBTN_HOME,
                DiagnosticsConstants.TestCase.TC_HWBTN_CAMERA,
                DiagnosticsConstants.TestCase.TC_HWBTN_QWERTY)
        }

        /**
         * Builds a new test object from the given context and session. Any case outside the nine
         * button cases, for example TC_REAR_CAMERA, leaves the local variable null, so null is
         * returned.
         */
        fun getTestCase(context: Context, testCase: DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest? {
            var instance: BaseTest? = null
            when (testCase) {
                DiagnosticsConstants.TestCase.TC_HWBTN_BACK -> instance = HWBtnBackTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HWBTN_VOLUME_UP -> instance = HWBtnVolumeUpTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HWBTN_VOLUME_DOWN -> instance = HWBtnVolumeDownTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HWBTN_MUTE -> instance = HWBtnMuteTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HWBTN_MENU -> instance = HWBtnMenuTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HWBTN_POWER -> instance = HWBtnPowerTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HWBTN_HOME -> instance = HWBtnHomeTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HWBTN_CAMERA -> instance = HWBtnCameraTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_HWBTN_QWERTY -> instance = HWBtnQwertyTest(context, sessionConfiguration)
                else -> {}
            }
            return instance
        }

        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }
    }

    init {
        // Runs after the DiagnosticTestSet constructor and reads the inherited context property
        // rather than the cx parameter.
        CLASS_NAME = "ButtonsTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_HW_BUTTONS
        TEST_SET_TYPE = getTestSetExecutionType()
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
        // Names the activity class used for this set's grouped cases, which matches useOwnActivity
        // returning true below.
        testGroupActivity = HWBtnTestActivity::class.java
    }

    override fun useOwnActivity(): Boolean {
        return true
    }

    override fun start() {
        val groupTestCases = ArrayList<DiagnosticsConstants.TestCase>()

        for (testCase in selectedTestCases) {
            // QWERTY is held out of the group so that it can be queued separately after the group,
            // below.
            if(testCase == DiagnosticsConstants.TestCase.TC_HWBTN_QWERTY) {
                continue
            }

            // Only cases for which TestSetUtils.getTestSetTestCase returns non-null are grouped;
            // the test object it returns is not kept here.
            if (TestSetUtils.getTestSetTestCase(context, TEST_SET_ID, testCase!!, sessionConfiguration) != null) {
                groupTestCases.add(testCase)
            }
        }

        if(!groupTestCases.isEmpty()) {
            // With BACK, POWER and QWERTY selected, BACK and POWER are queued together as one
            // group. With only HOME selected, HOME is queued as a single case. With only QWERTY
            // selected, the list is empty and nothing is queued here.
            if(groupTestCases.size == 1) {
                diagnosticsOperationConfig!!.addTestCaseToQueue(groupTestCases.get(0))
            } else {
                diagnosticsOperationConfig!!.addGroupToQueue(groupTestCases)
            }
        }

        // The QWERTY test runs on its own after the grouped button tests
        if(selectedTestCases.contains(DiagnosticsConstants.TestCase.TC_HWBTN_QWERTY)) {
            diagnosticsOperationConfig!!.addTestCaseToQueue(DiagnosticsConstants.TestCase.TC_HWBTN_QWERTY)
        }

        // Called only after the queue has been filled, so runNextTestCase runs with every selected
        // case already queued.
        testSetStarted()
        runNextTestCase()
    }

    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)
        // Called after the base handling, so the grouped cases begin only once the set's activity
        // has started.
        runGroupCases()
    }

    override fun allGroupTestCasesFinished() {
        // The activity is finished before the base completion handling runs.
        finishActivity()
        super.allGroupTestCasesFinished()
    }
}
