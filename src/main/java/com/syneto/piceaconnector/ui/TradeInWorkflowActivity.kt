/*
 * Drives a trade-in flow from device identification to a completion screen: identify the device,
 * welcome and optional user identification, phone-state permission, device identifier input, then
 * a highest offer that fills the test case, test set and verify check lists. From that offer it
 * moves on to model selection, custom questions, an analysis step and a completion view that
 * fetches and declines a final offer. Analysis runs queued diagnostics and verify operation
 * configs one at a time. runNextOperation starts the head of the queue, and each service's
 * operation-finished callback calls it again until the queue is empty and analyzingFinished runs.
 * Status maps, flags and offers are shared between the service callbacks, the view listeners and
 * the display methods, and clearSessionState resets the offer-derived parts before each new
 * highest-offer request.
 */
package com.syneto.piceaconnector.ui

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.ui.views.AnalyzeView
import com.syneto.piceaconnector.ui.views.CompletionView
import com.syneto.piceaconnector.ui.views.DeviceIdentifierInputView
import com.syneto.piceaconnector.ui.views.ModelSelectionView
import com.syneto.piceaconnector.ui.views.PermissionRequestView
import com.syneto.piceaconnector.ui.views.ReportStatusView
import com.syneto.piceaconnector.ui.views.StopReasonView
import com.syneto.piceaconnector.ui.views.TradeInView
import com.syneto.piceaconnector.ui.views.UserIdentificationView
import com.syneto.piceaconnector.ui.views.WelcomeView
import deviceinfo.DeviceIdentificationConfig
import deviceinfo.DeviceInformation
import diagnostics.DiagnosticsModel
import diagnostics.DiagnosticsService
import diagnosticsconfig.DiagnosticsOperationConfig
import diagnosticsconfig.DiagnosticsSession
import diagnosticsstatus.DiagnosticsOperationStatus
import diagnosticsstatus.TestCaseStatus
import diagnosticsstatus.TestSetStatus
import helpers.ConsentHelper
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import questions.CustomQuestion
import tradein.TradeInOffer
import tradein.TradeInRequestStatus
import tradein.TradeInSession
import tradein.TradeInSessionConfig
import verify.VerifyCheck
import verify.VerifyResult
import verify.VerifyService
import verifyconfig.VerifyOperationConfig
import verifyconfig.VerifySession
import verifystatus.VerifyCheckStatus
import verifystatus.VerifyOperationStatus
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Overrides diagnosticsService, verifyService and displayPermissionView from BaseWorkflowActivity
 * and uses its navigation controller, configuration, operation queue and views throughout.
 */
class TradeInWorkflowActivity : BaseWorkflowActivity() {

    companion object {
        private const val TAG = "TradeInWorkflowActivity"
    }

    private val permissionView: PermissionRequestView by lazy {
        PermissionRequestView(this)
    }
    private val modelSelectionView: ModelSelectionView by lazy {
        ModelSelectionView(this)
    }
    private val tradeInView: TradeInView by lazy {
        TradeInView(this)
    }
    /**
     * A second PermissionRequestView, used for every request code other than 0, so navigateBack
     * can tell it apart from the phone-state request view and respond with the quit dialog.
     */
    private val mapPermissionView: PermissionRequestView by lazy {
        PermissionRequestView(this)
    }
    /**
     * Registers analyzeViewListener on first access. Because it is lazy, the listener field,
     * declared further down, is already set by the time it is read.
     */
    private val analyzeView: AnalyzeView by lazy {
        val view = AnalyzeView(this)
        view.setAnalyzeViewListener(analyzeViewListener)
        view
    }
    private val stopReasonView: StopReasonView by lazy {
        StopReasonView(this)
    }

    /**
     * The trade-in session that serves highest and final offers and model selection. It is started
     * in startTradeInSession and ended in releaseResources.
     */
    private val tradeInSession: TradeInSession by lazy {
        TradeInSession.getInstance(this)
    }
    /**
     * Registers diagnosticsListener when the service is first read, so every later operation
     * reports back to this activity. releaseResources removes the listener again.
     */
    override val diagnosticsService: DiagnosticsService by lazy {
        val service = DiagnosticsService.getInstance(this)
        service.addListener(null, diagnosticsListener)
        service
    }
    /**
     * Same pattern as diagnosticsService: verifyListener is attached on first access and removed
     * in releaseResources.
     */
    override val verifyService: VerifyService by lazy {
        val service = VerifyService.getInstance(this)
        service.addListener(null, verifyListener)
        service
    }

    /**
     * Latest status per test case, written by every diagnostics test case callback. A missing key
     * means the case has not started, which getUnrunDiagnosticsConfig, hasUnexecutedTestCases,
     * buildTestSetDiagnosticsConfig and analyzingFinished all rely on.
     */
    private val testCaseStatuses = ConcurrentHashMap<DiagnosticsModel.TestCase, TestCaseStatus>()
    /**
     * Latest status per verify check. onRecheckClicked clears it before a new verify run, and
     * displayVerifyInstructions reads it, getting null for a check that has not reported yet.
     */
    private val verifyCheckStatuses = ConcurrentHashMap<VerifyCheck, VerifyCheckStatus>()
    /**
     * Options per test case taken from the highest offer. Insertion order is kept, so testCases
     * and every built config list cases in the order the offer gave them.
     */
    private val testCaseOptions = LinkedHashMap<DiagnosticsModel.TestCase, JSONObject>()
    /**
     * Test cases to run, copied from testCaseOptions' keys when a highest offer arrives. Its order
     * decides the order of cases inside each built operation config.
     */
    private val testCases = ArrayList<DiagnosticsModel.TestCase>()
    /**
     * Distinct test sets of testCases, in first-seen order. Config builders walk it to group cases
     * per set.
     */
    private val testSets = ArrayList<DiagnosticsModel.TestSet>()
    private val verifyChecks = ArrayList<VerifyCheck>()
    /**
     * Membership here decides the flag passed with each verify check to analyzeView's started and
     * finished callbacks.
     */
    private val requiredVerifyChecks = ArrayList<VerifyCheck>()

    /**
     * Set when the user quits from the stop reason dialog while a test set was on screen.
     * displayAnalyzeView then reopens that set, and a diagnostics operation that finishes without
     * being stopped resets the flag to false.
     */
    private var stopRequested = false
    /**
     * Set by the stop reason dialog's retry. When the next diagnostics operation finishes, it
     * makes the listener queue the still-unrun cases at the front before the flag is reset.
     */
    private var retryRequested = false
    /**
     * Becomes true once any test case in the highest offer is supported by the device. Together
     * with a non-empty verifyChecks it makes hasConditionalResults true.
     */
    private var hasSupportedTestCase = false
    /**
     * Built in onCreate before anything reads it. startTradeInSession and buildSessionJson depend
     * on it being set.
     */
    private lateinit var tradeInSessionConfig: TradeInSessionConfig
    /**
     * The permission view last pushed by displayPermissionView. A granted location request removes
     * exactly this view from the stack.
     */
    private lateinit var currentPermissionView: View
    /**
     * Null until a HIGHEST offer arrives and again after clearSessionState.
     * displayModelSelectionView and displayCustomQuestions dereference it with !!, so they must
     * only run after an offer has been stored.
     */
    private var highestOffer: TradeInOffer? = null
    private var finalOffer: TradeInOffer? = null
    /**
     * Report id kept after a failed decline, so the completion view's retry can call
     * declineFinalOffer with the same id. It is cleared once a decline succeeds.
     */
    private var reportId: UUID? = null
    /**
     * The first failing stop-on-failure test case. Later failures do not replace it because the
     * listener checks for null, and retryStoppedTestCase resets it to null.
     */
    private var stoppingTestCase: DiagnosticsModel.TestCase? = null

    private val deviceInformationListener = object : DeviceInformation.Listener {
        override fun onPermissionsNeeded(permissions: Array<String>, callback: DeviceInformation.PermissionCallback) {
            Logger.debug(TAG, "onPermissionsNeeded()", "Device information permissions needed.")
            // Lets device information go ahead straight away instead of showing a permission view
            // for its needs.
            callback.proceed()
        }

        override fun onDeviceInformationUpdated(deviceInformation: DeviceInformation) {
            Logger.debug(TAG, "onDeviceInformationUpdated()", "Device information updated.")
            this@TradeInWorkflowActivity.deviceInfoHeaderView.update(deviceInformation)
            // Re-applies the configured device information options after every update.
            deviceInformation.setOptions(onlineConfig.getDeviceInformationOptions())
        }
    }

