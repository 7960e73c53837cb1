/*
 * Runs an online device check made of a diagnostics run and a verify run, both read from the
 * inherited onlineConfig. onCreate shows a connecting view and fills the test sets, test cases and
 * verify checks on a background thread, then shows a welcome view. Proceeding asks for any missing
 * permissions, and analyzeDevice then starts the service sessions and runs the queued operations
 * one at a time. Each service's onOperationFinished callback calls runNextOperation again, so the
 * queue drains in order. Statuses collected in the maps drive the analyze view and decide whether
 * proceed is enabled, which sends a notification and may open a return URL.
 */
package com.syneto.piceaconnector.onlineflow

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.onlineflow.ncdService.NCDService
import com.syneto.piceaconnector.onlineflow.sessionService.SessionService
import com.syneto.piceaconnector.onlineflow.ui.OnlineFlowWelcomeView
import com.syneto.piceaconnector.ui.BaseActivity2
import com.syneto.piceaconnector.ui.ConnectionState
import com.syneto.piceaconnector.ui.views.AnalyzeView
import com.syneto.piceaconnector.ui.views.PermissionRequestView
import com.syneto.piceaconnector.ui.views.ReportStatusView
import logging.Logger
import diagnostics.DiagnosticsModel
import diagnostics.DiagnosticsModel.CaseResult
import diagnostics.DiagnosticsModel.ConnectionType
import diagnostics.DiagnosticsModel.TestCase
import diagnostics.DiagnosticsModel.TestSet
import diagnostics.DiagnosticsService
import diagnosticsoperation.DiagnosticsOperationConfig
import diagnosticsoperation.DiagnosticsSession
import helpers.ConsentHelper
import diagnosticsstatus.DiagnosticsOperationStatus
import diagnosticsstatus.TestCaseStatus
import diagnosticsstatus.TestSetStatus
import org.json.JSONArray
import org.json.JSONObject
import verify.VerifyCheck
import verify.VerifyResult
import verify.VerifyService
import verifyoperation.VerifyOperationConfig
import verifyoperation.VerifySession
import verifystatus.VerifyCheckStatus
import verifystatus.VerifyOperationStatus
import java.util.HashMap
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class OnlineFlowActivity : BaseActivity2(), DiagnosticsService.DiagnosticsListener, VerifyService.VerifyListener {

    /**
     * Lazy, so the view is only built on first use, once the activity exists as its context.
     */
    private val permissionRequestView: PermissionRequestView by lazy { PermissionRequestView(this) }
    /**
     * The first access also attaches this activity as the service listener; releaseResources
     * detaches it again.
     */
    override val diagnosticsService: DiagnosticsService by lazy { DiagnosticsService.getInstance(this).apply { attachListener(null, this@OnlineFlowActivity) } }
    override val verifyService: VerifyService by lazy { VerifyService.getInstance(this).apply { attachListener(null, this@OnlineFlowActivity) } }
    /**
     * The lazy delegate runs on first access, after construction, so analyzeViewListener, declared
     * further down, is already initialised when it is assigned here.
     */
    private val analyzeView: AnalyzeView by lazy { AnalyzeView(this).apply { analyzeViewListener = this@OnlineFlowActivity.analyzeViewListener } }
    private val onlineFlowWelcomeView: OnlineFlowWelcomeView by lazy { OnlineFlowWelcomeView(this) }


    /**
     * Set in initializeOperations and read by getRequiredPermissions and initializeTestSets; each
     * stays null when onlineConfig has no matching section.
     */
    private var diagnosticsOperationConfig: DiagnosticsOperationConfig? = null
    private var verifyOperationConfig: VerifyOperationConfig? = null
    /**
     * Holds only supported test sets that kept at least one supported case, in configuration
     * order.
     */
    private val testSets = mutableListOf<TestSet>()
    private val verifyChecks = mutableListOf<VerifyCheck>()
    /**
     * The subset of verifyChecks whose options set is_blocking; only these can disable proceed
     * through hasBlockingVerifyIssues.
     */
    private val blockingChecks = mutableListOf<VerifyCheck>()
    /**
     * The keys are the full set of test cases to run. The values are each case's options JSON,
     * reused when retry or a single-case run rebuilds a config.
     */
    private val testCaseOptions = ConcurrentHashMap<TestCase, JSONObject>()
    /**
     * Written by the service listener callbacks and read by the result checks; a ConcurrentHashMap
     * allows this without extra locking.
     */
    private val testCaseStatuses = ConcurrentHashMap<TestCase, TestCaseStatus>()
    private val verifyCheckStatuses = ConcurrentHashMap<VerifyCheck, VerifyCheckStatus>()
    /**
     * When both configs exist this ends up false, because initializeOperations handles verify
     * last. It picks the welcome titles and items.
     */
    private var isDiagnosticOperation = true

    private val analyzeViewListener = object : AnalyzeView.AnalyzeViewListener {
        override fun onProceedClicked() {
            Logger.info(TAG, "onProceedClicked()", "Analyze view proceed button clicked.")
            finishWorkflow()
        }

        override fun onQuitClicked() {
            Logger.info(TAG, "onQuitClicked()", "Analyze view quit button clicked.")
            displayQuitConfirmDialog()
        }

        @Synchronized
        override fun onRecheckClicked() {
            Logger.info(TAG, "onRecheckClicked()", "Analyze view recheck button clicked.")

            // Runs only while idle. Clearing the old statuses keeps hasBlockingVerifyIssues from
            // judging stale results. A fresh verify config is queued from onlineConfig, and the !!
            // throws if onlineConfig has no verify section.
            if (!operationOngoing) {
                verifyCheckStatuses.clear()
                verifyOperationConfig = onlineConfig.verifyConfig
                addOperationToQueue(verifyOperationConfig!!)
                runNextOperation()
            }
        }

        @Synchronized
        override fun onTestCaseSelected(testCase: TestCase) {
            val sourceDiagnosticsConfig = onlineConfig.diagnosticsConfig

            // Builds a config with one set and one case. For example, case id 12 in set S gives
            // testSetCases {S: {"cases": [{"id": 12, "options": {...}}]}}. All other settings come
            // from the copied source config.
            if (!operationOngoing && sourceDiagnosticsConfig != null) {
                val testSetCases = HashMap<TestSet, JSONObject>()
                val testSet = TestCase.getTestSet(testCase)
                val jsonCase = JSONObject()
                    .put("id", TestCase.getId(testCase))
                    .put("options", testCaseOptions[testCase])
                val jsonCases = JSONArray().put(jsonCase)
                val jsonTestSet = JSONObject().put("cases", jsonCases)
                testSetCases[testSet] = jsonTestSet

                val newDiagnosticsConfig = DiagnosticsOperationConfig(sourceDiagnosticsConfig)
                newDiagnosticsConfig.testSets = ArrayList(testSetCases.keys)
                newDiagnosticsConfig.testSetCases = testSetCases

                addOperationToQueue(newDiagnosticsConfig)
                runNextOperation()
            }
        }

        @Synchronized
        override fun onTestSetSelected(testSet: TestSet, retryVisible: Boolean) {
            // While an operation runs, selecting a test set or check is ignored, so the view
            // cannot switch under live updates.
            if (!operationOngoing) {
                displayTestCaseResults(testSet, retryVisible)
            }
        }

        @Synchronized
        override fun onVerifyCheckSelected(verifyCheck: VerifyCheck) {
            if (!operationOngoing) {
                displayVerifyInstructions(verifyCheck)
            }
        }
    }


    /**
     * Set by runNextOperation for each dequeued operation, so it reflects the most recent one.
     * finishWorkflow uses it to choose which status JSON to send.
     */
    private var flowType: FlowType = FlowType.DIAGNOSTIC


    /**
     * Stays an empty object until a diagnostics operation finishes, then is replaced by that
     * operation's status JSON.
     */
    private var diagnosticStatus: JSONObject = JSONObject()

    private var verifyStatus: JSONObject = JSONObject()

    enum class FlowType(val type: Int) {
        DIAGNOSTIC(3),
        VERIFY(4),
    }
    /**
     * Accepts Any, but only verify and diagnostics configs enter operationsQueue. Anything else is
     * logged and dropped.
     */
    @Synchronized
    private fun addOperationToQueue(operationConfig: Any) {
        when(operationConfig) {
            is VerifyOperationConfig -> {
                Logger.info(TAG, "addOperationToQueue()", "Adding new Verify operation to the queue.")
                operationsQueue.add(operationConfig)
            }

            is DiagnosticsOperationConfig -> {
                Logger.info(TAG, "addOperationToQueue()", "Adding new Diagnostics operation to the queue.")
                operationsQueue.add(operationConfig)
            }

            else -> {
                Logger.warning(TAG, "addOperationToQueue()", "Invalid operation config: $operationConfig.")
            }
        }
    }

    /**
     * Marks an operation as ongoing before anything runs, so the proceed button and listener
     * actions stay disabled until the queue is empty.
     */
    private fun analyzeDevice() {
        Logger.info(TAG, "analyzeDevice()", "Analyzing the device.")

        operationOngoing = true

        // Sort the Test Cases by ID.
        val testCases = testCaseOptions.keys.toMutableList()
        testCases.sortBy { TestCase.getId(it) }

        // Display the Analyze view.
        navigationController.clear()
        navigationController.push(analyzeView)
        analyzeView.show(testSets, testCases, verifyChecks, null)
        // Called while operationOngoing is true, so this first render always leaves proceed
        // disabled.
        displayOperationResults()
        setTitle(getString(R.string.analyzing_device))

        // Run the Diagnostics operations.
        startSessions()
        runNextOperation()
    }

    /**
     * If a test set detail is on screen and any of its cases did not pass, the view stays on that
     * set so the user can retry. Example: cases A passed and B failed leaves the set shown; A and
     * B both passed switch back to the summary.
     */
    private fun analyzingFinished() {
        Logger.info(TAG, "analyzingFinished()", "Analyzing the device finished.")

        // Check if the Test Set view is active.
        if (analyzeView.displayedTestSet != null) {
            // Check if there are unsuccessful Test Cases underneath.
            var testSetSuccessful = true

            for (testCase in testCaseOptions.keys) {
                // Check if this Test Case belongs to the displayed Test Set.
                if (TestCase.getTestSet(testCase) != analyzeView.displayedTestSet) {
                    continue
                }

                // Check if the Test Case result is positive.
                if (testCaseStatuses[testCase]?.result != CaseResult.TCR_PASSED) {
                    testSetSuccessful = false
                    break
                }
            }

            if (testSetSuccessful) {
                displayOperationResults()
            }
        } else {
            displayOperationResults()
        }
    }

    /**
     * The view change is wrapped in runOnUiThread so it is valid whichever thread calls it.
     */
    private fun displayConnectionView(connectionStatus: ConnectionState.ConnectionStatus) {
        Logger.info(TAG, "displayConnectionView()", "Displaying connection view with status: $connectionStatus")

        runOnUiThread {
            navigationController.replaceWith(connectionView)
            connectionView.setConnectionStatus(connectionStatus)
        }
    }

    /**
     * Leaves the view alone while the verify instructions are on top; navigateBack refreshes the
     * results once they are closed. Proceed needs no running operation, no blocking verify issue
     * and every case executed.
     */
    private fun displayOperationResults() {
        if (navigationController.current() == verifyInstructionsView) return

        Logger.info(TAG, "displayOperationResults()", "Displaying Analyze view operation results.")
        setTitle(getString(R.string.device_analyzed))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        retryMenuItem.isVisible = false
        analyzeView.showResults()
        analyzeView.proceedEnabled = (!operationOngoing) && !hasBlockingVerifyIssues() && !hasUnexecutedTestCases()
    }

    /**
     * retryVisible defaults to true. The listener passes its own value, so the caller controls
     * whether retry shows for this set.
     */
    private fun displayTestCaseResults(testSet: TestSet, retryVisible: Boolean = true) {
        Logger.info(TAG, "displayTestCaseResults()", "Displaying test case result for test set: $testSet")
        setTitle(diagnosticsService.getTestSetTitle(testSet))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        retryMenuItem.isVisible = retryVisible
        analyzeView.showTestSet(testSet)
    }

    private fun displayVerifyInstructions(verifyCheck: VerifyCheck) {
        Logger.info(TAG, "displayVerifyInstructions()", "Displaying instruction for check: $verifyCheck")
        setTitle(ConsentHelper.getTitle(this, verifyCheck))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        retryMenuItem.isVisible = true
        // The status can be null when the check has not reported yet.
        verifyInstructionsView.showStatus(verifyCheckStatuses[verifyCheck])
        navigationController.push(verifyInstructionsView)
    }
    private fun displayWelcomeView() {
        Logger.info(TAG, "displayWelcomeView()", "Displaying welcome view.")
        // Set welcome view title.
        onlineFlowWelcomeView.setTitles(isDiagnostic = isDiagnosticOperation)

        // Set welcome view action.
        onlineFlowWelcomeView.setProceedActionListener(this::requestPermissions)

        // Set welcome view items
        onlineFlowWelcomeView.setOperationItems(testSets = getTestSetsName())

        navigationController.replaceWith(onlineFlowWelcomeView)

    }

    /**
     * Acts only on a successful notification. If the config has a non-empty returnUrl, it opens
     * that in a viewer and finishes; otherwise it just finishes. On false the activity stays open.
     */
    private fun finishWorkFlow(status:Boolean) {
        Logger.info(TAG, "finishWorkflow() : ","status ${status}")
        if (status) {
            val returnUrl = onlineConfig.json.optString("returnUrl")
            if (returnUrl.isNotEmpty()) {
                Logger.info(TAG, "finishWorkflow() : ","open URL ${returnUrl}")

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(returnUrl))
                startActivity(intent)

            }
            finish()
        }
    }
    /**
     * Sends the status JSON that matches flowType. A null callback result counts as a failure, so
     * the activity stays open.
     */
    private fun finishWorkflow() {
        Logger.info(TAG, "finishWorkflow()", "")
        when(flowType){
            FlowType.DIAGNOSTIC -> {
                NCDService.sendNCDNotification(flowType, diagnosticStatus, this) {
                    Logger.info(TAG, "finishWorkflow() : diagnostic","notification status ${it}")
                    finishWorkFlow(it?:false)
                }
            }

            FlowType.VERIFY -> {
                NCDService.sendNCDNotification(flowType, verifyStatus, this) {
                    Logger.info(TAG, "finishWorkflow() : verify","notification status ${it}")
                    finishWorkFlow(it?:false)
                }
            }

        }

    }

    /**
     * A HashSet removes duplicates when several cases need the same permission. The result keeps
     * only permissions not yet granted, so an empty list means nothing is left to ask for.
     */
    private fun getRequiredPermissions(): ArrayList<String> {
        Logger.info(TAG, "getRequiredPermissions()", "Getting required permission from operation configurations.")
        val requiredPermissions = HashSet<String>()

        // Below Android 10 the phone state permission is required as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requiredPermissions.add(Manifest.permission.READ_PHONE_STATE)
        }

        // Add the required permissions for the Diagnostics Test Cases.
        diagnosticsOperationConfig?.let {
            // Walks the raw config JSON, not testCaseOptions. Entries that are not objects, or ids
            // unknown to TestCase.fromId, are skipped; cases filtered out as unsupported still add
            // their permissions.
            for (testSetCases in it.testSetCases.values) {
                val jsonCases = testSetCases.optJSONArray("cases") ?: continue

                for (index in 0 until jsonCases.length()) {
                    val jsonCase = jsonCases.optJSONObject(index) ?: continue
                    val testCase = TestCase.fromId(jsonCase.optInt("id")) ?: continue

                    val testCaseAdditionalPermissions = diagnosticsService.getTestCasePermissions(testCase)
                    requiredPermissions.addAll(testCaseAdditionalPermissions)
                }

            }
        }

        // Add the required permissions for the Verify checks.
        verifyOperationConfig?.let {
            // Uses the verifyChecks list, which initializeVerifyChecks filled, and only when a
            // verify config exists.
            for (verifyCheck in verifyChecks) {
                val verifyCheckPermissions = verifyService.getVerifyCheckPermissions(verifyCheck)
                requiredPermissions.addAll(verifyCheckPermissions)

            }
        }

        // Only include the permissions that are needed and have not been granted.
        val finalPermissions = mutableListOf<String>()
        for (permission in requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                finalPermissions.add(permission)
            }
        }

        return ArrayList(finalPermissions)
    }

    /**
     * For a diagnostics run, one localized name per kept test set. For a verify run, a single
     * device-locks item.
     */
    private fun getTestSetsName(): List<String> {
            return if (isDiagnosticOperation) {
                testSets.map { DiagnosticsModel.getTestSetName(it,this) } .toList()
            } else {
                listOf(getString(R.string.device_locks))
            }

    }

    /**
     * Only blocking checks count. One counts as an issue if it reports any issues, or a result
     * other than PASSED or NOT_SUPPORTED. Example: a blocking check with PASSED but issueCount 2
     * returns true. Checks with no status yet are not counted.
     */
    private fun hasBlockingVerifyIssues(): Boolean {
        Logger.info(TAG, "hasBlockingVerifyIssues()", "Checking if blocking verify check issues have been found.")
        for (verifyCheckStatus in verifyCheckStatuses.values) {
            if (!blockingChecks.contains(verifyCheckStatus.checkType)) continue
            if (verifyCheckStatus.issueCount != 0
                || (verifyCheckStatus.result != VerifyResult.PASSED && verifyCheckStatus.result != VerifyResult.NOT_SUPPORTED)) {
                return true
            }
        }

        return false
    }

    /**
     * A case with no status or a canceled result counts as unexecuted. A failed case counts as
     * executed and does not block proceed.
     */
    private fun hasUnexecutedTestCases(): Boolean {
        Logger.info(TAG, "hasUnexecutedTestCases()", "Checking if test cases have been left unexecuted.")
        for (testCase in testCaseOptions.keys) {
            val testCaseStatus = testCaseStatuses[testCase]

            if (testCaseStatus == null || testCaseStatus.result == CaseResult.TCR_CANCELED) {
                return true
            }
        }

        return false
    }

    /**
     * Called from the background thread in onCreate. Diagnostics are queued before verify, which
     * fixes the run order.
     */
    private fun initializeOperations() {
        Logger.info(TAG, "initializeOperations()", "Initializing operations.")
        // Initialize the Diagnostics operation.
        diagnosticsOperationConfig = onlineConfig.diagnosticsConfig

        if (diagnosticsOperationConfig != null) {
            isDiagnosticOperation = true
            initializeTestSets()
            addOperationToQueue(diagnosticsOperationConfig!!)
        }

        // Initialize the Verify operation.
        verifyOperationConfig = onlineConfig.verifyConfig

        if (verifyOperationConfig != null) {
            isDiagnosticOperation = false
            initializeVerifyChecks()
            addOperationToQueue(verifyOperationConfig!!)
        }
    }

    /**
     * Keeps set order from the config and skips unsupported sets. Each set is added first and
     * removed again if none of its cases is both known and supported. Example: set S listing only
     * an unsupported case is dropped; a set with no cases array is kept but adds no cases.
     */
    private fun initializeTestSets() {
        Logger.info(TAG, "initializeTestSets()", "Initializing Diagnostics test sets.")
        val sourceTestSets = diagnosticsService.supportedTestSets
        val sourceOperationConfig = diagnosticsOperationConfig!!

        for (testSet in sourceOperationConfig.testSets) {
            // Check if the testSet is supported.
            if (!sourceTestSets.contains(testSet)) continue
            testSets.add(testSet)

            // Continue if the cases exist in the operation configuration.
            val jsonTestSetCases = sourceOperationConfig.testSetCases[testSet] ?: continue
            val jsonCases = jsonTestSetCases.optJSONArray("cases") ?: continue

            // initialize each case of the test set.
            val testSetSupportedCases = diagnosticsService.getSupportedTestCases(testSet)
            var hasCases = false

            for (index in 0 until jsonCases.length()) {
                // Check if the test case is supported.
                val jsonCase = jsonCases.optJSONObject(index) ?: continue
                val testCase = TestCase.fromId(jsonCase.optInt("id")) ?: continue

                if (!testSetSupportedCases.contains(testCase)) {
                    continue
                }

                // Add the Test Case to the test options map.
                val options = jsonCase.optJSONObject("options") ?: JSONObject()
                testCaseOptions[testCase] = options
                hasCases = true
            }

            // Remove the Test Set if it has no cases.
            if (!hasCases) {
                testSets.remove(testSet)
            }
        }
    }
    /**
     * Every configured check is kept, with no support filter, then sorted by VerifyCheck.getOrder
     * so the display order does not depend on the config.
     */
    private fun initializeVerifyChecks() {
        Logger.info(TAG, "initializeVerifyChecks()", "Initializing Verify checks.")
        val sourceOperationConfig = verifyOperationConfig!!

        // Add the checks and the blocking checks.
        for (checkConfig in sourceOperationConfig.checks) {
            verifyChecks.add(checkConfig.check)
            if (checkConfig.options.optBoolean("is_blocking")) {
                blockingChecks.add(checkConfig.check)
            }
        }

        verifyChecks.sortBy { VerifyCheck.getOrder(it)}
    }

    /**
     * Picks the back action from the current view and the analyze view's state; it is used by both
     * the back key and the home button.
     */
    private fun navigateBack() {
        val currentView = navigationController.current()

        // From the permission view, back shows the welcome view again, which replaces the stack.
        if(currentView == permissionRequestView) {
            return displayWelcomeView()
        }

        if (currentView == analyzeView) {
            // Check if a Test Set is displayed.
            if (analyzeView.displayedTestSet != null) {
                displayOperationResults()
            } else if (verifyInstructionsView.isDisplayed) {
                // Check if the Verify instructions view is active.
                navigationController.remove(verifyInstructionsView)
                displayOperationResults()
            }else {
                displayQuitConfirmDialog()
            }

            return
        }

        // Leaving the reporting view must be confirmed in the quit dialog.
        if (currentView == reportingStatusView) {
            displayQuitConfirmDialog()
            return
        }

        if (currentView == verifyInstructionsView) {
            navigationController.remove(verifyInstructionsView)
            displayOperationResults()
        } else {
            // Any other view is popped, and the activity ends when nothing is left.
            navigationController.pop()

            if (navigationController.isEmpty()) {
                finish()
            }
        }
    }

    /**
     * Closes the network session, then resets both services and detaches this activity so they
     * stop calling it after destroy.
     */
    private fun releaseResources() {
        Logger.info(TAG, "releaseResources()", "Releasing resources.")

        // Close the network session.
        SessionService.closeSession()

        // Reset and detach the Diagnostics service.
        diagnosticsService.reset()
        diagnosticsService.detachListener(null, this)

        // Reset and detach the Verify service.
        verifyService.reset()
        verifyService.detachListener(null, this)
    }

    /**
     * Rationales are deduplicated, so two permissions sharing one text show it once. A missing
     * permission with no rationale does not trigger the view, and if none have one, analysis
     * starts right away. Request code 0 matches the check in onRequestPermissionsResult.
     */
    private fun requestPermissions() {
        Logger.info(TAG, "requestPermissions()", "Requesting permissions.")
        val permissionRationales = ArrayList<CharSequence>()

        // Collect the rationales for the permissions that are still missing.
        for (permission in getRequiredPermissions()) {
            val rationale = getNewPermissionRationale(permission) ?: continue

            if (!permissionRationales.contains(rationale)) {
                permissionRationales.add(rationale)
            }
        }

        if (permissionRationales.isEmpty()) {
            // No rationales to display, start analyzing the device.
            analyzeDevice()
        } else {
            // Some permissions are missing. Request the permissions.
            val permissions = getRequiredPermissions().toTypedArray()
            displayPermissionView(permissionRationales, permissions, 0)
        }

    }

    /**
     * Request code 100 also sets the map permission title; for other codes the view keeps its
     * current title. Proceed asks the system for the permissions, and quit ends the activity.
     */
    override fun displayPermissionView(
        requiredPermissionRationales: ArrayList<CharSequence>,
        permissions: Array<out String>,
        requestCode: Int
    ) {
        // Set permission view title.
        if (requestCode == 100) {
            permissionRequestView.setTitle(resources.getString(R.string.permission_mapview_title))
        }

        // Display the permission view.
        permissionRequestView.show(requiredPermissionRationales, object : PermissionRequestView.PermissionRequestListener {
            override fun onProceedClicked() {
                ActivityCompat.requestPermissions(this@OnlineFlowActivity, permissions, requestCode)
            }

            override fun onQuitClicked() {
                finish()
            }
        })

        navigationController.push(permissionRequestView)
    }



    /**
     * Ignored while an operation runs. For a displayed test set, re-queues every case of that set
     * that did not pass. Example: A passed, B failed and C with no status queue [B, C]. On the
     * verify instructions view it rechecks verify instead.
     */
    @Synchronized
    private fun retry() {
        Logger.info(TAG, "retry()", "Retrying operations.")
        if (operationOngoing) return

        val testSet = analyzeView.displayedTestSet
        if (testSet != null) {
            val sourceDiagnosticsConfig = onlineConfig.diagnosticsConfig
            if (sourceDiagnosticsConfig != null) {
                val jsonCases = JSONArray()

                for (testCase in testCaseOptions.keys) {
                    // Check if the Test Case belongs to the current Test Set.
                    if (TestCase.getTestSet(testCase) != testSet) {
                        continue
                    }

                    // Check if the Test Case has not been executed or should be retried.
                    val testCaseStatus = testCaseStatuses[testCase]
                    if (testCaseStatus != null && testCaseStatus.result == CaseResult.TCR_PASSED) {
                        continue
                    }

                    val jsonCase = JSONObject()
                        .put("id", TestCase.getId(testCase))
                        .put("options", testCaseOptions[testCase])
                    jsonCases.put(jsonCase)
                }

                val testSetCases = HashMap<TestSet, JSONObject>()
                val jsonTestSet = JSONObject().put("cases", jsonCases)
                testSetCases[testSet] = jsonTestSet
                val newDiagnosticsConfig = DiagnosticsOperationConfig(sourceDiagnosticsConfig)
                newDiagnosticsConfig.testSets = ArrayList(testSetCases.keys)
                newDiagnosticsConfig.testSetCases = testSetCases
                addOperationToQueue(newDiagnosticsConfig)
                runNextOperation()
            }
        } else if (verifyInstructionsView.isDisplayed) {
            analyzeViewListener.onRecheckClicked()
        }
    }

    /**
     * FIFO: takes the head of operationsQueue. When the queue is empty, it clears operationOngoing
     * and calls analyzingFinished, which is the only way a run ends.
     */
    @Synchronized
    private fun runNextOperation() {
        Logger.info(TAG, "runNextOperation()", "Running next operation from the queue.")

        if (operationsQueue.size > 0) {
            operationOngoing = true

            when(val operationConfig = operationsQueue.removeAt(0)) {
                is DiagnosticsOperationConfig -> {
                    flowType  = FlowType.DIAGNOSTIC
                    Logger.info(TAG, "runNextOperation()", "Starting Diagnostics operation.")
                    diagnosticsService.execute(operationConfig)
                }

                is VerifyOperationConfig -> {
                    flowType  = FlowType.VERIFY
                    Logger.info(TAG, "runNextOperation()", "Starting Verify operation.")
                    verifyService.execute(operationConfig)
                }

                else -> {
                    Logger.warning(TAG, "runNextOperation()", "Invalid operation config: $operationConfig.")
                }
            }
        } else {
            Logger.info(TAG, "runNextOperation()", "No operations in the queue.")
            operationOngoing = false
            analyzingFinished()
        }
    }

    /**
     * UUID.fromString throws IllegalArgumentException unless sessionId is in standard UUID form.
     * The diagnostics session gets the id inside its JSON config with the mobile wireless
     * connection type.
     */
    private fun startSessions() {
        Logger.info(TAG, "startSessions()", "Starting service sessions.")

        // Start the Diagnostics session.
        val diagnosticsSessionConfig = JSONObject()
        diagnosticsSessionConfig.put("session_id", onlineConfig.sessionId)
        val diagnosticsSession = DiagnosticsSession(diagnosticsSessionConfig)
        diagnosticsSession.connectionType = ConnectionType.MOBILE_WIRELESS

        diagnosticsService.reset()
        diagnosticsService.startSession(diagnosticsSession)

        // Start the Verify session.
        val verifySession = VerifySession(UUID.fromString(onlineConfig.sessionId))
        verifyService.reset()
        verifyService.startSession(verifySession)
    }

    /**
     * The device info header is hidden, and a connecting state shows while the configs load off
     * the UI thread. The welcome view is posted through handler 250 ms after loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        deviceInfoHeaderView.visibility = View.GONE
        displayConnectionView(ConnectionState.ConnectionStatus.CONNECTING)

        Thread {
            initializeOperations()
            handler.postDelayed({ displayWelcomeView() }, 250)
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    /**
     * The back key is always consumed here and routed through navigateBack; other keys go to the
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var onKeyDownResult = true

        when(keyCode) {
            KeyEvent.KEYCODE_BACK -> navigateBack()
            else -> onKeyDownResult = super.onKeyDown(keyCode, event)
        }

        return onKeyDownResult
    }

    /**
     * Keeps the status JSON for finishWorkflow and advances the queue, so the next operation
     * starts without user input.
     */
    override fun onOperationFinished(operationID: UUID, operationStatus: DiagnosticsOperationStatus) {
        Logger.info(TAG, "onOperationFinished()", "Diagnostics operation finished: ${operationStatus.id}")

        diagnosticStatus = operationStatus.asJSON
        runNextOperation()
    }

    override fun onOperationProgress(operationID: UUID, operationStatus: DiagnosticsOperationStatus) {
        Logger.info(TAG, "onOperationProgress()", "Diagnostics operation progress: ${operationStatus.id}")

    }

    override fun onOperationStarted(operationID: UUID, operationStatus: DiagnosticsOperationStatus) {
        Logger.info(TAG, "onOperationStarted()", "Diagnostics operation started: ${operationStatus.id}")
        // Marks the report for this operation, keyed by the id's string form, as in progress.
        operationReportStatuses[operationStatus.id.toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Menu item id 0 triggers retry.
            0 -> retry()
            android.R.id.home -> navigateBack()
            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Service permission requests always go ahead at once; permissions are gathered beforehand by
     * requestPermissions.
     */
    override fun onPermissionsNeeded(permissions: Array<String>, callback: DiagnosticsService.DiagnosticsPermissionCallback) {
        callback.proceed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only request code 0 is handled. Analysis starts once any result comes back, whether or
        // not the permissions were granted.
        if (grantResults.isNotEmpty() && requestCode == 0) {
                analyzeDevice()
                deviceInformation.refresh()

        }
    }

    /**
     * Each callback overwrites the case's entry, so the map always holds the latest status that
     * hasUnexecutedTestCases and retry read.
     */
    override fun onTestCaseFinished(operationID: UUID, testCaseStatus: TestCaseStatus) {
        Logger.info(TAG, "onTestCaseFinished()", "Diagnostics test case finished: ${testCaseStatus.testCase}")
        testCaseStatuses[testCaseStatus.testCase] = testCaseStatus
        analyzeView.finishTestCase(testCaseStatus)
    }

    override fun onTestCaseProgress(operationID: UUID, testCaseStatus: TestCaseStatus) {
        Logger.info(TAG, "onTestCaseProgress()", "Diagnostics test case progress: ${testCaseStatus.testCase}")
        testCaseStatuses[testCaseStatus.testCase] = testCaseStatus
        analyzeView.progressTestCase(testCaseStatus)
    }

    override fun onTestCaseStarted(operationID: UUID, testCaseStatus: TestCaseStatus) {
        Logger.info(TAG, "onTestCaseStarted()", "Diagnostics test case started: ${testCaseStatus.testCase}")
        testCaseStatuses[testCaseStatus.testCase] = testCaseStatus
        analyzeView.startTestCase(testCaseStatus)
    }

    override fun onTestSetFinished(operationID: UUID, testSetStatus: TestSetStatus) {
        Logger.info(TAG, "onTestSetFinished()", "Diagnostics test set finished: ${testSetStatus.testSet}")
        analyzeView.finishTestSet(testSetStatus)

        // Complete the test set after a short delay unless the quit dialog is shown.
        if (!quitConfirmDialogVisible) {
            handler.postDelayed({ diagnosticsService.completeTestSet() }, 500)
        }
    }

    override fun onTestSetProgress(operationID: UUID, testSetStatus: TestSetStatus) {
        Logger.info(TAG, "onTestSetProgress()", "Diagnostics test set progress: ${testSetStatus.testSet}")
        analyzeView.progressTestSet(testSetStatus)
    }

    override fun onTestSetStarted(operationID: UUID, testSetStatus: TestSetStatus) {
        Logger.info(TAG, "onTestSetStarted()", "Diagnostics test set started: ${testSetStatus.testSet}")
        analyzeView.startTestSet(testSetStatus)
        // prepareTestSet is called right after the view shows the started set.
        diagnosticsService.prepareTestSet()
    }

    override fun onCheckFinished(operationID: UUID, checkStatus: VerifyCheckStatus) {
        Logger.info(TAG, "onCheckFinished()", "Verify check finished: ${checkStatus.checkType}")
        val verifyCheck = checkStatus.checkType
        verifyCheckStatuses[verifyCheck] = checkStatus
        analyzeView.updateCheck(checkStatus, blockingChecks.contains(verifyCheck))

        // Only acts when the instructions view shows this check. A non-passed result refreshes the
        // instructions, and a pass closes them through navigateBack back to the results.
        if (verifyInstructionsView.isDisplayed && verifyInstructionsView.checkType == verifyCheck) {
            if (checkStatus.result != VerifyResult.PASSED) {
                verifyInstructionsView.showStatus(checkStatus)
            } else {
                navigateBack()
            }
        }
    }

    override fun onCheckProgress(operationID: UUID, checkStatus: VerifyCheckStatus) {
        Logger.info(TAG, "onCheckProgress()", "Verify check progress: ${checkStatus.checkType}")
        val verifyCheck = checkStatus.checkType
        verifyCheckStatuses[verifyCheck] = checkStatus
        analyzeView.progressCheck(checkStatus, blockingChecks.contains(verifyCheck))
    }

    override fun onCheckStarted(operationID: UUID, checkStatus: VerifyCheckStatus) {
        Logger.info(TAG, "onCheckStarted()", "Verify check started: ${checkStatus.checkType}")
        val verifyCheck = checkStatus.checkType
        verifyCheckStatuses[verifyCheck] = checkStatus
        analyzeView.startCheck(checkStatus, blockingChecks.contains(verifyCheck))

        // Puts the open instructions view for this check into its loading state while the check
        // runs.
        if (verifyInstructionsView.isDisplayed && verifyInstructionsView.checkType == verifyCheck) {
            verifyInstructionsView.setLoading(true)
        }
    }

    override fun onPermissionsNeeded(
        permissions: Array<String>,
        callback: VerifyService.VerifyPermissionCallback
    ) {
        // Like the diagnostics variant, the service's permission request goes ahead at once.
        callback.proceed()
    }

    override fun onOperationProgress(operationID: UUID, operationStatus: VerifyOperationStatus) {
        Logger.info(TAG, "onOperationProgress()", "Verify operation progress: ${operationStatus.id}")
    }

    override fun onOperationFinished(operationID: UUID, operationStatus: VerifyOperationStatus) {
        Logger.info(TAG, "onOperationFinished()", "Verify operation finished: ${operationStatus.id}")
        // Updates the view, keeps the status JSON for finishWorkflow and then advances the queue.
        analyzeView.finishVerify()
        verifyStatus = operationStatus.asJSON

        // Run the next operation.
        runNextOperation()
    }

    override fun onOperationStarted(operationID: UUID, operationStatus: VerifyOperationStatus) {
        Logger.info(TAG, "onOperationStarted()", "Verify operation started: ${operationStatus.id}")
        analyzeView.startVerify()
        // Marks the report for the verify operation, keyed by its id string, as in progress.
        operationReportStatuses[operationStatus.id.toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
    }

    companion object {
        private val TAG = "OnlineFlowActivity"
    }

}
