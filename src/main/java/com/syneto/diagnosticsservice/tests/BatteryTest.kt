/*
 * Automatic battery test that reads charge-cycle counters from two sysfs files, battery_cycle and
 * fg_cycle, and reports them as a JSON result. run parses each file's first line and stores each
 * counter that parses under its own key. It stores the larger of the two as cyclecount, then
 * finishes with TCR_PASSED. Support is decided in the companion: it requires the manufacturer to
 * be samsung and at least one of the same files to hold an integer. readLineFromFile is shared by
 * both paths and turns any read failure into null.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

import java.io.BufferedReader
import java.io.FileReader
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class BatteryTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest(cx, sessionConfiguration) {
    init {
        instance = this

        CLASS_NAME = "BatteryTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_BATTERY
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        TEST_NAME = getTestCaseName(this.context)
        TEST_DESCRIPTION = getTestCaseDescription(this.context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        // Recomputed on every call, so the sysfs files are read again each time support is asked.
        return Companion.isTestSupported().also {
            Log.d(CLASS_NAME, "isSupported: $it")
        }
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '${TEST_NAME}' for device")

        testCaseStarted(-1)

        val cycleJson = JSONObject()

        try {
            val cycleProperty = readLineFromFile("/sys/class/power_supply/battery/battery_cycle")
            // A null line (missing, unreadable or empty file) or text that parseInt rejects, such
            // as " 120" with a leading space, gives null. In that case battery_cycle is left out
            // of the JSON.
            val batteryCycleCount = if (cycleProperty != null) {
                try {
                    Integer.parseInt(cycleProperty).also {
                        cycleJson.put("battery_cycle", it)
                        Log.d(CLASS_NAME, "run()", "batteryCycleCount: $it")
                    }
                } catch (e: NumberFormatException) {
                    null
                }
            } else null

            val fgCycle = readLineFromFile("/sys/class/power_supply/battery/fg_cycle")
            val fgCycleCount = if (fgCycle != null) {
                try {
                    Integer.parseInt(fgCycle).also {
                        cycleJson.put("fg_cycle", it)
                        Log.d(CLASS_NAME, "run()", "fgCycleCount: $it")
                    }
                } catch (e: NumberFormatException) {
                    null
                }
            } else null

            // Missing or unreadable counters count as 0
            val cycleCount = maxOf(fgCycleCount?: 0, batteryCycleCount?: 0)

            // Example: battery_cycle 312 with fg_cycle unreadable gives cyclecount 312. If both
            // are unreadable, cyclecount is 0 and is still stored.
            cycleJson.put("cyclecount", cycleCount)

        } catch (e: JSONException) {
            Log.e(CLASS_NAME, "run()", "Exception: $e")
            e.printStackTrace()
        }

        // Runs even after a JSONException, so an object holding only the keys put before the
        // failure is still added.
        addData(
            TestCaseData.constructJsonData(
                DiagnosticsConstants.TestDataType.RESULT_JSON, cycleJson))


        // Passes whatever the counters were, including when none could be read.
        testCaseFinished(
            DiagnosticsConstants.TestCaseResult.TCR_PASSED, context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    companion object {
        private var instance: BatteryTest? = null

        fun getInstance(): BatteryTest? {
            return instance
        }

        fun setInstance(test: BatteryTest?) {
            instance = test
        }

        /**
         * Builds a test only when none is held. Later arguments are ignored until
         * setInstance(null) clears it.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(BatteryTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_battery_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_battery_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        /**
         * Returns true only for manufacturer samsung and only when battery_cycle or fg_cycle
         * parses as an integer. The manufacturer is compared after lowercasing with Locale.ROOT,
         * so letter case and device locale do not matter. A parsable fg_cycle returns true at
         * once; otherwise the battery_cycle result decides. Other manufacturers get false without
         * any file being read.
         */
        private fun isCycleCountAvailable(): Boolean {
            val manufacturer = DeviceInformation.getManufacturer()

            if ("samsung" == manufacturer.lowercase(Locale.ROOT)) {
                var cycleCountAvailable = false
                val cycleProperty = readLineFromFile("/sys/class/power_supply/battery/battery_cycle")

                if (cycleProperty != null) {
                    try {
                        Integer.parseInt(cycleProperty)
                        try {
                            Log.d("Battery health test", "isCycleCountAvailable()", "batteryCycleProperty != null, Cycle count is available.")
                        } catch (e: NumberFormatException) { }
                        cycleCountAvailable = true
                    } catch (e: NumberFormatException) { }
                }

                val fgCycle = readLineFromFile("/sys/class/power_supply/battery/fg_cycle")
                if (fgCycle != null) {
                    try {
                        Integer.parseInt(fgCycle)
                        Log.d("Battery health test", "isCycleCountAvailable()", "fgCycleProperty != null, Cycle count is available.")
                        return true
                    } catch (e: NumberFormatException) { }
                }

                return cycleCountAvailable
            } else {
                return false
            }
        }

        /**
         * Returns the first line without its terminator. It returns null when the file is empty or
         * when any exception is thrown while opening or reading. Once the reader is open, use
         * closes it on both paths.
         */
        private fun readLineFromFile(filename: String): String? {
            return try {
                BufferedReader(FileReader(filename)).use {
                    it.readLine()
                }
            } catch (e: Exception) {
                null
            }
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            val supported = isCycleCountAvailable()
            Log.d("Battery health test", "isTestSupported()", "Is Battery health test supported: $supported")
            return supported
        }
    }
}