    private val diagnosticsListener = object : DiagnosticsService.DiagnosticsListener {
        override fun onOperationFinished(operationID: UUID, diagnosticsOperationStatus: DiagnosticsOperationStatus) {
            Logger.debug(TAG, "onOperationFinished()", "Diagnostics operation finished: " + diagnosticsOperationStatus.getId())

            // A stopped diagnostics operation does not advance the queue. Only an operation that
            // ran to its end clears the flags and starts the next one.
            if (!diagnosticsOperationStatus.isStopped()) {
                if (this@TradeInWorkflowActivity.retryRequested) {
                    val diagnosticsOperationConfig = this@TradeInWorkflowActivity.getUnrunDiagnosticsConfig()
                    if (diagnosticsOperationConfig != null) {
                        // Index 0 puts the remaining unrun cases ahead of anything already queued,
                        // such as the verify operation analyzeDevice queued after diagnostics.
                        this@TradeInWorkflowActivity.addOperationAt(0, diagnosticsOperationConfig)
                    }
                }
                this@TradeInWorkflowActivity.retryRequested = false
                this@TradeInWorkflowActivity.stopRequested = false
                this@TradeInWorkflowActivity.runNextOperation()
            }
        }

        override fun onOperationStarted(operationID: UUID, diagnosticsOperationStatus: DiagnosticsOperationStatus) {
            Logger.debug(TAG, "onOperationStarted()", "Diagnostics operation started: " + diagnosticsOperationStatus.getId())
            // The report status is keyed by the operation id as a string. The verify listener
            // writes to the same map.
            this@TradeInWorkflowActivity.operationReportStatuses[diagnosticsOperationStatus.getId().toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
        }

        override fun onPermissionsNeeded(permissions: Array<String>, callback: DiagnosticsService.PermissionCallback) {
            callback.proceed()
        }

        override fun onTestCaseFinished(operationID: UUID, testCaseStatus: TestCaseStatus) {
            Logger.debug(TAG, "onTestCaseFinished()", "Diagnostics test case finished: " + testCaseStatus.getTestCase())

            // Only the first stop-on-failure failure opens the stop reason dialog. The status is
            // still recorded below for that case and for every later one.
            if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_FAILURE && testCaseStatus.isStopOnFailure() && this@TradeInWorkflowActivity.stoppingTestCase == null) {
                this@TradeInWorkflowActivity.stoppingTestCase = testCaseStatus.getTestCase()
                this@TradeInWorkflowActivity.displayStopReasonView()
            }
            this@TradeInWorkflowActivity.testCaseStatuses[testCaseStatus.getTestCase()] = testCaseStatus
            this@TradeInWorkflowActivity.analyzeView.onTestCaseFinished(testCaseStatus)
        }

        override fun onTestCaseProgress(operationID: UUID, testCaseStatus: TestCaseStatus) {
            Logger.debug(TAG, "onTestCaseProgress()", "Diagnostics test case progress: " + testCaseStatus.getTestCase())
            this@TradeInWorkflowActivity.testCaseStatuses[testCaseStatus.getTestCase()] = testCaseStatus
            this@TradeInWorkflowActivity.analyzeView.onTestCaseProgress(testCaseStatus)
        }

        override fun onTestCaseStarted(operationID: UUID, testCaseStatus: TestCaseStatus) {
            Logger.debug(TAG, "onTestCaseStarted()", "Diagnostics test case started: " + testCaseStatus.getTestCase())
            this@TradeInWorkflowActivity.testCaseStatuses[testCaseStatus.getTestCase()] = testCaseStatus
            this@TradeInWorkflowActivity.analyzeView.onTestCaseStarted(testCaseStatus)
        }

        override fun onTestSetFinished(operationID: UUID, testSetStatus: TestSetStatus) {
            Logger.debug(TAG, "onTestSetFinished()", "Diagnostics test set finished: " + testSetStatus.getTestSet())
            this@TradeInWorkflowActivity.analyzeView.onTestSetFinished(testSetStatus)

            // Pairs with onTestSetStarted's pauseAfterCurrentTestSet so sets run one at a time.
            // The service resumes 500 ms after each set finishes, but stays paused here while the
            // quit confirmation dialog is visible.
            if (!this@TradeInWorkflowActivity.quitConfirmDialogVisible) {
                this@TradeInWorkflowActivity.handler.postDelayed({ this@TradeInWorkflowActivity.diagnosticsService.resumeOperation() }, 500L)
            }
        }

        override fun onTestSetProgress(operationID: UUID, testSetStatus: TestSetStatus) {
            Logger.debug(TAG, "onTestSetProgress()", "Diagnostics test set progress: " + testSetStatus.getTestSet())
            this@TradeInWorkflowActivity.analyzeView.onTestSetProgress(testSetStatus)
        }

        override fun onTestSetStarted(operationID: UUID, testSetStatus: TestSetStatus) {
            Logger.debug(TAG, "onTestSetStarted()", "Diagnostics test set started: " + testSetStatus.getTestSet())
            this@TradeInWorkflowActivity.analyzeView.onTestSetStarted(testSetStatus)
            // Asks the service to pause at the end of every set that starts. onTestSetFinished
            // above then decides when to resume.
            this@TradeInWorkflowActivity.diagnosticsService.pauseAfterCurrentTestSet()
        }
    }

    private val verifyListener = object : VerifyService.VerifyListener {
        override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            Logger.debug(TAG, "onCheckFinished()", "Verify check finished: " + verifyCheckStatus.getCheckType())

            this@TradeInWorkflowActivity.verifyCheckStatuses[verifyCheckStatus.getCheckType()] = verifyCheckStatus
            this@TradeInWorkflowActivity.analyzeView.onVerifyCheckFinished(verifyCheckStatus, requiredVerifyChecks.contains(verifyCheckStatus.getCheckType()))

            // Compares by reference with the check shown in the instructions view. A PASSED result
            // pops that view, and any other result updates it in place.
            if (this@TradeInWorkflowActivity.verifyInstructionsView.isDisplayed() && this@TradeInWorkflowActivity.verifyInstructionsView.getCheckType() === verifyCheckStatus.getCheckType()) {
                if (verifyCheckStatus.getResult() !== VerifyResult.PASSED) {
                    this@TradeInWorkflowActivity.verifyInstructionsView.setCheckStatus(verifyCheckStatus)
                } else {
                    this@TradeInWorkflowActivity.navigationController.pop()
                }
            }
        }

        override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            Logger.debug(TAG, "onCheckStarted()", "Verify check started: " + verifyCheckStatus.getCheckType())

            this@TradeInWorkflowActivity.verifyCheckStatuses[verifyCheckStatus.getCheckType()] = verifyCheckStatus
            this@TradeInWorkflowActivity.analyzeView.onVerifyCheckStarted(verifyCheckStatus, requiredVerifyChecks.contains(verifyCheckStatus.getCheckType()))

