/*
 * Routes every question about a test set to the companion of the matching set class, and builds
 * instances of the sets. The mappings that return a value list every TestSet entry with no else
 * branch, so a new entry does not compile until each of them handles it. Supported cases are
 * worked out once per set: testSetSupportedTestCases filters the set's case list through
 * TestCaseUtils and stores the result in a shared map. isTestSetSupported, getSupportedTestSets
 * and testSetNeededPermissions all build on that cached list.
 */
package com.syneto.diagnosticsservice.testsets.common

import android.content.Context
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils
import com.syneto.diagnosticsservice.testsets.AccessoriesTestSet
import com.syneto.diagnosticsservice.testsets.AudioTestSet
import com.syneto.diagnosticsservice.testsets.BatteryTestSet
import com.syneto.diagnosticsservice.testsets.ButtonsTestSet
import com.syneto.diagnosticsservice.testsets.CameraTestSet
import com.syneto.diagnosticsservice.testsets.ChipsetTestSet
import com.syneto.diagnosticsservice.testsets.ConnectivityTestSet
import com.syneto.diagnosticsservice.testsets.ConnectorsTestSet
import com.syneto.diagnosticsservice.testsets.DisplayTestSet
import com.syneto.diagnosticsservice.testsets.GeneralTestSet
import com.syneto.diagnosticsservice.testsets.PerformanceTestSet
import com.syneto.diagnosticsservice.testsets.RoboticTestSet
import com.syneto.diagnosticsservice.testsets.SensorsTestSet
import com.syneto.diagnosticsservice.testsets.SoftwareTestSet
import com.syneto.diagnosticsservice.testsets.VisualConditionTestSet
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * Utility object to provide test set execution
 */
object TestSetUtils {

    /**
     * Tag passed to Log.w for warnings from this object.
     */
    private const val CLASS_NAME = "TestSetUtils"

    /**
     * Maps each test set to its supported cases. An entry is filled on the first request and is
     * never removed in this object. Entries are keyed by test set alone, so the context and
     * configuration of the first call decide the list that later calls get. The concurrent map
     * keeps single reads and writes consistent across threads.
     */
    private val SUPPORTED_TEST_CASES: ConcurrentHashMap<TestSet, ArrayList<TestCase>> =
        ConcurrentHashMap()

    // Checks whether test set is supported
    private fun isTestSetSupported(
        context: Context,
        testSet: TestSet,
        sessionConfiguration: DiagnosticsSessionConfig?
    ): Boolean {
        // A set counts as supported when at least one of its cases passes TestCaseUtils. As a side
        // effect, this check also fills the cache for the set.
        return testSetSupportedTestCases(context, testSet, sessionConfiguration).isNotEmpty()
    }

    // Returns supported test cases for test set and caches them in SUPPORTED_TEST_CASES
    fun testSetSupportedTestCases(
        context: Context,
        testSet: TestSet,
        sessionConfiguration: DiagnosticsSessionConfig?
    ): List<TestCase> {
        // On a cache hit the caller gets a copy of the cached list. On a miss, the returned list
        // is the very object stored in the cache.
        val supportedTestCases: ArrayList<TestCase> = ArrayList<TestCase>()
        if (SUPPORTED_TEST_CASES.containsKey(testSet)) {
            // Copy the cached test cases of the test set
            SUPPORTED_TEST_CASES[testSet]?.let {
                supportedTestCases.addAll(it)
            }
        } else {
            // Get supported test cases and add a new entry for the test set in SUPPORTED_TEST_CASES
            for (testCase in getTestSetTestCases(testSet)) {
                if (TestCaseUtils.isTestCaseSupported(testCase, context, sessionConfiguration)) {
                    supportedTestCases.add(testCase)
                }
            }
            // Add test set as a new entry
            SUPPORTED_TEST_CASES[testSet] = supportedTestCases
        }
        return supportedTestCases
    }

