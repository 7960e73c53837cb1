package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.RecordAndPlayTestActivity
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Interactive test driven entirely by its activity; the service side only declares metadata and
 * the microphone permission.
 */
class RecordAndPlayTest(
		cx: Context,
		sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(
		cx,
		sessionConfiguration
) {

	/**
	 * The activity records and plays audio, which is why RECORD_AUDIO is the only needed
	 * permission.
	 */
	override fun getTestActivity(): Class<*>? = RecordAndPlayTestActivity::class.java

	init {
		// Stores this object as the shared instance even when built outside getInstance.
		instance = this
		CLASS_NAME = "RecordAndPlayTest"
		TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_RECORD_PLAY
		TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
		TEST_NAME = getTestCaseName(context)
		TEST_DESCRIPTION = getTestCaseDescription(context)
		initCastStatus()
	}

	companion object {

		var instance: RecordAndPlayTest? = null

		/**
		 * Get record and play test instance.
		 *
		 * @param context - Activity or application context.
		 * @param sessionConfiguration - Session configuration model.
		 *
		 * @return - Record and play test instance.
		 */
		fun getInstance(
				context: Context,
				sessionConfiguration: DiagnosticsSessionConfig?
		) : BaseTest {
			// Unsynchronised lazy creation; the first caller's context and configuration are kept
			// for the lifetime of the instance.
			if (instance == null) {
				instance = RecordAndPlayTest(
						context,
						sessionConfiguration
				)
			}
			return instance!!
		}

		/**
		 * Get needed permissions for the test.
		 *
		 * @return String array with needed permissions.
		 */
		fun getNeededPermissions(): Array<String> {
			// Must be granted before the activity starts, otherwise recording cannot begin.
			return arrayOf(
					android.Manifest.permission.RECORD_AUDIO
			)
		}

		/**
		 * Get record and play test case name.
		 *
		 * @param context - Application or activity context.
		 *
		 * @return - Test case name.
		 */
		fun getTestCaseName(context: Context): String {
			return context.getString(R.string.tc_record_play_name)
		}

		/**
		 * Get record and play test case description.
		 *
		 * @param context - Application or activity context.
		 *
		 * @return - Test case description.
		 */
		fun getTestCaseDescription(context: Context): String {
			return context.getString(R.string.tc_record_play_description)
		}

		/**
		 * Execution type of the test.
		 *
		 * @return - Execution type
		 */
		fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
			return DiagnosticsConstants.TestType.TT_INTERACTIVE
		}

		/**
		 * Specify if the current test is supported or not.
		 */
		fun isTestSupported() = true

	}

	/**
	 * Is test supported by current device.
	 *
	 * @return - Always TRUE.
	 */
	override fun isSupported(): Boolean = true

    /**
     * Run the test.
     *
     * @param context - Application or activity context.
     */
    override fun run(context: Context) {
        // Do nothing, we need Activity to start and end this test.
    }

}