            if (this@TradeInWorkflowActivity.verifyInstructionsView.isDisplayed() && this@TradeInWorkflowActivity.verifyInstructionsView.getCheckType() === verifyCheckStatus.getCheckType()) {
                // Tells the instructions view a run is in progress only when it is showing the
                // check that just started.
                this@TradeInWorkflowActivity.verifyInstructionsView.setCheckOngoing(true)
            }
        }

        override fun onOperationFinished(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            Logger.debug(TAG, "onOperationFinished()", "Verify operation finished: " + verifyOperationStatus.getId())

            this@TradeInWorkflowActivity.analyzeView.onVerifyOperationFinished()
            // Unlike diagnostics, a finished verify operation always advances the queue, whatever
            // its outcome.
            this@TradeInWorkflowActivity.runNextOperation()
        }

        override fun onOperationStarted(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            Logger.debug(TAG, "onOperationStarted()", "Verify operation started: " + verifyOperationStatus.getId())

            this@TradeInWorkflowActivity.analyzeView.onVerifyOperationStarted()
            this@TradeInWorkflowActivity.operationReportStatuses[verifyOperationStatus.getId().toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
        }

        override fun onPermissionsNeeded(permissions: Array<String>, callback: VerifyService.PermissionCallback) {
            callback.proceed()
        }
    }

    private val analyzeViewListener = object : AnalyzeView.AnalyzeViewListener {
        override fun onProceedClicked() {
            Logger.debug(TAG, "onProceedClicked()", "Analyze view proceed button clicked.")
            displayCompletionView()
        }

        override fun onQuitClicked() {
            Logger.debug(TAG, "onQuitClicked()", "Analyze view quit button clicked.")
            displayQuitConfirmDialog()
        }

        // @Synchronized on these methods locks this listener object, while retry and the queue
        // methods lock the activity. The operationOngoing check is what keeps a recheck from
        // starting during a run.
        @Synchronized
        override fun onRecheckClicked() {
            Logger.debug(TAG, "onRecheckClicked()", "Analyze view recheck button clicked.")
            if (!operationOngoing) {
                // Clears the old results first so the analyze view only shows statuses from the
                // new run. The full verify config then goes to the end of the queue and is started
                // at once.
                verifyCheckStatuses.clear()
                addOperationToQueue(buildVerifyConfig())
                runNextOperation()
            }
        }

        @Synchronized
        override fun onTestCaseSelected(testCase: DiagnosticsModel.TestCase) {
            Logger.debug(TAG, "onTestCaseSelected()", "Analyze view test case " + testCase + " selected.")
            // Runs only the selected case, and only when nothing is running and a test set detail
            // is showing. The config's sets entry holds one set whose options hold that single
            // case with its offer options, next to the session fields from buildSessionJson.
            if (!operationOngoing && isAnalyzeTestSetShown()) {
                val caseConfig = JSONObject()
                caseConfig.put("id", DiagnosticsModel.TestCase.getId(testCase))
                caseConfig.put("options", testCaseOptions[testCase])
                val sets = JSONArray()
                sets.put(JSONObject().put("id", DiagnosticsModel.TestSet.getId(DiagnosticsModel.TestCase.getTestSet(testCase)))
                        .put("options", JSONObject().put("cases", JSONArray().put(caseConfig))))
                val sessionConfig = buildSessionJson()
                sessionConfig.put("sets", sets)
                addOperationToQueue(DiagnosticsOperationConfig(sessionConfig))
                runNextOperation()
            }
        }

        @Synchronized
        override fun onTestSetSelected(testSet: DiagnosticsModel.TestSet, selected: Boolean) {
            Logger.debug(TAG, "onTestSetSelected()", "Analyze view test set " + testSet + " selected.")
            // A set's case results open only from the overview, not from inside another set's
            // detail.
            if (!operationOngoing && isAnalyzeOverviewShown()) {
                displayTestCaseResults(testSet)
            }
        }

        @Synchronized
        override fun onVerifyCheckSelected(verifyCheck: VerifyCheck) {
            Logger.debug(TAG, "onVerifyCheckSelected()", "Analyze view verify check " + verifyCheck + " selected.")
            // Verify check instructions open only from the overview when no operation is running.
            if (!operationOngoing && isAnalyzeOverviewShown()) {
                displayVerifyInstructions(verifyCheck)
            }
        }
    }

    /**
     * Request code 0 (phone state, from requestPermissions) uses permissionView, and every other
     * code, including 1 from checkAnalyzePermissions, uses mapPermissionView. Only code 100 also
     * changes that view's title to the map permission title.
     */
    override fun displayPermissionView(permissionRationales: ArrayList<CharSequence>, permissions: Array<String>, requestCode: Int) {
        Logger.debug(TAG, "displayPermissionRequestView()", "Displaying permission request view.")

        deviceInfoHeaderView.visibility = View.GONE

        val permissionRequestView = if (requestCode == 0) this.permissionView else this.mapPermissionView
        if (requestCode == 100) {
            permissionRequestView.setTitleText(this.resources.getString(R.string.permission_mapview_title))
        }
        permissionRequestView.setPermissionRationales(permissionRationales, object : PermissionRequestView.Listener {
            override fun onProceedClicked() {
                // The outcome arrives in onRequestPermissionsResult with the same request code,
                // which picks the next step.
                ActivityCompat.requestPermissions(this@TradeInWorkflowActivity, permissions, requestCode)
            }

            override fun onQuitClicked() {
                displayQuitConfirmDialog()
            }
        })

        // Kept so a granted location request can remove this exact view.
        currentPermissionView = permissionRequestView

        navigationController.push(permissionRequestView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The order matters: the trade-in config must exist before identifyDevice can lead on to
        // the welcome view and later to startTradeInSession.
        displayConnectionView(ConnectionView.ConnectionStatus.CONNECTING)
        initializeReporter()
        initializeTradeInSessionConfig()
        identifyDevice()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the trade-in, diagnostics and verify sessions and detaches every listener this
        // activity registered.
        releaseResources()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so navigateBack alone decides whether to step back, show the
            // quit dialog or finish.
            this.navigateBack()
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result: Boolean
        when (item.itemId) {
            // The menu item with id 0 reruns the displayed test set or rechecks verify checks
            // through retry.
            0 -> {
                this.retry()
                result = true
            }

            android.R.id.home -> {
                this.navigateBack()
                result = true
            }

            else -> result = super.onOptionsItemSelected(item)
        }

        return result
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array is ignored, so no step follows it.
        if (grantResults.isNotEmpty()) {
            // Only the first grant result is looked at for the location request. A grant replaces
            // the permission view with the map, and a denial shows the location dialog.
            if (requestCode == this.locationRequestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    navigationController.remove(currentPermissionView)
                    displayMapView()
                } else {
                    displayLocationDialog()
                }
            } else if (requestCode != 0) {
                // Request code 1 starts analysis whether or not the permissions were granted.
                if (requestCode == 1) {
                    analyzeDevice()
                }
            } else {
                // Code 0 continues to device identifier input whatever the user chose, then
                // refreshes device information.
                requestDeviceIdentifierInput()
                deviceInformation.refresh()
            }
        }
    }

    private fun displayConnectionView(connectionStatus: ConnectionView.ConnectionStatus) {
        Logger.debug(TAG, "displayConnectionView()", "Displaying connection view with status: " + connectionStatus)
        // Posted to the UI thread, so it can be called from a background callback. setRoot
        // replaces the whole stack with this single view.
        runOnUiThread {
            deviceInfoHeaderView.visibility = View.GONE
            navigationController.setRoot(connectionView)
            connectionView.setConnectionStatus(connectionStatus)
        }
    }

    private fun displayErrorView(error: String) {
        Logger.debug(TAG, "displayErrorView()", "Displaying error view with error message: " + error)
        // Like displayConnectionView, it hides the header and makes the error view the only view
        // on the stack.
        runOnUiThread {
            deviceInfoHeaderView.visibility = View.GONE
            navigationController.setRoot(errorView)
            errorView.setErrorText(error)
        }
    }

    /**
     * Maps the view on top of the stack to the step before it instead of always popping. Views not
     * listed fall through to a plain pop, which finishes the activity once the stack is empty.
     */
    private fun navigateBack() {
        val currentView = navigationController.getCurrentView()

        // From permission, identifier input or trade-in, back goes to user identification when it
        // is enabled, or else to the welcome view as the new root.
        if (currentView === permissionView || currentView === deviceIdentifierInputView || currentView === tradeInView) {
            if (onlineConfig.isUserIdentificationEnabled()) {
                navigationController.remove(currentView)
                displayUserIdentification()
            } else {
                displayWelcomeView()
            }
        } else if (currentView === modelSelectionView || currentView === analyzeView) {
            // Inside the analyze view, back first leaves a test set detail, then the instructions
            // view, and only asks to quit from the overview.
            if (isAnalyzeTestSetShown()) {
                displayOperationResults()
            } else if (verifyInstructionsView.isDisplayed()) {
                navigationController.remove(verifyInstructionsView)
                displayOperationResults()
            } else {
                displayQuitConfirmDialog()
            }
        } else if (currentView === customQuestionView) {
            // Steps back one question, and returns to the trade-in view only once there is no
            // earlier question.
            if (!customQuestionView.navigateToPreviousQuestion()) {
                displayTradeInView()
            }
        } else if (currentView === mapPermissionView) {
            this.displayQuitConfirmDialog()
        } else if (currentView === completionView) {
            // Returns to whichever step led to completion, in the same priority that step used:
            // analysis, then custom questions, then the trade-in view.
            navigationController.remove(currentView)

            if (hasConditionalResults()) {
                displayAnalyzeView()
            } else if (hasTestSets()) {
                displayCustomQuestions()
            } else {
                displayTradeInView()
            }
        } else if (currentView === completionMapView) {
            deviceInfoHeaderView.visibility = View.VISIBLE
            navigationController.remove(currentView)
        } else if (currentView === conditionalCompletionView) {
            navigationController.remove(currentView)

            // With no stopping test case the conditional result came from the custom questions, so
            // back returns there. Otherwise it returns to analysis.
            if (stoppingTestCase == null) {
                this.displayCustomQuestions()
            } else {
                displayAnalyzeView()
            }
        } else if (currentView === reportingStatusView) {
            this.displayQuitConfirmDialog()
        } else if (currentView === verifyInstructionsView) {
            navigationController.remove(verifyInstructionsView)
            displayOperationResults()
        } else if (currentView === emailErrorView) {
            deviceInfoHeaderView.visibility = View.VISIBLE
            navigationController.remove(emailErrorView)
            title = getString(R.string.app_name)
        } else {
            navigationController.pop()

            if (navigationController.isEmpty()) {
                finish()
            }
        }
    }

    /**
     * Skipped while the instructions view is on top, so a check's instructions are not replaced by
     * the overview.
     */
    private fun displayOperationResults() {
        if (navigationController.getCurrentView() != verifyInstructionsView) {
            Logger.debug(TAG, "displayOperationResults()", "Displaying Analyze view operation results.")

            setTitle(getString(R.string.device_analyzed))
            retryMenuItem.isVisible = false
            analyzeView.displayOverview()

            // Proceed needs an idle queue, no blocking verify issues and a status for every test
            // case that is not TCR_CANCELED. For example, one case with no status keeps the button
            // disabled.
            analyzeView.setProceedEnabled(!operationOngoing && !hasBlockingVerifyIssues() && !hasUnexecutedTestCases())
        }
    }

    private fun displayVerifyInstructions(verifyCheck: VerifyCheck) {
        Logger.debug(TAG, "displayVerifyInstructions()", "Displaying instruction for check: " + verifyCheck)

        // The retry menu item shown here lets retry recheck the verify checks.
        title = ConsentHelper.getVerifyCheckTitle(this, verifyCheck)
        retryMenuItem.isVisible = true

        // The status may be null when the check has not reported yet.
        verifyInstructionsView.setCheckStatus(verifyCheckStatuses[verifyCheck])
        navigationController.push(verifyInstructionsView)
    }

    /**
     * setRoot at the end makes welcome the only view. Its content comes entirely from onlineConfig
     * and the fetched images map.
     */
    private fun displayWelcomeView() {
        Logger.debug(TAG, "displayWelcomeView()", "Displaying welcome view.")

        deviceInfoHeaderView.visibility = View.VISIBLE
        welcomeView.setWelcomeTitle(onlineConfig.getWelcomeTitle())
        welcomeView.setWelcomeMessage(onlineConfig.getWelcomeMessage())
        welcomeView.setWelcomeImage(images[onlineConfig.getWelcomeImageName()] as Bitmap?)
        welcomeView.setTermsOfServiceLinkTitle(onlineConfig.getTermsOfServiceLinkTitle())
        welcomeView.setProceedButtonText(onlineConfig.getWelcomeProceedButtonText())

        welcomeView.setWelcomeViewListener(object : WelcomeView.WelcomeViewListener {
            override fun onTermsOfServiceClicked() {
                Logger.debug(TAG, "onTermsOfServiceClicked()", "Welcome view terms of service link clicked.")
                // An empty terms of service URL makes the link click only log.
                if (onlineConfig.getTermsOfServiceUrl().isNotEmpty()) {
                    Logger.debug(TAG, "onTermsOfServiceClicked()", "Opening terms of service link.")
                    openUri(Uri.parse(onlineConfig.getTermsOfServiceUrl()))
                }
            }

            override fun onProceedClicked() {
                Logger.debug(TAG, "onProceedClicked()", "Welcome view proceed button clicked.")
                if (onlineConfig.isUserIdentificationEnabled()) {
                    displayUserIdentification()
                } else {
                    // From API 29 onward the phone-state permission is not checked. Below it, the
                    // permission view appears unless READ_PHONE_STATE is already granted.
                    if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(this@TradeInWorkflowActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        requestDeviceIdentifierInput()
                    } else {
                        requestPermissions()
                    }
                }
            }
        })
        navigationController.setRoot(welcomeView)
    }

    private fun displayUserIdentification() {
        Logger.debug(TAG, "displayUserIdentification()", "Displaying user identification view.")

        deviceInfoHeaderView.visibility = View.VISIBLE
        val userIdentificationView = this.userIdentificationView

        userIdentificationView.setUserIdTitle(onlineConfig.getUserIdTitle())
        userIdentificationView.setUserIdMessage(onlineConfig.getUserIdMessage())
        userIdentificationView.setUserIdInputTitle(onlineConfig.getUserIdInputTitle())
        userIdentificationView.setProceedButtonText(onlineConfig.getUserIdProceedButtonText())
        userIdentificationView.setQuitButtonText(onlineConfig.getUserIdQuitButtonText())
        userIdentificationView.setDefaultCountryCode(onlineConfig.getDefaultCountryCode())
        userIdentificationView.setOptional(onlineConfig.isUserIdOptional())

        val idType = onlineConfig.getUserIdType()
        // Any id type other than "email" or "phone_number" leaves the input type as it already is.
        if (idType == "email") {
            userIdentificationView.setEmailInput()
        } else if (idType == "phone_number") {
            userIdentificationView.setPhoneNumberInput()
        }

        userIdentificationView.setMarketingContainerVisible(onlineConfig.isMarketingConsentEnabled())
        userIdentificationView.setUserIdMarketingConsentTitle(onlineConfig.getMarketingConsentTitle())
        userIdentificationView.setUserIdMarketingConsentMessage(onlineConfig.getMarketingConsentMessage())
        userIdentificationView.setUserIdMarketingConsentCheckboxTitle(onlineConfig.getMarketingConsentCheckboxTitle())

        userIdentificationView.setUserIdViewListener(object : UserIdentificationView.UserIdentificationListener {
            override fun onCancelClicked() {
                Logger.debug(TAG, "onCancelClicked()", "User identification quit button clicked.")
                displayQuitConfirmDialog()
            }

            override fun onProceedClicked() {
                Logger.debug(TAG, "onProceedClicked()", "User identification proceed button clicked.")

                // The entered data goes to the reporter before moving on. With no reporter the
                // data is not passed on.
                reporter?.setUserIdentificationData(userIdentificationView.getUserIdentificationData())

                // Same permission rule as the welcome view's proceed.
                if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(this@TradeInWorkflowActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    requestDeviceIdentifierInput()
                } else {
                    requestPermissions()
                }
            }
        })

        navigationController.push(this.userIdentificationView)
    }

    /**
     * Clears the stack so the trade-in view becomes its only entry. highestOffer may be null here,
     * for example while fetchHighestOffer is still waiting.
     */
    private fun displayTradeInView() {
        Logger.debug(TAG, "displayTradeInView()", "Displaying Trade-In view.")

        deviceInfoHeaderView.visibility = View.VISIBLE
        val tradeInView = this.tradeInView

        tradeInView.setTradeInTitle(onlineConfig.getTradeInTitle())
        tradeInView.setTradeInMessage(onlineConfig.getTradeInMessage())
        tradeInView.setTradeInImage(images[onlineConfig.getTradeInImageName()] as Bitmap?)
        tradeInView.setProceedButtonText(onlineConfig.getTradeInProceedButtonText())

        tradeInView.setTradeInViewListener(object : TradeInView.TradeInViewListener {
            override fun onRetryClicked() {
                // Retry requests a fresh highest offer, which also clears all offer-derived state.
                fetchHighestOffer()
            }

            override fun onQuitClicked() {
                displayQuitConfirmDialog()
            }

            override fun onProceedClicked() {
                Logger.debug(TAG, "onProceedClicked()", "Trade-In view proceed button clicked.")

                // A configured trade-in URL replaces the rest of the in-app flow: the report
                // status view runs, then the URL opens. Without one the order is custom questions,
                // then analysis permissions, then completion.
                if (onlineConfig.getTradeInUrl().isNotEmpty()) {
                    displayReportingStatusView {
                        openUri(Uri.parse(onlineConfig.getTradeInUrl()))
                    }
                } else {
                    if (hasTestSets()) {
                        displayCustomQuestions()
                    } else if (hasConditionalResults()) {
                        checkAnalyzePermissions()
                    } else {
                        displayCompletionView()
                    }
                }
            }
        })

        tradeInView.setOffer(highestOffer)

        navigationController.clear()
        navigationController.push(tradeInView)
    }

    /**
     * Only reached from handleTradeInOffer after a HIGHEST offer with matching models was stored,
     * which the !! below depends on.
     */
    private fun displayModelSelectionView() {
        Logger.debug(TAG, "displayMatchingModelSelectionView()", "Displaying Trade-In matching model selection.")

        deviceInfoHeaderView.visibility = View.GONE
        val modelSelectionView = this.modelSelectionView

        // The chosen model is sent to the trade-in session, then the trade-in view shows the
        // offer.
        modelSelectionView.setOffer(highestOffer!!) { selectedModel ->
            tradeInSession.selectModel(selectedModel)
            displayTradeInView()
        }

        navigationController.setRoot(modelSelectionView)
    }

    private fun displayCustomQuestions() {
        Logger.debug(TAG, "displayCustomQuestions()", "Displaying Trade-In custom questions.")

        deviceInfoHeaderView.visibility = View.GONE
        // The start time in whole seconds is reset on every visit, even when the questions are
        // already resolved.
        questioningStartTime = (System.currentTimeMillis() / 1000L).toInt()
        val customQuestionView = this.customQuestionView

        // Questions are set up only once. Later visits just push the view again with its existing
        // state.
        if (!questionsResolved) {
            val questions = ArrayList<CustomQuestion>()
            // Flattens the offer's grouped questions into one list. For groups {a:[q1,q2], b:[q3]}
            // the list is [q1,q2,q3].
            for ((_, value) in highestOffer!!.getCustomQuestions()) {
                questions.addAll(value)
            }

            customQuestionView.setImageBitmap(highestOffer!!.getImage())
            // After the answers are reported, unresolved answers end in conditional completion.
            // Resolved answers go to analysis when there are conditional results, or straight to
            // completion when there are not.
            customQuestionView.setQuestions(questions) { resolved: Boolean ->
                questionsResolved = true
                reportCustomQuestions(questions, questioningDuration) {
                    runOnUiThread {
                        if (!resolved) {
                            displayConditionalCompletionView()
                        } else if (hasConditionalResults()) {
                            checkAnalyzePermissions()
                        } else {
                            displayCompletionView()
                        }
                    }
                }
            }
        }
        navigationController.push(this.customQuestionView)
    }

    private fun displayAnalyzeView() {
        Logger.debug(TAG, "displayAnalyzeView()", "Displaying Analyze view.")

        deviceInfoHeaderView.visibility = View.GONE
        // Called before the push so the overview, title and proceed state are set up before the
        // view appears.
        displayOperationResults()

        // The analyze view becomes the only view on the stack.
        navigationController.clear()
        navigationController.push(analyzeView)

        val testCase = stoppingTestCase
        // A pending stopping test case brings the stop reason dialog back. If the user had quit
        // from a set's detail, that set reopens first.
        if (testCase != null) {
            if (stopRequested) {
                val testSet = DiagnosticsModel.TestCase.getTestSet(testCase)
                displayTestCaseResults(testSet)
            }
            displayStopReasonView()
        }
    }

    private fun displayTestCaseResults(testSet: DiagnosticsModel.TestSet) {
        Logger.debug(TAG, "displayTestCaseResults()", "Displaying test case results for test set: " + testSet + ".")

        title = diagnosticsService.getTestSetTitle(testSet)
        retryMenuItem.isVisible = true

        analyzeView.displayTestSet(testSet)
    }

    /**
     * Does nothing without a stopping test case. The title names the test set that contains the
     * failing case.
     */
    private fun displayStopReasonView() {
        if (stoppingTestCase != null) {
            Logger.debug(TAG, "displayStopReasonView()", "Displaying stop reason view.")

            val stopReasonView = this.stopReasonView
            val title = diagnosticsService.getTestSetTitle(DiagnosticsModel.TestCase.getTestSet(stoppingTestCase!!))
            stopReasonView.setTitle(title)
            stopReasonView.setDescription(getString(R.string.tradein_stop_on_failure_description))
            stopReasonView.setListener(object : StopReasonView.StopReasonListener {
                @Synchronized
                override fun onRetryClicked() {
                    Logger.debug(TAG, "onRetryClicked()", "Stop reason view retry button clicked.")

                    // retryRequested makes the next finished diagnostics operation queue the
                    // still-unrun cases as well. retryStoppedTestCase puts the stopped set first
                    // and starts the queue.
                    retryRequested = true
                    retryStoppedTestCase()
                    stopReasonView.dismiss()
                }

                @Synchronized
                override fun onQuitClicked() {
                    Logger.debug(TAG, "onQuitClicked()", "Stop reason view quit button clicked.")

                    // Records whether a set detail was open, so returning to analysis from
                    // conditional completion can reopen it.
                    stopRequested = analyzeView.getDisplayedTestSet() != null
                    displayConditionalCompletionView()
                    stopReasonView.dismiss()
                }
            })
            stopReasonView.show()
        }
    }

    private fun displayCompletionView() {
        Logger.debug(TAG, "displayCompletionView()", "Displaying completion view.")

        this.title = getString(R.string.app_name)
        // False marks this as the normal completion path, while displayConditionalCompletionView
        // passes true.
        setConditionalMapView(false)

        // Everything below runs inside displayReportingStatusView's block, after which the
        // completion view is pushed.
        displayReportingStatusView {
            deviceInfoHeaderView.visibility = View.VISIBLE

            val completionView = this.completionView
            completionView.setErrorActionRunnable { displayConditionalCompletionView() }

            completionView.setCompletionTitle(onlineConfig.getCompletionTitle())
            completionView.setCompletionMessage(onlineConfig.getCompletionMessage())
            completionView.setProceedButtonText(onlineConfig.getCompletionProceedButtonText())
            completionView.setCompletionImage(images[onlineConfig.getCompletionImageName()] as Bitmap?)

            // With the map enabled the view completes to the map and shows the two map buttons
            // with configured texts.
            if (onlineConfig.isCompletionMapEnabled()) {
                completionView.setCompleteToMapView(true)
                completionView.showMapButtons()

                completionView.setPrimaryButtonText(onlineConfig.getCompletionMapPrimaryButtonText())
                completionView.setSecondaryButtonText(onlineConfig.getCompletionMapSecondaryButtonText())
            }

            // The email input appears only when a completion email template is configured.
            if (onlineConfig.getCompletionEmailTemplate().isNotEmpty()) {
                completionView.setEmailOptional(onlineConfig.isEmailOptional())
                completionView.showEmailInput()

                completionView.setEmailLabel(onlineConfig.getCompletionEmailLabel())
                completionView.setEmailDescription(onlineConfig.getCompletionEmailDescription())
            }

            completionView.setCompletionViewListener(object : CompletionView.CompletionViewListener {
                override fun onMapPrimaryClicked() {
                    Logger.debug(TAG, "onMapPrimaryClicked()", "Completion view map primary button clicked.")

                    deviceInfoHeaderView.visibility = View.GONE
                    navigationController.push(completionMapView)
                }

                override fun onMapSecondaryClicked() {
                    Logger.debug(TAG, "onMapSecondaryClicked()", "Completion view map secondary button clicked.")
                }

                override fun onRetryClicked() {
                    Logger.debug(TAG, "onRetryClicked()", "Completion view retry button clicked.")
                    // Declines again with the report id kept from a failed decline. A null id
                    // makes declineFinalOffer show the offer error.
                    declineFinalOffer(reportId)
                }

                override fun onProceedClicked() {
                    Logger.debug(TAG, "onProceedClicked()", "Completion view proceed button clicked.")
                    finish()
                }

                override fun onEmailInputChanged() {
                    // Proceed follows email validity on every change to the input.
                    completionView.setProceedEnabled(completionView.isEmailValid())
                }
            })

            // When reporting is needed, the final offer is fetched and passed to
            // handleTradeInOffer, which declines it and shows the result. Otherwise the report is
            // only sent.
            if (requiresReporting()) {
                this.completionView.showLoading()
                tradeInSession.getFinalOffer { reportID, offer -> handleTradeInOffer(reportID, offer) }
            } else {
                reporter?.sendReport()
            }

            navigationController.push(this.completionView)
        }
    }

    private fun displayConditionalCompletionView() {
        Logger.debug(TAG, "displayConditionalCompletionView()", "Displaying conditional completion view.")

        this.setTitle(getString(R.string.app_name))
        setConditionalMapView(true)

        displayReportingStatusView {
            deviceInfoHeaderView.visibility = View.VISIBLE

            val conditionalCompletionView = this.conditionalCompletionView

            if (onlineConfig.isCompletionMapEnabled()) {
                conditionalCompletionView.setCompleteToMapView(true)
                conditionalCompletionView.showMapButtons()

                conditionalCompletionView.setPrimaryButtonText(onlineConfig.getConditionalMapPrimaryButtonText())
                conditionalCompletionView.setSecondaryButtonText(onlineConfig.getConditionalMapSecondaryButtonText())
            }

            if (onlineConfig.getConditionalEmailTemplate().isNotEmpty()) {
                conditionalCompletionView.setEmailOptional(onlineConfig.isEmailOptional())
                conditionalCompletionView.showEmailInput()

                conditionalCompletionView.setEmailLabel(onlineConfig.getConditionalEmailLabel())
                conditionalCompletionView.setEmailDescription(onlineConfig.getConditionalEmailDescription())
            }

            // The presence of the failure_completion key decides between the configured failure
            // texts and the built-in value and no-value strings.
            if (onlineConfig.getWorkflowConfiguration().has("failure_completion")) {
                conditionalCompletionView.setCompletionTitle(onlineConfig.getFailureCompletionTitle())
                conditionalCompletionView.setCompletionMessage(onlineConfig.getFailureCompletionMessage())

                // A missing failure image falls back to the status_declined drawable.
                if (images[onlineConfig.getFailureCompletionImageName()] != null) {
                    conditionalCompletionView.setCompletionImage(images[onlineConfig.getFailureCompletionImageName()] as Bitmap?)
                } else {
                    conditionalCompletionView.setCompletionImage(BitmapFactory.decodeResource(conditionalCompletionView.resources, R.drawable.status_declined))
                }

                // An empty configured button text falls back to the action_quit string.
                if (onlineConfig.getFailureCompletionProceedButtonText().isEmpty()) {
                    conditionalCompletionView.setProceedButtonText(getString(R.string.action_quit))
                } else {
                    conditionalCompletionView.setProceedButtonText(onlineConfig.getFailureCompletionProceedButtonText())
                }
            } else {
                conditionalCompletionView.setCompletionTitle(getString(R.string.value))
                conditionalCompletionView.setCompletionMessage(getString(R.string.tradein_no_value))
                conditionalCompletionView.setCompletionImage(BitmapFactory.decodeResource(conditionalCompletionView.resources, R.drawable.status_declined))
                conditionalCompletionView.setProceedButtonText(getString(R.string.action_quit))
            }

            conditionalCompletionView.setCompletionViewListener(object : CompletionView.CompletionViewListener {
                override fun onMapPrimaryClicked() {
                    Logger.debug(TAG, "onMapPrimaryClicked()", "Conditional completion view map primary button clicked.")

                    deviceInfoHeaderView.visibility = View.GONE
                    navigationController.push(completionMapView)
                }

                override fun onMapSecondaryClicked() {
                    Logger.debug(TAG, "onMapSecondaryClicked()", "Conditional completion view map secondary button clicked.")
                }

                override fun onRetryClicked() {
                    // Only logs. The conditional view triggers no action on retry.
                    Logger.debug(TAG, "onRetryClicked()", "Conditional completion view retry button clicked.")
                }

                override fun onProceedClicked() {
                    Logger.debug(TAG, "onProceedClicked()", "Conditional completion view proceed button clicked.")
                    finish()
                }

                override fun onEmailInputChanged() {
                    conditionalCompletionView.setProceedEnabled(conditionalCompletionView.isEmailValid())
                }
            })

            navigationController.push(this.conditionalCompletionView)
        }
    }

    private fun handleTradeInOffer(reportID: UUID?, offer: TradeInOffer?) {
        Logger.debug(TAG, "handleTradeInOffer()", "Handling Trade-In offer.")

        // Offers are processed off the UI thread; views are updated through runOnUiThread.
        Thread {
            // With no offer and no earlier highest offer, the trade-in view is shown again.
            // Otherwise declineFinalOffer(null) clears the final offer and shows the offer error.
            if (offer == null) {
                if (highestOffer == null) {
                    runOnUiThread { displayTradeInView() }
                } else {
                    declineFinalOffer(null)
                }
            } else if (offer.getOfferType() == TradeInOffer.OfferType.HIGHEST) {
                if (reportID != null) {
                    operationReportStatuses[reportID.toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
                }
                highestOffer = offer
                // The lists start empty because fetchHighestOffer runs clearSessionState before
                // the request, so they are built only from this offer.
                testCaseOptions.putAll(offer.getTestCaseOptions())
                // One offered case that the device supports is enough to set hasSupportedTestCase.
                for (testCase in offer.getTestCaseOptions().keys) {
                    val testSet = DiagnosticsModel.TestCase.getTestSet(testCase)
                    val supportedTestCases = diagnosticsService.getSupportedTestCases(testSet)
                    if (supportedTestCases.contains(testCase)) {
                        hasSupportedTestCase = true
                    }
                }
                testCases.addAll(testCaseOptions.keys)
                // Collects each set once in first-seen order. Cases A1, A2 and B1 from sets A and
                // B give testSets [A, B].
                for (testCase in testCases) {
                    val testSet = DiagnosticsModel.TestCase.getTestSet(testCase)
                    if (testSet != null && !testSets.contains(testSet)) {
                        testSets.add(testSet)
                    }
                }
                verifyChecks.addAll(offer.getVerifyChecks())
                runOnUiThread {
                    // Matching models lead to model selection first, which then returns to the
                    // trade-in view.
                    if (hasMatchingModels()) {
                        displayModelSelectionView()
                    } else {
                        displayTradeInView()
                    }
                }
                analyzeView.setContent(testSets, testCases, verifyChecks, null)
            } else if (offer.getOfferType() == TradeInOffer.OfferType.FINAL) {
                if (reportID != null) {
                    operationReportStatuses[reportID.toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
                }
                // A final offer is stored and declined at once with its report id. The decline
                // callback updates the completion view.
                finalOffer = offer
                declineFinalOffer(reportID)
            }
        }.start()
    }

    private fun declineFinalOffer(reportID: UUID?) {
        val offer = finalOffer
        // Both a stored final offer and a report id are needed to respond. Otherwise the final
        // offer and report id are cleared and the error shows.
        if (offer != null && reportID != null) {
            tradeInSession.respondToOffer(offer, reportID, TradeInSession.Companion.OfferResponse.DECLINE) { status: TradeInRequestStatus ->
                if (status != TradeInRequestStatus.OK) {
                    reportId = reportID
                    runOnUiThread { completionView.showOfferError(null) }
                } else {
                    reportId = null
                    runOnUiThread { completionView.showFinalOffer(finalOffer, onlineConfig.isReportingEnabled()) }
                }
            }
        } else {
            finalOffer = null
            reportId = null
            runOnUiThread { completionView.showOfferError(null) }
        }
    }

    private fun analyzeDevice() {
        Logger.debug(TAG, "analyzeDevice()", "Analyzing the device.")

        // Set before displayAnalyzeView so the overview's proceed button starts disabled.
        operationOngoing = true
        displayAnalyzeView()

        // Diagnostics are queued before verify, so diagnostics run first. Each session is
        // restarted before its operation is queued.
        if (!testCases.isEmpty()) {
            startDiagnosticsSession()
            initializeDiagnosticsOperation()
        }
        if (!verifyChecks.isEmpty()) {
            startVerifySession()
            initializeVerifyOperation()
        }

        setTitle(getString(R.string.analyzing_device))
        // With no test cases and no verify checks the queue is empty, so this goes straight to
        // analyzingFinished.
        runNextOperation()
    }

    private fun analyzingFinished() {
        Logger.debug(TAG, "analyzingFinished()", "Analyzing the device finished.")

        var allTestCasesPassed = true
        operationOngoing = false

        // When a set detail is open, the overview replaces it only if every case of that set is
        // TCR_PASSED or TCR_NOT_SUPPORTED_BY_THE_DEVICE. Cases X passed and Y failed keep the
        // detail on screen, and a case with no status counts as not passed.
        val displayedTestSet = analyzeView.getDisplayedTestSet()
        if (displayedTestSet != null) {
            for (testCase in testCases) {
                if (DiagnosticsModel.TestCase.getTestSet(testCase) == displayedTestSet) {
                    val testCaseStatus = testCaseStatuses[testCase]
                    if (testCaseStatus == null || testCaseStatus.getResult() !== DiagnosticsModel.CaseResult.TCR_PASSED && testCaseStatus.getResult() !== DiagnosticsModel.CaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE) {
                        allTestCasesPassed = false
                        break
                    }
                }
            }

            if (allTestCasesPassed) {
                displayOperationResults()
            }
        } else {
            displayOperationResults()
        }
    }

    private fun hasBlockingVerifyIssues(): Boolean {
        Logger.debug(TAG, "hasBlockingVerifyIssues()", "Checking if blocking verify check issues have been found.")
        // Returns false, so verify results never block proceed in displayOperationResults.
        return false
    }

    private fun hasUnexecutedTestCases(): Boolean {
        Logger.debug(TAG, "hasUnexecutedTestCases()", "Checking if test cases have been left unexecuted.")

        // True as soon as any case has no status or ended TCR_CANCELED.
        for (testCase in testCases) {
            val testCaseStatus = testCaseStatuses[testCase]
            if (testCaseStatus == null || testCaseStatus.getResult() === DiagnosticsModel.CaseResult.TCR_CANCELED) {
                return true
            }
        }

        return false
    }

    private fun hasTestSets(): Boolean {
        val offer = highestOffer
        // Despite its name, this tests whether the highest offer has at least one custom question
        // group. It is false with no offer or with an empty or null map.
        return offer != null && !offer.getCustomQuestions().isNullOrEmpty()
    }

    private fun hasMatchingModels(): Boolean {
        val offer = highestOffer
        return offer != null && !offer.getMatchingModels().isNullOrEmpty()
    }

    private fun hasConditionalResults(): Boolean {
        // Analysis is offered only when the device supports an offered test case or the offer
        // includes verify checks.
        return this.hasSupportedTestCase || !verifyChecks.isEmpty()
    }

    private fun isAnalyzeOverviewShown(): Boolean {
        // The analyze view is the overview when it is on top and no test set is displayed. The
        // next method is the same check with a displayed set.
        return navigationController.getCurrentView() == analyzeView && analyzeView.getDisplayedTestSet() == null
    }

    private fun isAnalyzeTestSetShown(): Boolean {
        return navigationController.getCurrentView() == analyzeView && analyzeView.getDisplayedTestSet() != null
    }

    private fun buildDeviceIdentifiers(): ArrayList<DeviceIdentifierInputView.DeviceIdentifier> {
        val deviceIdentifiers = ArrayList<DeviceIdentifierInputView.DeviceIdentifier>()

        // Below API 29, a device that already reports its identifiers needs no manual input, so
        // the list comes back empty.
        if (Build.VERSION.SDK_INT < 29 && deviceInformation.hasDeviceIdentifiers()) {
            return deviceIdentifiers
        }

        for (deviceIdentifierId in onlineConfig.getDeviceIdentifierTypes()) {
            val deviceIdentifier = DeviceIdentifierInputView.DeviceIdentifier.fromId(deviceIdentifierId)

            // Configured identifier ids that fromId does not recognise are dropped.
            if (deviceIdentifier != null) {
                deviceIdentifiers.add(deviceIdentifier)
            }
        }

        return deviceIdentifiers
    }

    private fun requestDeviceIdentifierInput() {
        Logger.debug(TAG, "requestDeviceIdentifiers()", "Requesting device identifiers.")

        navigationController.remove(permissionView)
        deviceInfoHeaderView.visibility = View.GONE

        val deviceIdentifiers = buildDeviceIdentifiers()
        // Short-circuits: setDeviceIdentifiers runs only for a non-empty list. The input view is
        // pushed only if it also returns true, and every other case begins the trade-in directly.
        if (deviceIdentifiers.isNotEmpty() && deviceIdentifierInputView.setDeviceIdentifiers(deviceIdentifiers, object : DeviceIdentifierInputView.DeviceIdentifierListener {
                override fun onIdentifiersEntered() {
                    navigationController.remove(deviceIdentifierInputView)
                    this@TradeInWorkflowActivity.beginTradeIn()
                }

                override fun onQuitClicked() {
                    displayQuitConfirmDialog()
                }
            })) {
            navigationController.push(deviceIdentifierInputView)
        } else {
            beginTradeIn()
        }
    }

    private fun beginTradeIn() {
        // The session must be running before fetchHighestOffer asks it for an offer.
        startTradeInSession()
        deviceInfoHeaderView.visibility = View.VISIBLE
        fetchHighestOffer()
    }

    private fun requestPermissions() {
        Logger.debug(TAG, "requestPermissions()", "Requesting device permissions.")

        val requestRequiredPermissions = HashSet<String>()
        val requestRationales = HashSet<CharSequence>()

        requestRequiredPermissions.add(Manifest.permission.READ_PHONE_STATE)
        val requestRationale = getNewPermissionRationale(Manifest.permission.READ_PHONE_STATE)
        if (requestRationale != null) {
            requestRationales.add(requestRationale)
        }

        // Request code 0 makes onRequestPermissionsResult continue to device identifier input.
        this.displayPermissionView(ArrayList(requestRationales), requestRequiredPermissions.toTypedArray(), 0)
    }

    private fun checkAnalyzePermissions() {
        Logger.debug(TAG, "requestAnalyzePermissions()", "Requesting analyzing permissions.")

        val new_permissions = HashSet<String>()
        // Merges the permissions every test case and verify check needs, so each is asked for
        // once.
        for (testCase in testCases) {
            new_permissions.addAll(diagnosticsService.getTestCaseRequiredPermissions(testCase))
        }

        for (verifyCheck in verifyChecks) {
            new_permissions.addAll(verifyService.getVerifyCheckRequiredPermissions(verifyCheck))
        }

        val missing_permissions = ArrayList<String>()
        for (new_permission in new_permissions) {
            if (ContextCompat.checkSelfPermission(this, new_permission) != PackageManager.PERMISSION_GRANTED) {
                missing_permissions.add(new_permission)
            }
        }

        val requestRationales = HashSet<CharSequence>()
        for (missing_permission in missing_permissions) {
            val requestRationale = getNewPermissionRationale(missing_permission)
            if (requestRationale != null) {
                requestRationales.add(requestRationale)
            }
        }

        // The decision rests on rationales: if no missing permission has a rationale, analysis
        // starts without asking. Otherwise code 1 brings onRequestPermissionsResult back to
        // analyzeDevice.
        if (requestRationales.isEmpty()) {
            analyzeDevice()
        } else {
            this.displayPermissionView(ArrayList(requestRationales), missing_permissions.toTypedArray(), 1)
        }
    }

    private fun identifyDevice() {
        Logger.debug(TAG, "identifyDevice()", "Identifying the device.")

        // The listener is attached before identify, so updates during identification reach the
        // header.
        deviceInformation.addListener(deviceInformationListener)
        deviceInformation.identify(DeviceIdentificationConfig(onlineConfig.getSessionConfiguration())) { success, e ->
            onDeviceIdentified(success, e)
        }
    }

    private fun onDeviceIdentified(success: Boolean, e: Exception?) {
        if (success) {
            reporter?.setSessionState(4)

            // Connected is shown only after the workflow images are fetched, and the welcome view
            // follows 250 ms later.
            fetchWorkflowImages {
                this@TradeInWorkflowActivity.displayConnectionView(ConnectionView.ConnectionStatus.CONNECTED)
                handler.postDelayed({ this@TradeInWorkflowActivity.displayWelcomeView() }, 250L)
            }
        } else {
            // Failed identification ends on the error view, which replaces the whole stack.
            val errorMessage = getString(R.string.error_failed_to_identify_device)
            displayErrorView(errorMessage)
        }
    }

    private fun initializeTradeInSessionConfig() {
        Logger.debug(TAG, "initializeTradeInSessionConfig()", "Initializing Trade-In session config.")

        val deviceProperties = onlineConfig.getSessionConfiguration()
        val reporterSessionBackendURLs = onlineConfig.getTradeInConfiguration()

        // A null trade-in configuration makes !! throw here, during onCreate.
        tradeInSessionConfig =
                TradeInSessionConfig(deviceProperties, reporterSessionBackendURLs!!)
    }

    private fun initializeDiagnosticsOperation() {
        Logger.debug(TAG, "initializeDiagnosticsOperation()", "Initializing Diagnostics operation.")
        this.addOperationToQueue(buildAllDiagnosticsConfig())
    }

    private fun initializeVerifyOperation() {
        Logger.debug(TAG, "initializeVerifyOperation()", "Initializing Verify operation.")
        this.addOperationToQueue(buildVerifyConfig())
    }

    private fun startDiagnosticsSession() {
        Logger.debug(TAG, "startDiagnosticsSession()", "Starting Diagnostics session.")

        val sessionConfig = DiagnosticsSession(onlineConfig.getSessionConfiguration())
        // Every diagnostics session is set up with the MOBILE_WIRELESS device type.
        sessionConfig.setDeviceType(DiagnosticsModel.DeviceType.MOBILE_WIRELESS)

        // Ending first replaces any earlier session, so analyzing again starts from a fresh
        // session with the current reporter.
        diagnosticsService.run {
            endSession()
            startSession(sessionConfig)
            setReporter(reporter)
        }
    }

    private fun startTradeInSession() {
        Logger.debug(TAG, "startTradeInSession()", "Starting Trade-In session.")

        tradeInSession.run {
            endSession()
            startSession(tradeInSessionConfig)
            setReporter(reporter)
        }
    }

    private fun startVerifySession() {
        Logger.debug(TAG, "startVerifySession()", "Starting Verify session.")

        // UUID.fromString throws IllegalArgumentException if the configured verify id is not a
        // valid UUID.
        val sessionConfig = VerifySession(UUID.fromString(onlineConfig.getVerifyConfigurationId()))

        verifyService.run {
            endSession()
            startSession(sessionConfig)
            setReporter(reporter)
        }
    }

    private fun fetchHighestOffer() {
        Logger.debug(TAG, "getHighestOffer()", "Getting highest price.")

        // The trade-in view with its loading state is shown before the request. clearSessionState
        // then empties the offer-derived lists that handleTradeInOffer will fill.
        displayTradeInView()
        tradeInView.showLoading()
        clearSessionState()

        // Both this and the final offer request end up in handleTradeInOffer, which tells them
        // apart by offer type.
        tradeInSession.getHighestOffer { reportID, offer -> handleTradeInOffer(reportID, offer) }
    }

    private fun clearSessionState() {
        highestOffer = null
        testSets.clear()
        testCases.clear()
        testCaseOptions.clear()
        testCaseStatuses.clear()
        verifyChecks.clear()
        verifyCheckStatuses.clear()
    }

    private fun releaseResources() {
        Logger.debug(TAG, "releaseResources()", "Releasing resources.")

        // Mirrors the registrations made in identifyDevice and in the lazy service getters.
        deviceInformation.removeListener(deviceInformationListener)

        tradeInSession.endSession()

        diagnosticsService.run {
            endSession()
            removeListener(null, diagnosticsListener)
        }
        verifyService.run {
            endSession()
            removeListener(null, verifyListener)
        }
    }

    @Synchronized
    private fun retry() {
        Logger.debug(TAG, "retry()", "Retrying operations.")

        // Does nothing while an operation runs. A displayed set reruns its not-yet-passed cases,
        // and otherwise an open instructions view triggers the same recheck as the analyze view.
        if (!operationOngoing) {
            val testSet = analyzeView.getDisplayedTestSet()
            if (testSet != null) {
                addOperationToQueue(buildTestSetDiagnosticsConfig(testSet))
                runNextOperation()
            } else if (verifyInstructionsView.isDisplayed()) {
                this.analyzeViewListener.onRecheckClicked()
            }
        }
    }

    @Synchronized
    private fun runNextOperation() {
        Logger.debug(TAG, "runNextOperation()", "Running next operation from the queue.")

        // Takes operations from the head, first in first out. Each service's finished callback
        // calls back here, so the queue drains one operation at a time until the empty case calls
        // analyzingFinished.
        if (this.operationsQueue.size > 0) {
            operationOngoing = true
            val operation = operationsQueue.removeAt(0)

            if (operation is VerifyOperationConfig) {
                Logger.debug(TAG, "runNextOperation()", "Starting Verify operation.")
                verifyService.startOperation(operation)
            } else if (operation is DiagnosticsOperationConfig) {
                Logger.debug(TAG, "runNextOperation()", "Starting Diagnostics operation.")
                diagnosticsService.startOperation(operation)
            } else {
                Logger.error(TAG, "runNextOperation()", "Invalid operation config: " + operation + ".")
            }
        } else {
            Logger.debug(TAG, "runNextOperation()", "No operations in the queue.")
            analyzingFinished()
        }
    }

    @Synchronized
    private fun addOperationAt(index: Int, operation: Any?) {
        if (operation is VerifyOperationConfig) {
            Logger.debug(TAG, "addOperationToQueue()", "Adding new Verify operation to the queue.")
            operationsQueue.add(index, operation)
        } else if (operation is DiagnosticsOperationConfig) {
            Logger.debug(TAG, "addOperationToQueue()", "Adding new Diagnostics operation to the queue.")
            operationsQueue.add(index, operation)
        } else {
            Logger.error(TAG, "addOperationToQueue()", "Invalid operation config: " + operation + ".")
        }
    }

    @Synchronized
    private fun addOperationToQueue(operation: Any?) {
        if (operation is VerifyOperationConfig) {
            Logger.debug(TAG, "addOperationToQueue()", "Adding new Verify operation to the queue.")
            operationsQueue.add(operation)
        } else if (operation is DiagnosticsOperationConfig) {
            Logger.debug(TAG, "addOperationToQueue()", "Adding new Diagnostics operation to the queue.")
            operationsQueue.add(operation)
        } else {
            Logger.error(TAG, "addOperationToQueue()", "Invalid operation config: " + operation + ".")
        }
    }

    private fun requiresReporting(): Boolean {
        // Disabled reporting always skips the final offer request in displayCompletionView.
        if (!onlineConfig.isReportingEnabled()) {
            return false
        }
        return hasTestSets() || this.hasConditionalResults()
    }

    private fun retryStoppedTestCase() {
        val testCase = stoppingTestCase
        if (testCase != null) {
            val testSet = DiagnosticsModel.TestCase.getTestSet(testCase)
            // The stopped case's whole set, minus passed cases, goes first in the queue. Clearing
            // stoppingTestCase lets a later failure open the stop reason dialog again.
            addOperationAt(0, buildTestSetDiagnosticsConfig(testSet))
            stoppingTestCase = null
            runNextOperation()
        }
    }

    private fun buildVerifyConfig(): VerifyOperationConfig {
        val checks = JSONArray()
        for (verifyCheck in verifyChecks) {
            // Every check is sent with an empty options object.
            checks.put(JSONObject().put("id", VerifyCheck.getId(verifyCheck)).put("options", JSONObject()))
        }

        val sessionConfig = buildSessionJson()
        sessionConfig.put("checks", checks)

        return VerifyOperationConfig(sessionConfig)
    }

    private fun buildSessionJson(): JSONObject {
        // A new object on each call, so the caller can add sets or checks without changing another
        // config.
        val session = JSONObject()
        session.put("supervisor_name", tradeInSessionConfig.getSupervisorName())
        session.put("operator_name", tradeInSessionConfig.getOperatorName())
        session.put("transaction_id", tradeInSessionConfig.getTransactionId())
        session.put("custom_fields", tradeInSessionConfig.getCustomFields())
        session.put("properties", tradeInSessionConfig.getProperties())

        return session
    }

    private fun getUnrunDiagnosticsConfig(): DiagnosticsOperationConfig? {
        val sets = JSONArray()

        for (testSet in testSets) {
            val setTestCases = JSONArray()

            for (testCase in testCases) {
                // Only cases with no status yet are included, and sets left with none are skipped.
                // If set A has A1 done and A2 unstarted and set B is fully done, only A with A2 is
                // sent, and nothing left gives null.
                if (testSet == DiagnosticsModel.TestCase.getTestSet(testCase) && testCaseStatuses[testCase] == null) {
                    setTestCases.put(JSONObject().put("id", DiagnosticsModel.TestCase.getId(testCase)).put("options",
                            testCaseOptions[testCase]))
                }
            }

            if (setTestCases.length() > 0) {
                sets.put(JSONObject().put("id", DiagnosticsModel.TestSet.getId(testSet)).put("options",
                        JSONObject().put("cases", setTestCases)))
            }
        }

        if (sets.length() > 0) {
            val sessionConfig = buildSessionJson()
            sessionConfig.put("sets", sets)

            return DiagnosticsOperationConfig(sessionConfig)
        }

        return null
    }

    private fun buildTestSetDiagnosticsConfig(testSet: DiagnosticsModel.TestSet): DiagnosticsOperationConfig {
        val setTestCases = JSONArray()

        for (testCase in testCases) {
            if (DiagnosticsModel.TestCase.getTestSet(testCase) == testSet) {
                val status = testCaseStatuses[testCase]
                // Includes every case of the set that has not passed, including ones never run.
                // The set entry is sent even if this leaves its case list empty.
                if (status == null || status.getResult() !== DiagnosticsModel.CaseResult.TCR_PASSED) {
                    setTestCases.put(JSONObject().put("id", DiagnosticsModel.TestCase.getId(testCase)).put("options",
                            testCaseOptions[testCase]))
                }
            }
        }

        val sets = JSONArray().put(JSONObject().put("id", DiagnosticsModel.TestSet.getId(testSet))
                .put("options", JSONObject().put("cases", setTestCases)))

        val sessionConfig = buildSessionJson()
        sessionConfig.put("sets", sets)

        return DiagnosticsOperationConfig(sessionConfig)
    }

    private fun buildAllDiagnosticsConfig(): DiagnosticsOperationConfig {
        val sets = JSONArray()

        // Includes every set and every case with its offer options, whatever has already run.
        for (testSet in testSets) {
            val setTestCases = JSONArray()

            for (testCase in testCases) {
                if (testSet == DiagnosticsModel.TestCase.getTestSet(testCase)) {
                    setTestCases.put(JSONObject().put("id", DiagnosticsModel.TestCase.getId(testCase)).put("options",
                            testCaseOptions[testCase]))
                }
            }

            val setOptions = JSONObject().put("cases", setTestCases)
            val set = JSONObject().put("id", DiagnosticsModel.TestSet.getId(testSet)).put("options", setOptions)
            sets.put(set)
        }

        val sessionConfig = buildSessionJson()
        sessionConfig.put("sets", sets)

        return DiagnosticsOperationConfig(sessionConfig)
    }

}
