package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Placeholder test case: it never runs, reports itself unsupported and sets no test type,
 * description or permissions.
 */
class RearCameraChipTest(
		cx : Context,
		sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(
		cx,
		sessionConfiguration
) {

	override fun getTestActivity(): Class<*>? = null

	init {
		// Publishing this object as the companion instance keeps getInstance returning it even
		// when the constructor is called directly.
		instance = this
		CLASS_NAME = "RearCameraChipTest"
		TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_CHIPSET_BACK_CAMERA
		TEST_NAME = getTestCaseName(context)
		// Called last so the cast status is built after the ID and name above are set.
		initCastStatus()
	}

	companion object {

		var instance: RearCameraChipTest? = null

		/**
		 * Get back camera chip test instance.
		 *
		 * @param context - Activity or application context.
		 * @param sessionConfiguration - Session configuration.
		 *
		 * @return - Chip test instance.
		 */
		fun getInstance(
				context: Context,
				sessionConfiguration: DiagnosticsSessionConfig?
		): BaseTest {
			// Lazy singleton without locking; two threads passing this check together could each
			// build an instance, and the last one stored wins.
			if (instance == null) {
				instance = RearCameraChipTest(
						context,
						sessionConfiguration
				)
			}
			// The first call's context and session configuration stay in use; later arguments are
			// ignored while an instance exists.
			return instance!!
		}

		/**
		 * Get back camera chip name.
		 *
		 * @param context - Activity or application context.
		 *
		 * @return - Chip name.
		 */
		fun getTestCaseName(context: Context): String {
			return context.getString(R.string.tc_chipset_back_camera_name)
		}

        fun getTestCaseDescription(context: Context): String {
            return ""
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
			return DiagnosticsConstants.TestType.TT_UNDEFINED
		}

		fun isTestSupported(): Boolean {
			return false
		}

		fun getNeededPermissions(): Array<String> {
			return arrayOf()
		}

	}

	/**
	 * Matches isTestSupported, so run is never expected to do anything.
	 */
	override fun isSupported(): Boolean = false

	/**
	 * Run the test.
	 *
	 * @param context - Test context.
	 */
	override fun run(context: Context) {
	}

}
