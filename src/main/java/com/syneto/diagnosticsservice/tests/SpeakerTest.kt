/*
 * Registers the speaker check as an interactive test case whose work takes place in
 * SpeakerTestActivity rather than in run. getTestActivity supplies that activity class to the
 * caller, and run is left empty. The companion keeps one shared instance, requires no permissions
 * and reports the test as always supported.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.SpeakerTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class SpeakerTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        // The init block repeats the identity setup of the other tests, but without setting
        // REQUIRED_PERMISSIONS.
        instance = this
        CLASS_NAME = "SpeakerTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SPEAKER
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    /**
     * The returned activity carries out the test and reports its result, which is what marks this
     * test as interactive.
     */
    override fun getTestActivity(): Class<*>? {
        return SpeakerTestActivity::class.java
    }

    override fun isSupported(): Boolean {
        return true
    }

    override fun run(context: Context) {
        // Interactive test: no background work to run here
    }

    companion object {
        var instance: SpeakerTest? = null

        /**
         * The first call creates the instance; later calls ignore their arguments and return the
         * stored object.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = SpeakerTest(context, sessionConfiguration)
            }
            return instance!!
        }

        /**
         * An empty array means no runtime permission has to be granted before this test runs.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_speaker_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_speaker_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun isTestSupported(): Boolean {
            return true
        }
    }

}
