/*
 * Reads a diagnostics operation config from the app's bundled assets, narrows its test sets and
 * test cases to those the diagnostics service supports, then starts a diagnostics session.
 * onCreate drives the chain initOperation, initializeTestSets, startSession, and each step runs
 * only after the previous one has produced a parsed config. The kept test sets and per-case option
 * objects are stored in fields on the activity. The service callbacks below only write the
 * received status to the logger.
 */
package com.syneto.piceaconnector.onlineflow

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.syneto.piceaconnector.R
import diagnostics.DiagnosticsModel
import diagnostics.DiagnosticsService
import logging.Logger
import operation.DiagnosticsOperationConfig
import operation.DiagnosticsSession
import org.json.JSONObject
import parser.OperationConfigParser
import status.DiagnosticsOperationStatus
import status.TestCaseStatus
import status.TestSetStatus
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class Temp : AppCompatActivity(), DiagnosticsService.Listener {

    private var diagnosticsOperationConfig: DiagnosticsOperationConfig? = null
    /**
     * Resolved on first access, which happens in initializeTestSets, so the singleton lookup runs
     * only after onCreate has begun.
     */
    val diagnosticsService: DiagnosticsService by lazy { DiagnosticsService.getInstance(this) }
    private val testSets: ArrayList<DiagnosticsModel.TestSet> = ArrayList()
    /**
     * Keyed by test case alone, so a case listed under several test sets keeps only the options
     * from the last set processed.
     */
    private val testCaseOptions = ConcurrentHashMap<DiagnosticsModel.TestCase, JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_flow)
        initOperation()
    }

    private fun initOperation() {
        try {
            val operationJson = applicationContext.assets.open("online/config.json")
                .bufferedReader().use { it.readText() }

            // optJSONObject returns null when "data" is missing or not an object; the !! then
            // throws, and the catch below logs it instead of starting a session.
            val data = JSONObject(operationJson).optJSONObject("data")!!

            diagnosticsOperationConfig = OperationConfigParser(data).parse()
            if (diagnosticsOperationConfig != null) {
                initializeTestSets()
            }
        } catch (e: Exception) {
            // Failures from reading, parsing, filtering or starting the session all end here with
            // only a log entry.
            Logger.instance.log(TAG, "", e.toString())
        }
    }

    /**
     * Walks the configured test sets in order, keeping a set only if the service supports it and,
     * when its options list cases, at least one listed case is supported too.
     */
    private fun initializeTestSets() {
        Logger.instance.log(TAG, "initializeTestSets()", "Initializing Diagnostics test sets.")
        val supportedTestSets: List<DiagnosticsModel.TestSet> = diagnosticsService.supportedTestSets
        val configObj = diagnosticsOperationConfig!!
        for (testSetEntry in configObj.getTestSets()) {
            // Check if the test set is supported by the diagnostics service.
            if (!supportedTestSets.contains(testSetEntry)) {
                continue
            }
            testSets.add(testSetEntry)
            // A supported set with no options entry stays in testSets and is never checked for
            // cases.
            val testSetOptions = configObj.getTestSetOptions()[testSetEntry] ?: continue
            val testCases = testSetOptions.optJSONArray("cases")
            // Without a "cases" array the set is kept; only a present array can cause its removal.
            if (testCases != null) {
                val supportedTestCases = diagnosticsService.getSupportedTestCases(testSetEntry)
                var hasSupportedTestCase = false
                for (i in 0 until testCases.length()) {
                    val testCaseOptions = testCases.optJSONObject(i) ?: continue
                    // An entry without an "id" reads as 0 through optInt.
                    val testCase = DiagnosticsModel.TestCase.fromId(testCaseOptions.optInt("id"))
                    if (testCase == null || !supportedTestCases.contains(testCase)) {
                        continue
                    }
                    // A supported case with no "options" object is still recorded, with an empty
                    // JSONObject.
                    val options = testCaseOptions.optJSONObject("options") ?: JSONObject()
                    this.testCaseOptions[testCase] = options
                    hasSupportedTestCase = true
                }
                // Example: cases [{id:1},{id:2}] with only case 2 supported stores case 2's
                // options and keeps the set; an empty array leaves the flag false and removes it.
                if (!hasSupportedTestCase) {
                    testSets.remove(testSetEntry)
                }
            }
        }
        // Runs even when no test set survived the filtering.
        startSession()
    }

    /**
     * The service is reset before the new session is attached; start receives the parsed config,
     * while testSets and testCaseOptions are not passed here.
     */
    private fun startSession() {
        val diagnosticsSession = DiagnosticsSession(getTempJSONData())
        diagnosticsSession.setConnectionType(DiagnosticsModel.ConnectionType.MOBILE_WIRELESS)
        diagnosticsService.reset()
        diagnosticsService.setSession(diagnosticsSession)
        diagnosticsService.start(diagnosticsOperationConfig!!)
    }

    /**
     * Each call produces a new random session_id and the fixed language code "en".
     */
    fun getTempJSONData(): JSONObject {
        val data = JSONObject()
        data.put("session_id", UUID.randomUUID().toString())
        data.put("language", "en")
        return data
    }

    override fun onPermissionsNeeded(
        missingPermissions: Array<String>?,
        permissionRequest: DiagnosticsService.PermissionRequest?
    ) {
        // For a non-null array, toString logs its type and identity hash rather than its elements.
        Logger.instance.log(TAG, "onPermissionsNeeded", missingPermissions?.toString() ?: "")
    }

    override fun onOperationStarted(
        operationId: UUID?,
        operationStatus: DiagnosticsOperationStatus?
    ) {
        Logger.instance.log(TAG, "onOperationStarted", operationStatus?.toString() ?: "")
    }

    /**
     * Has no override modifier, so it is a plain public method of this class, not a listener
     * callback implementation.
     */
    fun onOperationProgress(
        operationId: UUID?,
        operationStatus: DiagnosticsOperationStatus?
    ) {
        Logger.instance.log(TAG, "onOperationProgress", operationStatus?.toString() ?: "")
    }

    override fun onOperationFinished(
        operationId: UUID?,
        operationStatus: DiagnosticsOperationStatus?
    ) {
        Logger.instance.log(TAG, "onOperationFinished", operationStatus?.toString() ?: "")
    }

    override fun onTestSetStarted(testSetId: UUID?, status: TestSetStatus?) {
        Logger.instance.log(TAG, "onTestSetStarted", status?.toString() ?: "")
    }

    override fun onTestCaseStarted(testCaseId: UUID?, status: TestCaseStatus?) {

        Logger.instance.log(TAG, "onTestCaseStarted", status?.toString() ?: "")
    }

    override fun onTestCaseProgress(testCaseId: UUID?, status: TestCaseStatus?) {

        Logger.instance.log(TAG, "onTestCaseProgress", status?.toString() ?: "")
    }

    override fun onTestCaseFinished(testCaseId: UUID?, status: TestCaseStatus?) {

        Logger.instance.log(TAG, "onTestCaseFinished", status?.toString() ?: "")
    }

    override fun onTestSetProgress(testSetId: UUID?, status: TestSetStatus?) {

        Logger.instance.log(TAG, "onTestSetProgress", status?.toString() ?: "")
    }

    override fun onTestSetFinished(testSetId: UUID?, status: TestSetStatus?) {

        Logger.instance.log(TAG, "onTestSetFinished", status?.toString() ?: "")
    }

    companion object {
        private const val TAG = "OnlineFlowActivity"
    }
}
