package com.syneto.diagnosticsservice.tests

import android.app.ActivityManager
import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

import org.json.JSONException
import org.json.JSONObject

class RAMTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?)
    : BaseTest(cx, sessionConfiguration) {

    override fun isSupported() : Boolean {
        return isTestSupported()
    }

    override fun run(context: Context) {
        Log.d(getCLASS_NAME(), "run()", "Start '" + getTEST_NAME() + "' for device")

        testCaseStarted(-1)

        // Get memory info
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)

        // Integer division by MEGA_BYTE happens before the float conversion, so both values are
        // whole megabytes rounded down.
        val totalMemory = (memoryInfo.totalMem / MEGA_BYTE).toFloat()
        val availableMemory = (memoryInfo.availMem / MEGA_BYTE).toFloat()
        // Share of total memory that is available, truncated. For example, 700 MB available of
        // 4000 MB gives 17, which is below FREE_RAM_PASS_LIMIT. A share of exactly 20 passes.
        val percentAvailable = (availableMemory / totalMemory * 100).toInt()

        Log.d(getCLASS_NAME(), "run()", "Total RAM (MB): " + totalMemory.toInt() + ", Available RAM (MB): " + availableMemory.toInt() + ", Available RAM (%): " + percentAvailable + ", Low RAM: " + memoryInfo.lowMemory)

        // Create JSON object with the result values
        val result = JSONObject()
        // If one of the puts fails, the fields already added are kept and the data is still
        // attached.
        try {
            result.put("free_ram", availableMemory.toInt())
            // Used memory is derived as total minus available, not read from the system. The three
            // sizes are each truncated to whole megabytes.
            result.put("used_ram", (totalMemory - availableMemory).toInt())
            result.put("total_ram", totalMemory.toInt())
            result.put("free_percentage", percentAvailable)
        } catch (e: JSONException) {
            Log.e(getCLASS_NAME(), "run()", "JSONException: $e")
            e.printStackTrace()
        }
        val data = TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, result)

        // Add data
        addData(data)

        // Evaluate if this passed, determine issues, if any
        if (percentAvailable >= FREE_RAM_PASS_LIMIT) {
            Log.d(getCLASS_NAME(), "run()", "percent_available >= FREE_RAM_PASS_LIMIT, Test passed Successfully")
            testCaseFinished(TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, getTEST_NAME()),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK, "")
        } else {
            Log.e(getCLASS_NAME(), "run()", "TI_RUNNING_OUT_RAM, Test Failed")
            addIssue(DiagnosticsConstants.TestIssue.TI_RUNNING_OUT_RAM, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE, data)
            testCaseFinished(TestCaseResult.TCR_WARNING,
                context.getString(R.string.test_case_result_general_TCR_WARNING, getTEST_NAME()),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK, "")
        }
    }

    /**
     * This automatic test has no screen of its own.
     */
    override fun getTestActivity(): Class<*>? {
        return null
    }

    companion object {
        /**
         * Inclusive lower bound: a test with exactly this percentage passes.
         */
        private const val FREE_RAM_PASS_LIMIT = 20 // in percentage of total RAM
        /**
         * 1024 * 1024 bytes. The Long literal keeps the division in Long arithmetic.
         */
        private const val MEGA_BYTE = 1024 * 1024L

        /** Singleton instance */
        private var instance: RAMTest? = null

        /** The instance that should be used anywhere */
        open fun getInstance(): RAMTest? {
            return instance
        }

        /** Use this method when a instance is needed to be created somewhere in the source. */
        open fun setInstance(test: RAMTest?) {
            instance = test
        }

        /** Use this method if there must be a possibility for a null instance. */
        open fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(RAMTest(context, sessionConfiguration))
            }
            // The non-null assertion holds because the instance is set just above when it is
            // missing.
            return getInstance()!!
        }

        /** Returns the name of this test case */
        open fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_ram_name)
        }

        /** Returns the description of this test case */
        open fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_ram_description)
        }

        /** Returns the execution type of this test case. This should be static */
        open fun getTestCaseExecutionType(): TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        /** Returns a list of all needed permissions for the test case */
        open fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        /** Returns true, if test can be run on device */
        open fun isTestSupported(): Boolean {
            return true
        }
    }

    init {
        // Each new object replaces the stored singleton, including one made outside getInstance().
        instance = this
        setCLASS_NAME("RAMTest")
        setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_RAM)
        setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_AUTOMATIC)
        setTEST_NAME(getTestCaseName(getContext()))
        setTEST_DESCRIPTION(getTestCaseDescription(getContext()))
        initCastStatus()
    }
}
