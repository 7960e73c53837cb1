package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

/**
 * Placeholder test: isSupported stays false and run does nothing.
 */
class SDCardPortTest(
		cx : Context,
		sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(
		cx,
		sessionConfiguration
) {

	/**
	 * Nothing in this class ever sets this to true.
	 */
	private var isSupported = false

	override fun getTestActivity(): Class<*>? = null

	/**
	 * Check if the test is supported on current device.
	 *
	 * @return - Support flag of the test.
	 */
	override fun isSupported() = isSupported

	init {
		// Makes getInstance return this object even when constructed directly.
		instance = this
		CLASS_NAME = "SDCardPortTest"
		TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SDCARD_PORT
		TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
		TEST_NAME = getTestCaseName(context)
		TEST_DESCRIPTION = getTestCaseDescription(context)
		// Called after ID, type, name and description are set.
		initCastStatus()
	}

	companion object {

		var instance: SDCardPortTest? = null

		/**
		 * Get SD card port instance.
		 *
		 * @param context - Activity or application context.
		 * @param sessionConfiguration - Session configuration.
		 *
		 * @return - SD port test instance.
		 */
		fun getInstance(
				context: Context,
				sessionConfiguration: DiagnosticsSessionConfig?
		): BaseTest {
			// Unsynchronised lazy singleton; later context and configuration arguments are
			// ignored.
			if (instance == null) {
				instance = SDCardPortTest(
						context,
						sessionConfiguration
				)
			}
			return instance!!
		}

		/**
		 * Get SDCard port name.
		 *
		 * @param context - Activity or application context.
		 *
		 * @return - Port test name.
		 */
		fun getTestCaseName(context: Context): String {
			return context.getString(R.string.tc_sdcard_port_name)
		}

		/**
		 * Get SDCard port test description
		 *
		 * @param context - Activity or application context.
		 *
		 * @return - Port test description.
		 */
		fun getTestCaseDescription(context: Context): String {
			return context.getString(R.string.tc_sdcard_port_description)
		}

		/**
		 * Get execution type of the test.
		 * Automatic, interactive (user should proceed with something to finish the test) or undefined.
		 *
		 * @return - Test execution type.
		 */
		fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
			return DiagnosticsConstants.TestType.TT_AUTOMATIC
		}

		/**
		 * Get needed permissions.
		 *
		 * @return - String array with needed permissions.
		 */
		fun getNeededPermissions(): Array<String> {
			return arrayOf()
		}

		/**
		 * Agrees with the instance flag, which is always false here.
		 */
		fun isTestSupported(): Boolean = false

	}

	/**
	 * Run the test.
	 *
	 * @param context - Application or activity context.
	 */
	override fun run(context: Context) {
	}

}
