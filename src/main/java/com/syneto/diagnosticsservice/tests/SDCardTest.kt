package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.Context
import android.os.Build

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.SDCardTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

class SDCardTest(
		cx : Context,
		sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(
		cx,
		sessionConfiguration
) {

	/**
	 * Check if SD Card test is supported on this device.
	 *
	 * @return TRUE if supported, else FALSE.
	 */
	override fun isSupported(): Boolean {
		// Checked again on every call, so a change in device information is picked up.
		val testSupported = isTestSupported(context)
		Log.d(CLASS_NAME, "isSupported: $testSupported")
		return testSupported
	}

	override fun getTestActivity(): Class<*>? = SDCardTestActivity::class.java

	init {
		instance = this
		CLASS_NAME = "SDCardTest"
		TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_SDCARD
		TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
		TEST_NAME = getTestCaseName(context)
		TEST_DESCRIPTION = getTestCaseDescription(context)
		initCastStatus()
		// Set after initCastStatus; the permission list depends on the running API level.
		REQUIRED_PERMISSIONS = getPermissions()
	}

	companion object {

		/**
		 * Separate from the instance CLASS_NAME so companion functions can log before an instance
		 * exists.
		 */
		private val CLASS_NAME = "SDCardTest"

		var instance: SDCardTest? = null

		/**
		 * Get SD Card test instance.
		 *
		 * @param context - Activity or application context.
		 * @param sessionConfiguration - Session configuration.
		 *
		 * @return - SD Card test instance.
		 */
		fun getInstance(
				context: Context,
				sessionConfiguration: DiagnosticsSessionConfig?
		): BaseTest {
			if (instance == null) {
				instance = SDCardTest(
						context,
						sessionConfiguration
				)
			}
			return instance!!
		}

		/**
		 * Get android permissions.
		 *
		 * @return Array of needed permissions.
		 */
		@Suppress("DEPRECATION")
		private fun getPermissions(): Array<String> {
			// API 34 and later adds partial media access; 33 uses the granular media permissions;
			// older versions fall back to external storage read and write.
			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				arrayOf(
						Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_VIDEO,
						Manifest.permission.READ_MEDIA_AUDIO
				)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				arrayOf(
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_VIDEO,
						Manifest.permission.READ_MEDIA_AUDIO
				)
            } else {
				arrayOf(
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				)
            }
		}

		/**
		 * Get needed permissions.
		 *
		 * @return - Array of needed permissions.
		 */
		fun getNeededPermissions(): Array<String> {
			return getPermissions()
		}

		/**
		 * Get SD Card test case name.
		 *
		 * @param context - Activity or application context.
		 *
		 * @return - Test name.
		 */
		fun getTestCaseName(context: Context): String {
			return context.getString(R.string.tc_sdcard_name)
		}

		/**
		 * Get SD Card test case description.
		 *
		 * @param context - Activity or application context.
		 *
		 * @return - Test description.
		 */
		fun getTestCaseDescription(context: Context): String {
			return context.getString(R.string.tc_sdcard_description)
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
		 * Get actual information about the support of the current test case.
		 *
		 * @return Supported or not.
		 */
		fun isTestSupported(context: Context): Boolean {
			val mmrValue = DeviceInformation.getInstance(context).isSDCardSupported()
			if (mmrValue != null) {
				// Only "true" or "false", case-insensitive, decide the result; any other value, or
				// null, falls through to the slot check.
				when (mmrValue.lowercase()) {
					"true" -> return true
					"false" -> return false
				}
			}
			// Fallback when device information gives no clear answer.
			val value = DeviceInformation.hasSDCardSlot(context)
			Log.d(CLASS_NAME, "isSupported()", "Memory card support: $value")
			return value
		}

	}

	/**
	 * Returns true, unlike the other tests in this package.
	 */
	override fun forceRun(): Boolean = true

	/**
	 * Run SD Card test.
	 *
	 * @param context - Application or activity context.
	 */
	override
	fun run(context: Context) {
		Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
		/*
		 * Start master activity.
		 */
		testCaseStarted(-1)
		// The result is reported by the activity; run only marks the start and opens it.
		startActivity()
	}

}