    fun getSupportedTestSets(
        context: Context,
        sessionConfiguration: DiagnosticsSessionConfig?
    ): List<TestSet> {
        // Walks TestSet.entries in declaration order, so the result follows that order. Each check
        // fills the cache for its set, which means the first call probes every case of every set.
        val supportedTestSets: MutableList<TestSet> = java.util.ArrayList()
        for (testSet in TestSet.entries) {
            if (isTestSetSupported(context, testSet, sessionConfiguration)) {
                supportedTestSets.add(testSet)
            }
        }
        return supportedTestSets
    }

    fun testSetNeededPermissions(
        context: Context,
        testSet: TestSet,
        sessionConfiguration: DiagnosticsSessionConfig?
    ): Array<String> {
        // The hash set keeps a permission that several cases share only once. The array order is
        // whatever the hash set yields, and a set with no supported case gives an empty array.
        val neededPermissions: MutableSet<String> = HashSet()
        val testSetSupportedTestCases: List<TestCase> =
            testSetSupportedTestCases(context, testSet, sessionConfiguration)
        // Only cases that passed the support check contribute, so permissions of unsupported cases
        // are never requested.
        for (testCase in testSetSupportedTestCases) {
            val tcNeededPermission = TestCaseUtils.getTestCaseNeededPermissions(testCase)
            neededPermissions.addAll(tcNeededPermission)
        }
        return neededPermissions.toTypedArray()
    }


    // Get selected test set
    fun getTestSet(
        context: Context,
        testSet: TestSet,
        sessionConfiguration: DiagnosticsSessionConfig
    ): DiagnosticTestSet {
        // Unlike the other mappings, this one needs a non-null configuration. The buttons,
        // connectivity, sensors and connectors sets come from getInstance, which
        // getLastTestSetByType pairs with. Every other set is a new object on each call.
        return when (testSet) {
            TestSet.TS_GENERAL -> GeneralTestSet(context, sessionConfiguration)
            TestSet.TS_AUDIO -> AudioTestSet(context, sessionConfiguration)
            TestSet.TS_CAMERA -> CameraTestSet(context, sessionConfiguration)
            TestSet.TS_DISPLAY -> DisplayTestSet(context, sessionConfiguration)
            TestSet.TS_HW_BUTTONS -> ButtonsTestSet.getInstance(context, sessionConfiguration)
            TestSet.TS_CONNECTIVITY -> ConnectivityTestSet.getInstance(context, sessionConfiguration)
            TestSet.TS_SENSORS -> SensorsTestSet.getInstance(context, sessionConfiguration)
            TestSet.TS_CONNECTORS -> ConnectorsTestSet.getInstance(context, sessionConfiguration)
            TestSet.TS_SOFTWARE -> SoftwareTestSet(context, sessionConfiguration)
            TestSet.TS_BATTERY -> BatteryTestSet(context, sessionConfiguration)
            TestSet.TS_CONDITION -> VisualConditionTestSet(context, sessionConfiguration)
            TestSet.TS_ACCESSORIES -> AccessoriesTestSet(context, sessionConfiguration)
            TestSet.TS_PERFORMANCE -> PerformanceTestSet(context, sessionConfiguration)
            TestSet.TS_CHIPSETS -> ChipsetTestSet(context, sessionConfiguration)
            TestSet.TS_ROBOTIC -> RoboticTestSet(context, sessionConfiguration)
        }
    }

    fun getTestSetTestCase(
        context: Context,
        testSet: TestSet,
        testCase: TestCase,
        sessionConfiguration: DiagnosticsSessionConfig?
    ): BaseTest? {
        // Delegates to the set's companion. VisualConditionTestSet.getTestCase, for example,
        // returns null for a case it does not list.
        return when (testSet) {
            TestSet.TS_GENERAL -> GeneralTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_AUDIO  -> AudioTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_CAMERA -> CameraTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_DISPLAY -> DisplayTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_HW_BUTTONS -> ButtonsTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_CONNECTIVITY -> ConnectivityTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_SENSORS -> SensorsTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_CONNECTORS -> ConnectorsTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_SOFTWARE -> SoftwareTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_BATTERY -> BatteryTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_CONDITION -> VisualConditionTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_ACCESSORIES -> AccessoriesTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_PERFORMANCE -> PerformanceTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_CHIPSETS -> ChipsetTestSet.getTestCase(context, testCase, sessionConfiguration)
            TestSet.TS_ROBOTIC -> RoboticTestSet.getTestCase(context, testCase, sessionConfiguration)
        }
    }

