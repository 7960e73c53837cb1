/*
 * Defines the interactive audio diagnostic set of four cases: speaker, phone speaker, microphone
 * and record-and-play. Its shape matches the other sets. Init fills the DiagnosticTestSet identity
 * fields, and start runs the cases sequentially through the base class. The companion gives the
 * name, description, execution type, case list and a factory, none of which needs a set instance.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.MicrophoneTest
import com.syneto.diagnosticsservice.tests.PhoneSpeakerTest
import com.syneto.diagnosticsservice.tests.RecordAndPlayTest
import com.syneto.diagnosticsservice.tests.SpeakerTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class AudioTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig) :
    DiagnosticTestSet(context = cx, sessionConfiguration = sessionConfiguration) {

    /**
     * Name and description are read from string resources at construction, so they follow the
     * context's locale at that moment.
     */
    init {
        CLASS_NAME = "AudioTestSet"
        TEST_SET_ID = DiagnosticsConstants.TestSet.TS_AUDIO
        TEST_SET_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_SET_NAME = getTestSetName(context)
        TEST_SET_DESCRIPTION = getTestSetDescription(context)
    }

    override fun start() {
        runTestCasesOneByOne()
    }

    override fun useOwnActivity(): Boolean {
        return true
    }

    companion object {
        fun getTestSetName(context: Context): String {
            val tsName = context.getString(R.string.ts_audio_name)
            return tsName
        }

        fun getTestSetDescription(context: Context): String {
            val description = context.getString(R.string.ts_audio_description)
            return description
        }

        /**
         * Must stay equal to TEST_SET_TYPE in init, since both report the interactive type.
         */
        fun getTestSetExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * Get list of supported test cases
         */
        fun getTestCases(): Array<DiagnosticsConstants.TestCase> {
            // Four cases, each handled by getTestCase; a case listed here without a branch there
            // would yield null.
            return arrayOf(
                DiagnosticsConstants.TestCase.TC_SPEAKER,
                DiagnosticsConstants.TestCase.TC_PHONE_SPEAKER,
                DiagnosticsConstants.TestCase.TC_MICROPHONE,
                DiagnosticsConstants.TestCase.TC_RECORD_PLAY
            )
        }

        fun getTestCase(
            context: Context,
            testCase: DiagnosticsConstants.TestCase,
            sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest? {
            // Example: TC_MICROPHONE gives a new MicrophoneTest, while any case outside these
            // four, such as TC_BATTERY, gives null.
            return when (testCase) {
                DiagnosticsConstants.TestCase.TC_SPEAKER -> SpeakerTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_PHONE_SPEAKER -> PhoneSpeakerTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_MICROPHONE -> MicrophoneTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_RECORD_PLAY -> RecordAndPlayTest(context, sessionConfiguration)
                else -> {
                    null
                }
            }
        }
    }
}
