/*
 * Checks whether the device looks rooted by testing for a file named "su" in a fixed list of
 * directories. It then finishes the test case as a warning if any such file exists, or as passed
 * if none does. getInstance keeps one instance in the companion, and init fills in the
 * identifiers, name and description that the base class reads. run marks the test as started and
 * calls checkSUBinaryFolders inside its if condition. So any issue that method records is added
 * before testCaseFinished reports the result.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

import java.io.File
import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RootedCheckTest(
        cx: Context,
		sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(
		cx,
		sessionConfiguration
){

    init {
        // The instance is assigned here as well as in getInstance, so calling the constructor
        // directly also replaces the instance that getInstance returns.
        instance = this
		CLASS_NAME = "RootedCheckTest"
		TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_ROOTED_CHECK
		TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun getTestActivity(): Class<*>? = null

    /**
     * @return always true
     */
    override fun isSupported(): Boolean = true

	companion object {

		var instance: RootedCheckTest? = null

		/**
		 * Get Rooted check test instance.
		 *
		 * @param context				- Activity or application context.
		 * @param sessionConfiguration	- Session configuration.
		 *
		 * @return - Rooted check test instance.
		 */
		fun getInstance(
				context: Context,
				sessionConfiguration: DiagnosticsSessionConfig?
		): BaseTest {
			// Only the first call builds the test, so the context and sessionConfiguration passed
			// to any later call are ignored.
			if (instance == null) {
				instance = RootedCheckTest(
						context,
						sessionConfiguration
				)
			}
			return instance!!
		}

		/**
		 * Get rooted check test case name.
		 *
		 * @param context - Activity or application context.
		 *
		 * @return - Test case name.
		 */
		fun getTestCaseName(context: Context): String {
			return context.getString(R.string.tc_rooted_check_name)
		}

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_rooted_check_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
			return DiagnosticsConstants.TestType.TT_AUTOMATIC
		}

		fun getNeededPermissions(): Array<String> {
			return arrayOf()
		}

		fun isTestSupported(): Boolean {
			return true // this test is always supported
		}
    }

	/**
	 * Start test method.
	 *
	 * @param context - Application or activity context.
	 */
	override fun run(context: Context) {

        Log.d(CLASS_NAME,"run()", "Start '$TEST_NAME' for device")
        // This is called before the check runs, so an issue added by checkSUBinaryFolders falls
        // between the start of the test case and testCaseFinished.
        testCaseStarted(-1)
        // Both branches pass EDGS_OK and an empty error message. Finding su only changes the
        // result to TCR_WARNING and picks a different message; the test never fails.
        if (checkSUBinaryFolders()) {
            Log.d(CLASS_NAME, "run()", "checkSUBinaryFolders() = true, Test Passed with issues")
            testCaseFinished(
                    result = DiagnosticsConstants.TestCaseResult.TCR_WARNING,
                    resultMsg = context.getString(R.string.test_case_result_general_TCR_WARNING, TEST_NAME),
                    resultSource = DiagnosticsConstants.TestResultSource.SERVICE,
                    errorCode = DiagnosticsConstants.ErrorCode.EDGS_OK,
                    errorMessage = ""
            )
        } else {
            Log.d(CLASS_NAME,"run()", "Test Passed Successfully")
            testCaseFinished(
                    result = DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                    resultMsg = context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                    resultSource = DiagnosticsConstants.TestResultSource.SERVICE,
                    errorCode = DiagnosticsConstants.ErrorCode.EDGS_OK,
                    errorMessage = ""
            )
        }
    }

    /**
     * @return true if su binaries exists, false otherwise
     */
    private fun checkSUBinaryFolders(): Boolean {
        // Each entry ends with "/", so appending "su" gives the full file path, for example
        // "/system/xbin/" + "su" becomes "/system/xbin/su".
        val rootDetectorPathList = arrayOf(
            "/sbin/",
            "/system/bin/",
            "/system/xbin/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/"
        )

        val listSUBinary = ArrayList<String>()
        val jo = JSONObject()

        for (path in rootDetectorPathList) {
           if (File(path + "su").exists()) {
               // The folder is stored, not the full su path, so the JSON lists entries such as
               // "/system/xbin/".
               listSUBinary.add(path)
           }
        }

        // When no folder matches, no issue is added and the method returns false.
        if (listSUBinary.isNotEmpty()) {
            try {
                jo.put("su_binary_folders", JSONArray(listSUBinary))
            } catch (e: JSONException) {
                Log.e(
                        CLASS_NAME,
                        "checkSUBinaryFolders()",
                        "JSONException: $e"
                )
                e.printStackTrace()
            }

            Log.e(
                    CLASS_NAME,
                    "checkSUBinaryFolders()",
                    "Found su Binary folders"
            )
            val data = TestCaseData.constructJsonData(
                    DiagnosticsConstants.TestDataType.RESULT_JSON,
                    jo
            )
            addIssue(
                    issue = DiagnosticsConstants.TestIssue.TI_SU_BINARIES_FOUND,
                    severity = DiagnosticsConstants.TestIssueSeverity.INFORMATIVE,
                    data = data
            )
        }

        // This repeats the condition above, so the return value is true exactly when an issue was
        // added.
        return listSUBinary.isNotEmpty()
    }

}