    // Get test cases of selected test set
    fun getTestSetTestCases(testSet: TestSet): Array<out TestCase> {
        // Returns the unfiltered case list. testSetSupportedTestCases is where unsupported cases
        // get dropped.
        return when (testSet) {
            TestSet.TS_GENERAL -> GeneralTestSet.getTestCases()
            TestSet.TS_AUDIO -> AudioTestSet.getTestCases()
            TestSet.TS_CAMERA -> CameraTestSet.getTestCases()
            TestSet.TS_DISPLAY -> DisplayTestSet.getTestCases()
            TestSet.TS_HW_BUTTONS -> ButtonsTestSet.getTestCases()
            TestSet.TS_CONNECTIVITY -> ConnectivityTestSet.getTestCases()
            TestSet.TS_SENSORS -> SensorsTestSet.getTestCases()
            TestSet.TS_CONNECTORS -> ConnectorsTestSet.getTestCases()
            TestSet.TS_SOFTWARE -> SoftwareTestSet.getTestCases()
            TestSet.TS_BATTERY -> BatteryTestSet.getTestCases()
            TestSet.TS_CONDITION -> VisualConditionTestSet.getTestCases()
            TestSet.TS_ACCESSORIES -> AccessoriesTestSet.getTestCases()
            TestSet.TS_PERFORMANCE -> PerformanceTestSet.getTestCases()
            TestSet.TS_CHIPSETS -> ChipsetTestSet.getTestCases()
            TestSet.TS_ROBOTIC -> RoboticTestSet.getTestCases()
        }
    }

    // Get test set name
    fun getTestSetName(context: Context, testSet: TestSet): String {
        // Resolves the string through the given context and the companion, so no test set object
        // is created.
        return when (testSet) {
            TestSet.TS_GENERAL -> GeneralTestSet.getTestSetName(context)
            TestSet.TS_AUDIO  -> AudioTestSet.getTestSetName(context)
            TestSet.TS_CAMERA -> CameraTestSet.getTestSetName(context)
            TestSet.TS_DISPLAY -> DisplayTestSet.getTestSetName(context)
            TestSet.TS_HW_BUTTONS -> ButtonsTestSet.getTestSetName(context)
            TestSet.TS_CONNECTIVITY -> ConnectivityTestSet.getTestSetName(context)
            TestSet.TS_SENSORS -> SensorsTestSet.getTestSetName(context)
            TestSet.TS_CONNECTORS -> ConnectorsTestSet.getTestSetName(context)
            TestSet.TS_SOFTWARE -> SoftwareTestSet.getTestSetName(context)
            TestSet.TS_BATTERY -> BatteryTestSet.getTestSetName(context)
            TestSet.TS_CONDITION -> VisualConditionTestSet.getTestSetName(context)
            TestSet.TS_ACCESSORIES -> AccessoriesTestSet.getTestSetName(context)
            TestSet.TS_PERFORMANCE -> PerformanceTestSet.getTestSetName(context)
            TestSet.TS_CHIPSETS -> ChipsetTestSet.getTestSetName(context)
            TestSet.TS_ROBOTIC -> RoboticTestSet.getTestSetName(context)
        }
    }

    // Get test set description
    fun getTestSetDescription(context: Context, testSet: TestSet): String {
        // For the condition set, this gives the same text that an instance stores in
        // TEST_SET_DESCRIPTION.
        return when (testSet) {
            TestSet.TS_GENERAL -> GeneralTestSet.getTestSetDescription(context)
            TestSet.TS_AUDIO  -> AudioTestSet.getTestSetDescription(context)
            TestSet.TS_CAMERA -> CameraTestSet.getTestSetDescription(context)
            TestSet.TS_DISPLAY -> DisplayTestSet.getTestSetDescription(context)
            TestSet.TS_HW_BUTTONS -> ButtonsTestSet.getTestSetDescription(context)
            TestSet.TS_CONNECTIVITY -> ConnectivityTestSet.getTestSetDescription(context)
            TestSet.TS_SENSORS -> SensorsTestSet.getTestSetDescription(context)
            TestSet.TS_CONNECTORS -> ConnectorsTestSet.getTestSetDescription(context)
            TestSet.TS_SOFTWARE -> SoftwareTestSet.getTestSetDescription(context)
            TestSet.TS_BATTERY -> BatteryTestSet.getTestSetDescription(context)
            TestSet.TS_CONDITION -> VisualConditionTestSet.getTestSetDescription(context)
            TestSet.TS_ACCESSORIES -> AccessoriesTestSet.getTestSetDescription(context)
            TestSet.TS_PERFORMANCE -> PerformanceTestSet.getTestSetDescription(context)
            TestSet.TS_CHIPSETS -> ChipsetTestSet.getTestSetDescription(context)
            TestSet.TS_ROBOTIC -> RoboticTestSet.getTestSetDescription(context)
        }
    }

    // Get test set type
    fun getTestSetExecutionType(testSet: TestSet): TestType {
        // Static counterpart of the type an instance sets in its init. For the condition set, both
        // give TT_INTERACTIVE.
        return when (testSet) {
            TestSet.TS_GENERAL -> GeneralTestSet.getTestSetExecutionType()
            TestSet.TS_AUDIO  -> AudioTestSet.getTestSetExecutionType()
            TestSet.TS_CAMERA -> CameraTestSet.getTestSetExecutionType()
            TestSet.TS_DISPLAY -> DisplayTestSet.getTestSetExecutionType()
            TestSet.TS_HW_BUTTONS -> ButtonsTestSet.getTestSetExecutionType()
            TestSet.TS_CONNECTIVITY -> ConnectivityTestSet.getTestSetExecutionType()
            TestSet.TS_SENSORS -> SensorsTestSet.getTestSetExecutionType()
            TestSet.TS_CONNECTORS -> ConnectorsTestSet.getTestSetExecutionType()
            TestSet.TS_SOFTWARE -> SoftwareTestSet.getTestSetExecutionType()
            TestSet.TS_BATTERY -> BatteryTestSet.getTestSetExecutionType()
            TestSet.TS_CONDITION -> VisualConditionTestSet.getTestSetExecutionType()
            TestSet.TS_ACCESSORIES -> AccessoriesTestSet.getTestSetExecutionType()
            TestSet.TS_PERFORMANCE -> PerformanceTestSet.getTestSetExecutionType()
            TestSet.TS_CHIPSETS -> ChipsetTestSet.getTestSetExecutionType()
            TestSet.TS_ROBOTIC -> RoboticTestSet.getTestSetExecutionType()
        }
    }


    // Returns the last created instance of the test set by test set ID
    fun getLastTestSetByType(testSet: TestSet): DiagnosticTestSet? {
        val methodName = "getNewTestSetByType()"
        // Only the four sets built through getInstance have a last instance. Whatever
        // getLastInstance returns, null included, goes straight back without logging.
        when (testSet) {
            TestSet.TS_HW_BUTTONS -> return ButtonsTestSet.getLastInstance()
            TestSet.TS_CONNECTIVITY -> return ConnectivityTestSet.getLastInstance()
            TestSet.TS_SENSORS -> return SensorsTestSet.getLastInstance()
            TestSet.TS_CONNECTORS -> return ConnectorsTestSet.getLastInstance()
            else -> {}
        }
        // Every other set reaches this point, is logged as a warning and yields null.
        Log.w(CLASS_NAME, methodName, "Unknown test set ID: $testSet")
        return null
    }

}
