/*
 * Runs a configurable device-check workflow as a single activity whose screens are views swapped
 * on a navigation stack. After a background thread identifies the device, the user moves from a
 * welcome screen through optional user identification, permission requests, optional device
 * identifier entry and optional custom questions, and then to analysis and a completion screen.
 * Diagnostics, Grading and Verify operation configs are placed in one queue and run one at a time
 * by runNextOperation. Each service's finished callback calls runNextOperation again, and when the
 * queue is empty the ongoing flag is cleared and the results are shown. Status callbacks record
 * the latest state of each test case and Verify check in concurrent maps, and the analyze view,
 * the retry actions and the proceed button's enabled state all read those maps.
 */
package com.syneto.piceaconnector.ui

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
import com.syneto.piceaconnector.ui.views.AnalyzeView
import com.syneto.piceaconnector.ui.views.CompletionView
import com.syneto.piceaconnector.ui.views.DeviceIdentifierInputView
import com.syneto.piceaconnector.ui.views.PermissionRequestView
import com.syneto.piceaconnector.ui.views.ReportStatusView
import com.syneto.piceaconnector.ui.views.UserIdentificationView
import com.syneto.piceaconnector.ui.views.WelcomeView

import deviceinfo.DeviceIdentificationRequest
import deviceinfo.DeviceInformation

import diagnostics.DiagnosticsModel
import diagnostics.DiagnosticsService

import diagnosticsoperation.DiagnosticsOperationConfig
import diagnosticsoperation.DiagnosticsSession

import helpers.VerifyCheckTexts

import diagnosticsstatus.DiagnosticsOperationStatus
import diagnosticsstatus.TestCaseStatus
import diagnosticsstatus.TestSetStatus

import verify.VerifyCheck
import verify.VerifyResult
import verify.VerifyService

import gradingmodel.GradingItemInfo

import verifyoperation.VerifyOperationConfig
import verifyoperation.VerifySession

import verifystatus.VerifyCheckStatus
import verifystatus.VerifyOperationStatus

import logging.Logger

import grading.GradingOperationConfig

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the listener interfaces of both services, of device information and of grading, so it
 * receives every lifecycle callback of the workflow. The overloaded onOperationStarted and
 * onOperationFinished methods are told apart only by their parameter types.
 */
class CustomWorkflowActivity : BaseActivity2(), DiagnosticsService.Listener, VerifyService.Listener,
        DeviceInformation.Listener, GradingActivity.GradingListener {

    /*
     * Private members.
     */
    private val permissionRequestView by lazy { PermissionRequestView(this) }
    /**
     * Built on first access, and the activity registers itself as a listener at that moment, so
     * callbacks only start once something first uses the service. initializeTestSets and
     * startSessions are the early users. releaseResources unregisters the same listener.
     */
    override val diagnosticsService: DiagnosticsService by lazy {
        val diagnosticsService = DiagnosticsService.getInstance(this)
        diagnosticsService.registerListener(null, this)
        diagnosticsService
    }
    /**
     * Follows the same lazy pattern as the Diagnostics service. The Verify callbacks below feed
     * verifyCheckStatuses and drive the queue once this instance is registered.
     */
    override val verifyService: VerifyService by lazy {
        val verifyService = VerifyService.getInstance(this)
        verifyService.registerListener(null, this)
        verifyService
    }
    /**
     * The lazy body runs on first use, which comes after every property initializer, including
     * testCaseListener further down, has already run. The listener handed to the view is therefore
     * fully built.
     */
    private val analyzeView: AnalyzeView by lazy {
        val analyzeView = AnalyzeView(this)
        analyzeView.setAnalyzeViewListener(testCaseListener)
        analyzeView
    }
    /**
     * Set in initializeOperations from the online config, and null when the config has no
     * Diagnostics operation. getRequiredPermissions reads it to collect case permissions.
     */
    private var diagnosticsOperation: DiagnosticsOperationConfig? = null
    /**
     * Reassigned from the config on every recheck. getRequiredPermissions only adds Verify check
     * permissions when this is non-null.
     */
    private var verifyOperation: VerifyOperationConfig? = null
    private var gradingOperation: GradingOperationConfig? = null
    /**
     * Holds the test sets from the config that the service supports and that keep at least one
     * supported case, or that carry no case list at all. It keeps the config order.
     */
    private val selectedTestSets = ArrayList<DiagnosticsModel.TestSet>()
    /**
     * Holds every Verify check type from the config, with no support filter, sorted by VerifyCheck
     * sort order in initializeVerifyChecks.
     */
    private val selectedVerifyChecks = ArrayList<VerifyCheck>()
    /**
     * Holds the checks whose options set is_blocking to true. A failure in any of them keeps the
     * analyze view's proceed button disabled.
     */
    private val blockingVerifyChecks = ArrayList<VerifyCheck>()
    private val gradingItems = ArrayList<GradingItemInfo>()
    /**
     * The key set is the list of test cases to run. It is read when sorting for display, when
     * building retry and single-case operations, and when checking hasOperations and
     * hasUnexecutedTestCases. Each value is the case's own options, or an empty JSONObject when
     * the config gives none.
     */
    private val testCaseOptions = ConcurrentHashMap<DiagnosticsModel.TestCase, JSONObject>()
    /**
     * Stores the most recent status per case, overwritten by the started, progress and finished
     * callbacks. A missing entry means the case has never started, and both hasUnexecutedTestCases
     * and retry rely on that.
     */
    private val testCaseStatuses = ConcurrentHashMap<DiagnosticsModel.TestCase, TestCaseStatus>()
    /**
     * Stores the last reported status per Verify check. onRecheckClicked clears it so that old
     * results cannot block proceeding after a new run.
     */
    private val verifyCheckStatuses = ConcurrentHashMap<VerifyCheck, VerifyCheckStatus>()

    /*
     * Private methods.
     */
    private fun identifyDevice() {
        // Runs on the thread started in onCreate. On success it sets the reporter's device state
        // and fetches the workflow images. In that fetch's callback the connection view shows
        // CONNECTED, and the welcome view follows 250 ms later. On failure the error view shows
        // the identify-failure text, and the callback's second argument is ignored.
        Logger.debug(TAG, "identifyDevice()", "Identifying the device.")

        deviceInformation.addListener(this.deviceInfoListener)
        deviceInformation.identify(DeviceIdentificationRequest(onlineConfig.getServiceKey())
        ) { success, _ ->
            if (success) {
                reporter?.setDeviceState(3)
                fetchWorkflowImages {
                    this.displayConnectionView(ConnectionState.ConnectionStatus.CONNECTED)
                    this.handler.postDelayed({ this.displayWelcomeView() }, 250)
                }
            } else {
                this.displayErrorView(getString(R.string.error_failed_to_identify_device))
            }
        }
    }

    /**
     * Returns entries only when identifiers must be typed in: on API level 29 or later, or when
     * deviceInformation reports no readable identifiers. In every other case the list is empty and
     * the input view is skipped. Config strings that fromString maps to null are dropped.
     */
    private fun getSupportedDeviceIdentifiers(): ArrayList<DeviceIdentifierInputView.DeviceIdentifier> {
        val deviceIdentifiers = ArrayList<DeviceIdentifierInputView.DeviceIdentifier>()
        if (Build.VERSION.SDK_INT >= 29 || !deviceInformation.hasReadableIdentifiers()) {
            for (deviceIdentifier in onlineConfig.getDeviceIdentifiers()) {
                DeviceIdentifierInputView.DeviceIdentifier.fromString(deviceIdentifier)?.let { deviceIdentifiers.add(it) }
            }
        }
        return deviceIdentifiers
    }

    /**
     * Reached after permissions are settled, either straight from requestPermissions when nothing
     * needs a rationale, or from onRequestPermissionsResult with request code 0. The permission
     * view is removed first so that back navigation never returns to it from later screens.
     */
    private fun requestDeviceIdentifiers() {
        Logger.debug(TAG, "requestDeviceIdentifiers()", "Requesting device identifiers.")

        navigationController.remove(this.permissionRequestView)
        deviceInfoHeaderView.visibility = View.GONE

        val deviceIdentifiers = this.getSupportedDeviceIdentifiers()
        // The input view is pushed only when there are identifiers and showIdentifiers returns
        // true. Otherwise the flow drops into the same chain the proceed button uses: custom
        // questions, then analysis, then the completion screen.
        if (deviceIdentifiers.isNotEmpty() && deviceIdentifierInputView.showIdentifiers(
                deviceIdentifiers,
                object : DeviceIdentifierInputView.DeviceIdentifierListener {
                    override fun onProceedClicked() {
                        // Removes the input view before choosing the next screen so it is not left
                        // underneath on the stack.
                        this@CustomWorkflowActivity.navigationController.remove(this@CustomWorkflowActivity.deviceIdentifierInputView)
                        if (hasCustomQuestions()) {
                            displayCustomQuestions()
                        } else if (hasOperations()) {
                            analyzeDevice()
                        } else {
                            displayCompletionView()
                        }
                    }

                    override fun onQuitClicked() {
                        finish()
                    }
                }
            )) {
            navigationController.push(deviceIdentifierInputView)
        } else if (hasCustomQuestions()) {
            displayCustomQuestions()
        } else if (hasOperations()) {
            analyzeDevice()
        } else {
            displayCompletionView()
        }
    }

    /**
     * Records the start time in whole seconds; for example 12,345,678 ms becomes 12,345. The
     * questions and their callback are set up only until questionsResolved becomes true. After
     * that, coming back here, for example from the conditional completion view in navigateBack,
     * only pushes the view again.
     */
    private fun displayCustomQuestions() {
        Logger.debug(TAG, "displayCustomQuestions()", "Displaying custom questions.")

        deviceInfoHeaderView.visibility = View.GONE
        questioningStartTime = (System.currentTimeMillis() / 1000).toInt()

        val customQuestionView = this.customQuestionView
        if (!questionsResolved) {
            customQuestionView.setImageBitmap(onlineConfig.getCustomQuestionsImage())
            customQuestionView.showQuestions(
                onlineConfig.getCustomQuestions()
            ) { conditionMet: Boolean ->
                questionsResolved = true
                // Navigation waits for the report call's callback. The returned id, when present,
                // is marked IN_PROGRESS in operationReportStatuses under its string form, the same
                // keying the operation-started callbacks use. A met condition ends the workflow on
                // the conditional completion screen.
                reportCustomQuestions(
                    onlineConfig.getCustomQuestions(),
                    questioningDuration
                ) { id: UUID? ->
                    id?.run {
                        operationReportStatuses[toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
                    }
                    if (conditionMet) {
                        displayConditionalCompletionView()
                    } else if (hasOperations()) {
                        analyzeDevice()
                    } else {
                        displayCompletionView()
                    }
                }
            }
        }

        navigationController.push(this.customQuestionView)
    }

    private fun displayUserIdentification() {
        // Fills the view entirely from the online config before pushing it. Proceeding stores the
        // entered identification on the reporter, if there is one, and continues to
        // requestPermissions. Cancelling asks for quit confirmation.
        Logger.debug(TAG, "displayUserIdentification()", "Displaying user identification view.")

        deviceInfoHeaderView.visibility = View.VISIBLE

        val identificationView = userIdentificationView
        identificationView.setUserIdTitle(onlineConfig.getUserIdTitle())
        identificationView.setUserIdMessage(onlineConfig.getUserIdMessage())
        identificationView.setUserIdInputTitle(onlineConfig.getUserIdInputTitle())
        identificationView.setProceedButtonText(onlineConfig.getUserIdProceedButtonText())
        identificationView.setQuitButtonText(onlineConfig.getUserIdQuitButtonText())
        identificationView.setDefaultCountryCode(onlineConfig.getDefaultCountryCode())
        identificationView.setOptional(onlineConfig.isUserIdOptional())
        // Only the exact values "email" and "phone_number" select an input. Any other value leaves
        // the input as the view already has it.
        when (onlineConfig.getUserIdType()) {
            "email" -> identificationView.showEmailInput()
            "phone_number" -> identificationView.showPhoneNumberInput()
        }
        identificationView.setMarketingContainerVisible(onlineConfig.isMarketingConsentEnabled())
        identificationView.setUserIdMarketingConsentTitle(onlineConfig.getUserIdMarketingConsentTitle())
        identificationView.setUserIdMarketingConsentMessage(onlineConfig.getUserIdMarketingConsentMessage())
        identificationView.setUserIdMarketingConsentCheckboxTitle(onlineConfig.getUserIdMarketingConsentCheckboxTitle())
        identificationView.setUserIdViewListener(object : UserIdentificationView.UserIdViewListener {
            override fun onCancelClicked() {
                Logger.debug(TAG, "onCancelClicked()", "User identification quit button clicked.")
                displayQuitConfirmDialog()
            }

            override fun onProceedClicked() {
                Logger.debug(TAG, "onProceedClicked()", "User identification proceed button clicked.")
                reporter?.setUserIdentification(identificationView.userIdentificationData)
                requestPermissions()
            }
        })
        navigationController.push(userIdentificationView)
    }

    @Synchronized
    private fun addOperationToQueue(operation: Any?) {
        when (operation) {
            is VerifyOperationConfig -> {
                Logger.debug(TAG, "addOperationToQueue()", "Adding new Verify operation to the queue.")
                operationsQueue.add(operation)
            }
            is DiagnosticsOperationConfig -> {
                Logger.debug(TAG, "addOperationToQueue()", "Adding new Diagnostics operation to the queue.")
                operationsQueue.add(operation)
            }
            is GradingOperationConfig -> {
                Logger.debug(TAG, "addOperationToQueue()", "Adding new Grading operation to the queue.")
                operationsQueue.add(operation)
            }
            else -> {
                Logger.warn(TAG, "addOperationToQueue()", "Invalid operation config: $operation.")
            }
        }
    }

    /**
     * Sets operationOngoing first, so the listener actions and retry are refused and the
     * displayOperationResults call below shows proceed as disabled. Cases are sorted by id
     * ascending; for example, ids 12, 3 and 7 display as 3, 7 and 12. Clearing the stack means
     * back cannot return to the earlier screens. Sessions are started before the first queued
     * operation runs.
     */
    private fun analyzeDevice() {
        Logger.debug(TAG, "analyzeDevice()", "Analyzing the device.")

        operationOngoing = true

        deviceInfoHeaderView.visibility = View.GONE

        val testCases = ArrayList(testCaseOptions.keys)
        testCases.sortWith { test1: DiagnosticsModel.TestCase, test2: DiagnosticsModel.TestCase ->
            compareTestCases(
                test1,
                test2
            )
        }

        navigationController.clear()
        navigationController.push(analyzeView)
        analyzeView.setOperations(selectedTestSets, testCases, selectedVerifyChecks, gradingItems)
        displayOperationResults()

        title = getString(R.string.analyzing_device)

        startSessions()
        runNextOperation()
    }

    /**
     * Called when the queue runs dry. If a single test set's cases are on screen, the view
     * switches back to the overview only when every configured case of that set has a PASSED
     * status. For example, cases A PASSED and B FAILED keep the case list visible so B can be
     * retried. With no test set displayed, the overview is always shown.
     */
    private fun analyzingFinished() {
        Logger.debug(TAG, "analyzingFinished()", "Analyzing the device finished.")

        if (analyzeView.getDisplayedTestSet() != null) {
            var allTestSetPassed = true
            for (entry in testCaseOptions.entries) {
                if (DiagnosticsModel.TestCase.getTestSet(entry.key) == analyzeView.getDisplayedTestSet()) {
                    val status = testCaseStatuses[entry.key]
                    if (status == null || status.getResult() != DiagnosticsModel.CaseResult.TCR_PASSED) {
                        allTestSetPassed = false
                        break
                    }
                }
            }
            if (allTestSetPassed) {
                displayOperationResults()
            }
        } else {
            displayOperationResults()
        }
    }

    private fun displayErrorView(error: String) {
        Logger.debug(TAG, "displayErrorView()", "Displaying error view with error message: $error")

        // Posted to the UI thread because this can be reached from the identify callback on the
        // background thread. setRoot replaces the whole stack, so there is nothing to navigate
        // back to.
        runOnUiThread {
            deviceInfoHeaderView.visibility = View.GONE
            navigationController.setRoot(errorView)
            errorView.setErrorText(error)
        }
    }

    private fun displayConnectionView(status: ConnectionState.ConnectionStatus) {
        Logger.debug(TAG, "displayConnectionView()", "Displaying connection view with status: $status")

        // Called on the UI thread from onCreate and from the identify callback. Wrapping the call
        // makes both paths work.
        runOnUiThread {
            deviceInfoHeaderView.visibility = View.GONE
            navigationController.setRoot(connectionView)
            connectionView.setConnectionStatus(status)
        }
    }

    private fun displayOperationResults() {
        // Does nothing while the Verify instructions view is current, so a finishing operation
        // cannot pull the overview over the instructions. Proceed is enabled only when no
        // operation is running, no blocking check has failed and every case has run. For example,
        // a single CANCELED case keeps it disabled.
        val currentView = navigationController.getCurrentView()
        if (currentView != verifyInstructionsView) {
            Logger.debug(TAG, "displayOperationResults()", "Displaying Analyze view operation results.")

            title = getString(R.string.device_analyzed)
            supportActionBar?.s(false)
            retryMenuItem.isVisible = false

            analyzeView.showOperationResults()
            analyzeView.setProceedEnabled(
                    !operationOngoing && !hasBlockingVerifyIssues() && !hasUnexecutedTestCases())
        }
    }

    private fun displayTestCaseResults(testSet: DiagnosticsModel.TestSet, canRetry: Boolean) {
        Logger.debug(TAG, "displayTestCaseResults()", "Displaying test case result for test set: $testSet")

        // Shows the per-set case list with the set's name as the title. Retry is offered only if
        // the view reported canRetry for this set.
        title = diagnosticsService.getTestSetName(testSet)
        supportActionBar?.s(true)
        retryMenuItem.isVisible = canRetry

        analyzeView.showTestCaseResults(testSet)
    }

    private fun displayVerifyInstructions(checkType: VerifyCheck) {
        Logger.debug(TAG, "displayVerifyInstructions()", "Displaying instruction for check: $checkType")

        // Retry is always visible here. retry() delegates to onRecheckClicked when the
        // instructions are displayed and no test set is. The status passed in is null if the check
        // has not reported yet.
        title = VerifyCheckTexts.getTitle(this, checkType)
        supportActionBar?.s(true)
        retryMenuItem.isVisible = true

        verifyInstructionsView.setCheckStatus(verifyCheckStatuses[checkType])
        navigationController.push(verifyInstructionsView)
    }

    private fun displayWelcomeView() {
        // setRoot discards the previous stack, which is why navigateBack can return here from the
        // permission and question screens. The image is looked up in images by the configured id.
        // Proceed goes to user identification when that is enabled, and to permissions otherwise.
        Logger.debug(TAG, "displayWelcomeView()", "Displaying welcome view.")

        deviceInfoHeaderView.visibility = View.VISIBLE

        welcomeView.apply {
            setWelcomeTitle(onlineConfig.getWelcomeTitle())
            setWelcomeMessage(onlineConfig.getWelcomeMessage())
            setWelcomeImage(images[onlineConfig.getWelcomeImageId()])
            setTermsOfServiceLinkTitle(onlineConfig.getTermsOfServiceLinkTitle())
            setProceedButtonText(onlineConfig.getWelcomeProceedButtonText())

            setWelcomeViewListener(object  : WelcomeView.WelcomeViewListener {
                override fun onProceedClicked() {
                    Logger.debug(TAG, "onProceedClicked()", "Welcome view proceed button clicked.")

                    if (onlineConfig.isUserIdentificationEnabled()) {
                        displayUserIdentification()
                    } else {
                        requestPermissions()
                    }
                }

                override fun onTermsOfServiceClicked() {
                    Logger.debug(TAG, "onTermsOfServiceClicked()", "Welcome view terms of service link clicked.")

                    val url = onlineConfig.getTermsOfServiceUrl()
                    // An empty terms URL makes the link do nothing.
                    if (url.isNotEmpty()) {
                        Logger.debug(TAG, "onTermsOfServiceClicked()", "Opening terms of service link.")
                        openUri(Uri.parse(url))
                    }
                }
            })
        }
        navigationController.setRoot(welcomeView)
    }

    private fun requestPermissions() {
        // Collects the rationales for permissions that are not yet granted, skipping duplicate
        // texts. For example, three permissions that share one rationale text show it once. If no
        // permission has a rationale, the flow goes straight to identifier entry even if some
        // permissions are still ungranted.
        Logger.debug(TAG, "requestPermissions()", "Requesting permissions.")

        val requiredPermissionRationales = ArrayList<CharSequence>()
        val permissions = getRequiredPermissions()
        for (permission in permissions) {
            val rationale = getNewPermissionRationale(permission)
            if (rationale != null && !requiredPermissionRationales.contains(rationale)) {
                requiredPermissionRationales.add(rationale)
            }
        }
        if (requiredPermissionRationales.isEmpty()) {
            requestDeviceIdentifiers()
        } else {
            // Request code 0 is the code onRequestPermissionsResult matches to continue with
            // identifier entry. The permission list is computed again here, not reused from above.
            displayPermissionView(requiredPermissionRationales, getRequiredPermissions().toTypedArray(), 0)
        }
    }

    @Synchronized
    private fun retry() {
        Logger.debug(TAG, "retry()", "Retrying operations.")

        if (!operationOngoing) {
            val displayedTestSet = analyzeView.getDisplayedTestSet()
            if (displayedTestSet != null) {
                val diagnosticsConfig = onlineConfig.getDiagnosticsOperation()
                if (diagnosticsConfig != null) {
                    // Only test cases of the displayed test set that have not passed are run again.
                    val testCaseJsonArray = JSONArray()
                    for (testCase in testCaseOptions.keys) {
                        if (DiagnosticsModel.TestCase.getTestSet(testCase) == displayedTestSet) {
                            val status = testCaseStatuses[testCase]
                            if (status != null && status.getResult() == DiagnosticsModel.CaseResult.TCR_PASSED) {
                                continue
                            }
                            testCaseJsonArray.put(JSONObject().put("id", DiagnosticsModel.TestCase.getId(testCase))
                                .put("options", testCaseOptions[testCase]))
                        }
                    }
                    val collectedTestCases: MutableMap<DiagnosticsModel.TestSet, JSONObject> = HashMap()
                    collectedTestCases[displayedTestSet] = JSONObject().put("cases", testCaseJsonArray)
                    val operation = DiagnosticsOperationConfig(diagnosticsConfig)
                    operation.setTestSets(ArrayList(collectedTestCases.keys))
                    operation.setTestSetOptions(collectedTestCases)
                    addOperationToQueue(operation)
                    runNextOperation()
                }
            } else if (verifyInstructionsView.isDisplayed()) {
                testCaseListener.onRecheckClicked()
            }
        }
    }

    private fun hasOperations(): Boolean {
        // Checks the filtered testCaseOptions rather than the configured sets, so a Diagnostics
        // config whose cases are all unsupported counts as no work.
        return testCaseOptions.isNotEmpty() || selectedVerifyChecks.isNotEmpty() || gradingItems.isNotEmpty()
    }

    private fun hasCustomQuestions(): Boolean {
        return onlineConfig.getCustomQuestions().isNotEmpty()
    }

    private fun refreshDiagnosticsStatus() {
        // Called 500 ms after each test set finishes, unless the quit dialog is visible.
        this.diagnosticsService.refreshStatus()
    }

    @Synchronized
    private fun runNextOperation() {
        Logger.debug(TAG, "runNextOperation()", "Running next operation from the queue.")

        if (operationsQueue.size > 0) {
            operationOngoing = true

            val operation = operationsQueue.removeAt(0)
            when (operation) {
                is VerifyOperationConfig -> {
                    Logger.debug(TAG, "runNextOperation()", "Starting Verify operation.")
                    verifyService.startOperation(operation)
                }
                is DiagnosticsOperationConfig -> {
                    Logger.debug(TAG, "runNextOperation()", "Starting Diagnostics operation.")
                    diagnosticsService.startOperation(operation)
                }
                is GradingOperationConfig -> {
                    Logger.debug(TAG, "runNextOperation()", "Starting Grading operation.")
                    GradingActivity.setReporter(reporter)
                    GradingActivity.setOnlineConfig(onlineConfig)
                    startActivity(Intent(this, GradingActivity::class.java))
                }
                else -> {
                    Logger.warn(TAG, "runNextOperation()", "Invalid operation config: $operation.")
                }
            }
        } else {
            Logger.debug(TAG, "runNextOperation()", "No operations in the queue.")

            operationOngoing = false
            analyzingFinished()
        }
    }

    /**
     * Stops any previous session before starting a new one, so entering analysis again does not
     * leave an old session running. The Verify session id is parsed with UUID.fromString, which
     * throws IllegalArgumentException when the config's session id is not in UUID form.
     */
    private fun startSessions() {
        Logger.debug(TAG, "startSessions()", "Starting service sessions.")
        val session = DiagnosticsSession(onlineConfig.getServiceKey())
        session.setConnectionType(DiagnosticsModel.ConnectionType.MOBILE_WIRELESS)
        diagnosticsService.apply {
            stopSession()
            startSession(session)
            setReporter(this@CustomWorkflowActivity.reporter)
        }
        val verifySession = VerifySession(UUID.fromString(onlineConfig.getSessionId()))
        verifyService.apply {
            stopSession()
            startSession(verifySession)
            setReporter(this@CustomWorkflowActivity.reporter)
        }
    }

    private fun displayCompletionView() {
        // In the block passed to displayReportingStatusView, the report is finished and the
        // completion view is built from the config. Map buttons are shown only when
        // complete-to-map is enabled. The email input is shown only when the completion email
        // template id is non-empty.
        val activity = this

        Logger.debug(TAG, "displayCompletionView()", "Displaying completion view.")

        this.title = this.getString(R.string.app_name)
        this.supportActionBar?.s(true)
        setConditionalMapView(false)

        this.displayReportingStatusView {
            reporter?.finishReport()

            activity.deviceInfoHeaderView.visibility = View.VISIBLE

            val completionView = activity.completionView
            completionView.setCompletionTitle(activity.onlineConfig.getCompletionTitle())
            completionView.setCompletionMessage(activity.onlineConfig.getCompletionMessage())
            completionView.setProceedButtonText(activity.onlineConfig.getCompletionProceedButtonText())
            completionView.setCompletionImage(activity.images[activity.onlineConfig.getCompletionImageId()])

            if (activity.onlineConfig.isCompleteToMapViewEnabled()) {
                completionView.setCompleteToMapView(true)
                completionView.showMapViewButtons()
                completionView.setPrimaryButtonText(activity.onlineConfig.getCompletionPrimaryButtonText())
                completionView.setSecondaryButtonText(activity.onlineConfig.getCompletionSecondaryButtonText())
            }

            if (activity.onlineConfig.getCompletionEmailTemplateId().isNotEmpty()) {
                completionView.setEmailOptional(activity.onlineConfig.isEmailOptional())
                completionView.showEmailInput()
                completionView.setEmailLabel(activity.onlineConfig.getCompletionEmailLabel())
                completionView.setEmailDescription(activity.onlineConfig.getCompletionEmailDescription())
            }

            completionView.setCompletionViewListener(object : CompletionView.CompletionViewListener {
                override fun onPrimaryButtonClicked() {
                    // The primary button either sends the entered email or, when no email is
                    // entered, runs the map view check, never both.
                    if (completionView.isEmailEntered()) {
                        activity.sendEmail(completionView.emailAddress,
                            emailTemplate = activity.onlineConfig.getCompletionEmailTemplate())
                    } else {
                        activity.checkMapViewReq()
                    }
                }

                override fun onProceedClicked() {
                    // If openUri returns false, the activity stays open. An empty completion URL
                    // finishes the activity at once. When an email is entered, this lambda is
                    // handed to sendEmail to run afterwards instead of being invoked here.
                    val finish = {
                        Logger.debug(TAG, "onProceedClicked()", "Completion view proceed button clicked.")
                        if (activity.onlineConfig.getCompletionUrl().isEmpty()) {
                            Logger.debug(TAG, "onProceedClicked()", "Completion URL is empty, finish activity.")
                            activity.finish()
                        } else if (activity.openUri(activity.getCompletionUri(activity.onlineConfig.getCompletionUrl()))) {
                            Logger.debug(TAG, "onProceedClicked()", "Completion URL opened successfully, finish activity.")
                            activity.finish()
                        }
                    }
                    if (completionView.isEmailEntered()) {
                        activity.sendEmail(completionView.emailAddress, finish, false,
                            activity.onlineConfig.getCompletionEmailTemplate())
                    } else {
                        finish.invoke()
                    }
                }

                override fun onQuitClicked() {
                    displayQuitConfirmDialog()
                }
            })
            navigationController.push(activity.completionView)
        }
    }

    private fun displayConditionalCompletionView() {
        // Reached when a custom question's condition is met. When the workflow JSON has no
        // "failure_completion" key, built-in stop texts and a quit button are used. Otherwise the
        // config texts are used, and the quit text stands in for an empty proceed text.
        val activity = this

        Logger.debug(TAG, "displayConditionalCompletionView()", "Displaying conditional completion view.")

        title = getString(R.string.app_name)
        setConditionalMapView(true)
        displayReportingStatusView {
            deviceInfoHeaderView.visibility = View.VISIBLE

            val completionView = conditionalCompletionView
            if (!onlineConfig.getWorkflowJson().has("failure_completion")) {
                completionView.setCompletionTitle(getString(R.string.workflow_stopped))
                completionView.setCompletionMessage(getString(R.string.evaluation_stopped_on_answer))
                completionView.setProceedButtonText(getString(R.string.action_quit))
            } else {
                completionView.setCompletionTitle(onlineConfig.getConditionalCompletionTitle())
                completionView.setCompletionMessage(onlineConfig.getConditionalCompletionMessage())
                completionView.setCompletionImage(images[onlineConfig.getConditionalCompletionImageId()])
                if (onlineConfig.getConditionalCompletionProceedButtonText().isEmpty()) {
                    completionView.setProceedButtonText(getString(R.string.action_quit))
                } else {
                    completionView.setProceedButtonText(onlineConfig.getConditionalCompletionProceedButtonText())
                }
            }

            if (activity.onlineConfig.isCompleteToMapViewEnabled()) {
                completionView.setCompleteToMapView(true)
                completionView.showMapViewButtons()
                completionView.setPrimaryButtonText(activity.onlineConfig.getConditionalCompletionPrimaryButtonText())
                completionView.setSecondaryButtonText(activity.onlineConfig.getConditionalCompletionSecondaryButtonText())
            }

            // Unlike the regular completion view, this one is gated on the template itself rather
            // than on a template id.
            if (activity.onlineConfig.getConditionalCompletionEmailTemplate().isNotEmpty()) {
                completionView.setEmailOptional(activity.onlineConfig.isEmailOptional())
                completionView.setEmailLabel(activity.onlineConfig.getConditionalCompletionEmailLabel())
                completionView.setEmailDescription(activity.onlineConfig.getConditionalCompletionEmailDescription())
                completionView.showEmailInput()
            }

            completionView.setCompletionViewListener(object : CompletionView.CompletionViewListener {

                override fun onPrimaryButtonClicked() {
                    // Sends the email when one is entered and then always runs the map view check,
                    // whereas the regular completion view does only one of the two.
                    if (completionView.isEmailEntered()) {
                        activity.sendEmail(completionView.emailAddress,
                            emailTemplate = activity.onlineConfig.getConditionalCompletionEmailTemplate())
                    }
                    activity.checkMapViewReq()
                }

                override fun onProceedClicked() {
                    val finish = {
                        Logger.debug(TAG, "onProceedClicked()", "Completion view proceed button clicked.")
                        if (activity.onlineConfig.getConditionalCompletionUrl().isEmpty()) {
                            Logger.debug(TAG, "onProceedClicked()", "Conditional completion URL is empty, finish activity.")
                            activity.finish()
                        } else if (activity.openUri(activity.getCompletionUri(activity.onlineConfig.getConditionalCompletionUrl()))) {
                            Logger.debug(TAG, "onProceedClicked()", "Conditional completion URL opened successfully, finish activity.")
                            activity.finish()
                        }
                    }
                    if (completionView.isEmailEntered()) {
                        activity.sendEmail(completionView.emailAddress, finish, false,
                            activity.onlineConfig.getConditionalCompletionEmailTemplate())
                    } else {
                        finish.invoke()
                    }
                }

                override fun onQuitClicked() {
                    displayQuitConfirmDialog()
                }
            })
            navigationController.push(conditionalCompletionView)
        }
    }

    private fun getRequiredPermissions(): ArrayList<String> {
        // Uses a set so that permissions named by several sources are counted once.
        // READ_PHONE_STATE is added below API 29, and the three media permissions are added from
        // API 33. Every configured case id that fromId resolves adds its service permissions,
        // whether or not the case is supported. Only permissions not yet granted are returned; for
        // example, with everything granted the list is empty.
        Logger.debug(TAG, "getRequiredPermissions()", "Getting required permission from operation configurations.")

        val requiredPermissions: MutableSet<String> = HashSet()
        if (Build.VERSION.SDK_INT < 29) {
            requiredPermissions.add("android.permission.READ_PHONE_STATE")
        }
        if (Build.VERSION.SDK_INT >= 33) {
            requiredPermissions.add("android.permission.READ_MEDIA_IMAGES")
            requiredPermissions.add("android.permission.READ_MEDIA_AUDIO")
            requiredPermissions.add("android.permission.READ_MEDIA_VIDEO")
        }
        diagnosticsOperation?.run {
            for (value in getTestSetOptions().values) {
                // optJSONArray and optJSONObject return null for missing or mistyped entries, and
                // those entries are skipped rather than failing.
                val testCases = value.optJSONArray("cases") ?: continue
                for (i in 0 until testCases.length()) {
                    val testCase = testCases.optJSONObject(i) ?: continue
                    val testCaseType = DiagnosticsModel.TestCase.fromId(testCase.optInt("id"))
                    if (testCaseType != null) {
                        requiredPermissions.addAll(diagnosticsService.getTestCaseRequiredPermissions(testCaseType))
                    }
                }
            }
        }
        if (verifyOperation != null) {
            for (checkType in selectedVerifyChecks) {
                requiredPermissions.addAll(verifyService.getVerifyCheckRequiredPermissions(checkType))
            }
        }
        val requiredPermissionsList = ArrayList<String>()
        for (permission in requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requiredPermissionsList.add(permission)
            }
        }
        return requiredPermissionsList
    }

    private fun hasUnexecutedTestCases(): Boolean {
        // A case counts as unexecuted when it has no status or its last result is CANCELED. A
        // FAILED case has run and does not block proceeding by this rule.
        Logger.debug(TAG, "hasUnexecutedTestCases()", "Checking if test cases have been left unexecuted.")

        for (test_case in testCaseOptions.keys) {
            val status: TestCaseStatus? = testCaseStatuses[test_case]
            if (status == null || status.getResult() == DiagnosticsModel.CaseResult.TCR_CANCELED) {
                return true
            }
        }
        return false
    }

    private fun hasBlockingVerifyIssues(): Boolean {
        // Only checks in blockingVerifyChecks matter. Such a check blocks when it reports any
        // issue, or when its result is neither PASSED nor NOT_SUPPORTED. For example,
        // NOT_SUPPORTED with 0 issues passes, while PASSED with 2 issues blocks.
        Logger.debug(TAG, "hasBlockingVerifyIssues()", "Checking if blocking verify check issues have been found.")

        for (status in verifyCheckStatuses.values) {
            if (blockingVerifyChecks.contains(status.getCheckType()) && (status.getIssueCount() != 0 || status.getResult() !== VerifyResult.PASSED
                            && status.getResult() !== VerifyResult.NOT_SUPPORTED)) {
                return true
            }
        }
        return false
    }

    private fun initializeOperations() {
        // Runs on the background thread from onCreate, before identification. The queue order is
        // fixed as Diagnostics, Grading, Verify. The grading listener is registered statically
        // before the Grading operation is queued.
        Logger.debug(TAG, "initializeOperations()", "Initializing operations.")

        diagnosticsOperation = onlineConfig.getDiagnosticsOperation()
        diagnosticsOperation?.run {
            initializeTestSets()
            addOperationToQueue(this)
        }

        gradingOperation = onlineConfig.getGradingOperation()
        gradingOperation?.run {
            GradingActivity.setGradingListener(this@CustomWorkflowActivity)
            initializeGradingItems()
            addOperationToQueue(this)
        }
        verifyOperation = onlineConfig.getVerifyOperation()
        verifyOperation?.run {
            initializeVerifyChecks()
            addOperationToQueue(this)
        }
    }

    private fun initializeTestSets() {
        // Keeps the config order of the sets but only those the service supports. A set is removed
        // again if none of its listed cases is supported. For example, with ids 5 and 99 and only
        // 5 supported, the set stays with case 5 alone. A set with no options or no "cases" array
        // stays selected with no cases.
        Logger.debug(TAG, "initializeTestSets()", "Initializing Diagnostics test sets.")

        val supportedTestSets = diagnosticsService.getSupportedTestSets()
        diagnosticsOperation!!.getTestSets().forEach { testSet ->
            if (supportedTestSets.contains(testSet)) {
                selectedTestSets.add(testSet)
                val options = diagnosticsOperation!!.getTestSetOptions()[testSet]
                options?.run {
                    val testCases = this.optJSONArray("cases") ?: return@run
                    var operationRequired = false
                    val supportedCases = diagnosticsService.getSupportedTestCases(testSet)
                    for (i in 0 until testCases.length()) {
                        val testCase = testCases.optJSONObject(i) ?: continue
                        // optInt returns 0 for a missing "id", and fromId decides whether that
                        // maps to a case.
                        val testCaseType = DiagnosticsModel.TestCase.fromId(testCase.optInt("id"))
                        if (testCaseType != null && supportedCases.contains(testCaseType)) {
                            testCaseOptions[testCaseType] = testCase.optJSONObject("options") ?: JSONObject()
                            operationRequired = true
                        }
                    }
                    if (!operationRequired) {
                        selectedTestSets.remove(testSet)
                    }
                }
            }
        }
    }

    private fun initializeVerifyChecks() {
        // Every configured check is selected, with no support check, and a check listed twice
        // appears twice. sortWith is stable, so checks with the same sort order keep their config
        // order.
        Logger.debug(TAG, "initializeVerifyChecks()", "Initializing Verify checks.")

        verifyOperation!!.getChecks().forEach { checkConfig ->
            selectedVerifyChecks.add(checkConfig.getCheckType())
            if (checkConfig.getOptions().optBoolean("is_blocking")) {
                blockingVerifyChecks.add(checkConfig.getCheckType())
            }
        }
        selectedVerifyChecks.sortWith { check1: VerifyCheck, check2: VerifyCheck -> compareVerifyChecks(check1, check2) }
    }

    private fun initializeGradingItems() {
        Logger.debug(TAG, "initializeGradingItems()", "Initializing Grading items.")

        // Stores each item's info in config order for the analyze view.
        gradingOperation!!.getItems().forEach { item ->
            gradingItems.add(item.getInfo())
        }
    }

    private fun navigateBack() {
        // Decides by the current view. The permission and identifier screens return to user
        // identification when it is enabled, otherwise to the welcome root. The custom question
        // view handles back itself first. The analyze view steps from case list or instructions
        // back to the overview, else asks to quit. The completion screens never return to
        // analysis. Any other view is popped, and an empty stack finishes the activity.
        val currentView = navigationController.getCurrentView()

        if (currentView === permissionRequestView || currentView === deviceIdentifierInputView) {
            if (onlineConfig.isUserIdentificationEnabled()) {
                navigationController.remove(currentView)
                displayUserIdentification()
            } else {
                displayWelcomeView()
            }
        } else if (currentView === customQuestionView) {
            if (!customQuestionView.handleBack()) {
                if (onlineConfig.isUserIdentificationEnabled()) {
                    navigationController.remove(currentView)
                    displayUserIdentification()
                } else {
                    displayWelcomeView()
                }
            }
        } else if (currentView === analyzeView) {
            if (analyzeView.getDisplayedTestSet() != null) {
                displayOperationResults()
            } else if (verifyInstructionsView.isDisplayed()) {
                navigationController.remove(verifyInstructionsView)
                displayOperationResults()
            } else {
                displayQuitConfirmDialog()
            }
        } else if (currentView === completionView) {
            displayQuitConfirmDialog()
        } else if (currentView === completionMapView) {
            deviceInfoHeaderView.visibility = View.VISIBLE
            navigationController.remove(completionMapView)
        } else if (currentView === conditionalCompletionView) {
            navigationController.remove(conditionalCompletionView)
            // Going back from the conditional completion view shows the questions again.
            // displayCustomQuestions will not reload them because questionsResolved is already
            // true.
            displayCustomQuestions()
        } else if (currentView === reportingStatusView) {
            displayQuitConfirmDialog()
        } else if (currentView === verifyInstructionsView) {
            navigationController.remove(verifyInstructionsView)
            displayOperationResults()
        } else if(currentView == emailErrorView) {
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

    private fun releaseResources() {
        // Stops both sessions and removes the listeners that the lazy service initializers
        // registered.
        Logger.debug(TAG, "releaseResources()", "Releasing resources.")

        deviceInformation.removeListener(this)
        diagnosticsService.stopSession()
        diagnosticsService.unregisterListener(null, this)
        verifyService.stopSession()
        verifyService.unregisterListener(null, this)
    }

    /*
     * Listener for detecting changes in device information.
     */
    private val deviceInfoListener: DeviceInformation.Listener = object : DeviceInformation.Listener {
        // Proceeds immediately because permissions are requested through this activity's own
        // permission view in requestPermissions.
        override fun onPermissionsNeeded(permissions: Array<String>, callback: DeviceInformation.PermissionCallback) {
            Logger.debug(TAG, "onPermissionsNeeded()", "Device information permissions needed.")

            callback.proceed()
        }

        // On each update the header is refreshed and the configured device information settings
        // are applied again.
        override fun onDeviceInformationUpdated(deviceInformation: DeviceInformation) {
            Logger.debug(TAG, "onDeviceInformationUpdated()", "Device information updated.")

            deviceInfoHeaderView.update(deviceInformation)
            deviceInformation.setConfiguration(onlineConfig.getDeviceInformationConfig())
        }
    }

    /*
     * AnalyzeView Listener to react to user input.
     */
    private val testCaseListener: AnalyzeView.AnalyzeViewListener = object : AnalyzeView.AnalyzeViewListener {
        // Reachable only when displayOperationResults has enabled proceed: idle, no blocking
        // failure and no unexecuted case.
        override fun onProceedClicked() {
            Logger.debug(TAG, "onProceedClicked()", "Analyze view proceed button clicked.")
            displayCompletionView()
        }

        override fun onQuitClicked() {
            Logger.debug(TAG, "onQuitClicked()", "Analyze view quit button clicked.")
            displayQuitConfirmDialog()
        }

        @Synchronized
        override fun onRecheckClicked() {
            Logger.debug(TAG, "onRecheckClicked()", "Analyze view recheck button clicked.")

            if (!operationOngoing) {
                verifyCheckStatuses.clear()
                verifyOperation = onlineConfig.getVerifyOperation()
                addOperationToQueue(verifyOperation!!)
                runNextOperation()
            }
        }

        @Synchronized
        override fun onTestSetSelected(testSet: DiagnosticsModel.TestSet, canRetry: Boolean) {
            if (!operationOngoing) {
                displayTestCaseResults(testSet, canRetry)
            }
        }

        @Synchronized
        override fun onTestCaseSelected(testCase: DiagnosticsModel.TestCase) {
            // Selecting a single case queues a one-case Diagnostics operation with that case's
            // options; like the other actions it is refused while an operation runs.
            val diagnosticsOperation = onlineConfig.getDiagnosticsOperation()
            if (!operationOngoing && diagnosticsOperation != null) {
                val collectedTestCases: MutableMap<DiagnosticsModel.TestSet, JSONObject> = HashMap()
                val testCaseJson =
                    JSONObject().put("id", DiagnosticsModel.TestCase.getId(testCase)).put("options", testCaseOptions[testCase])
                val testCasesArray = JSONArray().put(testCaseJson)
                collectedTestCases[DiagnosticsModel.TestCase.getTestSet(testCase)] = JSONObject().put("cases", testCasesArray)
                val operation = DiagnosticsOperationConfig(diagnosticsOperation)
                operation.setTestSets(ArrayList(collectedTestCases.keys))
                operation.setTestSetOptions(collectedTestCases)
                addOperationToQueue(operation)
                runNextOperation()
            }
        }

        @Synchronized
        override fun onVerifyCheckSelected(checkType: VerifyCheck) {
            if (!operationOngoing) {
                displayVerifyInstructions(checkType)
            }
        }
    }

    /**
     * Shows CONNECTING first, then runs the rest on a new thread in a fixed order. The reporter is
     * set up before identification because the identify callback uses it. Operations are set up
     * before the welcome view so the permission and operation lists exist when the user proceeds.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        deviceInfoHeaderView.visibility = View.GONE
        displayConnectionView(ConnectionState.ConnectionStatus.CONNECTING)
        Thread {
            initializeReporter()
            initializeOperations()
            identifyDevice()
        }.start()
    }

    /**
     * Releases resources after the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
    }

    /**
     * The back key is always consumed. navigateBack alone decides whether to go back, ask to quit,
     * or finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Item id 0 triggers retry(), and the home arrow behaves like the back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            0 -> {
                retry()
                true
            }
            android.R.id.home -> {
                navigateBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Request code 100 gets the map view permission title, and other codes keep the view's current
     * title. Proceed issues the system request with the same code, so the answer reaches
     * onRequestPermissionsResult under that code. Quit finishes the activity.
     */
    override fun displayPermissionView(requiredPermissionRationales: ArrayList<CharSequence>,
                                       permissions: Array<String>, requestCode: Int) {
        deviceInfoHeaderView.visibility = View.GONE
        if (requestCode == 100) {
            permissionRequestView.setPermissionTitle(resources.getString(R.string.permission_mapview_title))
        }
        permissionRequestView.showPermissions(requiredPermissionRationales,
            object  : PermissionRequestView.PermissionRequestListener {
                override fun onProceedClicked() {
                    ActivityCompat.requestPermissions(this@CustomWorkflowActivity,
                        permissions, requestCode)
                }

                override fun onQuitClicked() {
                    finish()
                }
            })
        navigationController.push(permissionRequestView)
    }

    /*
     * Permission-related methods.
     */
    override fun onPermissionsNeeded(permissions: Array<String>,
                                     callback: DeviceInformation.PermissionCallback) {
        // Displaying permission rationales is done manually by using the displayPermissionView() method.
        callback.proceed()
    }

    override fun onDeviceInformationUpdated(deviceInformation: DeviceInformation) {
        // Device information updates are handled by deviceInfoListener.
    }

    override fun onPermissionsNeeded(permissions: Array<String>,
                                     callback: DiagnosticsService.PermissionCallback) {
        // Displaying permission rationales is done manually by using the displayPermissionView() method.
        callback.proceed()
    }

    /**
     * An empty grantResults array, which Android delivers for an interrupted request, changes
     * nothing. For locationRequestCode only the first result is checked. For code 0 the workflow
     * continues to identifier entry whether permissions were granted or denied, and device
     * information is refreshed.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty()) {
            if (requestCode == locationRequestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    navigationController.remove(permissionRequestView)
                    displayMapView()
                } else {
                    displayLocationDialog()
                }
            } else if (requestCode == 0) {
                requestDeviceIdentifiers()
                deviceInformation.refresh()
            }
        }
    }

    /*
     * Diagnostics service-related methods.
     */
    override fun onTestCaseStarted(operationID: UUID,
                                   testCaseStatus: TestCaseStatus) {
        // Each of the three case callbacks replaces the stored status, so testCaseStatuses always
        // reflects the latest event before the view is updated.
        Logger.debug(TAG, "onTestCaseStarted()", "Diagnostics test case started: " + testCaseStatus.getTestCase())

        val testCase = testCaseStatus.getTestCase()
        testCaseStatuses[testCase] = testCaseStatus
        analyzeView.setTestCaseStarted(testCaseStatus)
    }

    override fun onTestCaseProgress(operationID: UUID,
                                    testCaseStatus: TestCaseStatus) {
        Logger.debug(TAG, "onTestCaseProgress()", "Diagnostics test case progress: " + testCaseStatus.getTestCase())

        val testCase = testCaseStatus.getTestCase()
        testCaseStatuses[testCase] = testCaseStatus
        analyzeView.setTestCaseProgress(testCaseStatus)
    }

    override fun onTestCaseFinished(operationID: UUID,
                                    testCaseStatus: TestCaseStatus) {
        Logger.debug(TAG, "onTestCaseFinished()", "Diagnostics test case finished: " + testCaseStatus.getTestCase())

        val testCase = testCaseStatus.getTestCase()
        testCaseStatuses[testCase] = testCaseStatus
        analyzeView.setTestCaseFinished(testCaseStatus)
    }

    /**
     * The analyze view is updated first, and the service is then notified that the set has
     * started.
     */
    override fun onTestSetStarted(operationID: UUID, testSetStatus: TestSetStatus) {
        Logger.debug(TAG, "onTestSetStarted()", "Diagnostics test set started: " + testSetStatus.getTestSet())

        analyzeView.setTestSetStarted(testSetStatus)
        diagnosticsService.notifyTestSetStarted()
    }

    override fun onTestSetProgress(operationID: UUID, testSetStatus: TestSetStatus) {
        Logger.debug(TAG, "onTestSetProgress()", "Diagnostics test set progress: " + testSetStatus.getTestSet())

        analyzeView.setTestSetProgress(testSetStatus)
    }

    /**
     * The status refresh is delayed by 500 ms and skipped entirely while the quit confirmation
     * dialog is visible.
     */
    override fun onTestSetFinished(operationID: UUID, testSetStatus: TestSetStatus) {
        Logger.debug(TAG, "onTestSetFinished()", "Diagnostics test set finished: " + testSetStatus.getTestSet())

        analyzeView.setTestSetFinished(testSetStatus)
        if (!quitConfirmDialogVisible) {
            handler.postDelayed({ refreshDiagnosticsStatus() }, 500)
        }
    }

    override fun onOperationStarted(operationID: UUID,
                                    operationStatus: DiagnosticsOperationStatus) {
        Logger.debug(TAG, "onOperationStarted()", "Diagnostics operation started: " + operationStatus.getId())

        // Keyed by the operation id string, like the custom question report. The report status
        // view reads these entries.
        operationReportStatuses[operationStatus.getId().toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
    }

    override fun onOperationFinished(operationID: UUID,
                                     operationStatus: DiagnosticsOperationStatus) {
        Logger.debug(TAG, "onOperationFinished()", "Diagnostics operation finished: " + operationStatus.getId())

        // Continues the queue; the next Diagnostics, Grading or Verify operation starts, or
        // analysis finishes.
        runNextOperation()
    }

    /*
     * Verify service-related methods.
     */
    override fun onPermissionsNeeded(permissions: Array<String>,
                                     callback: VerifyService.VerifyPermissionCallback) {
        // Displaying permission rationales is done manually by using the displayPermissionView() method.
        callback.proceed()
    }

    override fun onCheckStarted(operationID: UUID,
                                check: VerifyCheckStatus) {
        // The blocking flag lets the view mark blocking checks. If this check's instructions are
        // open, they switch to the running state.
        Logger.debug(TAG, "onCheckStarted()", "Verify check started: " + check.getCheckType())

        val checkType = check.getCheckType()
        verifyCheckStatuses[checkType] = check
        analyzeView.setCheckStarted(check, blockingVerifyChecks.contains(check.getCheckType()))

        if (verifyInstructionsView.isDisplayed() && verifyInstructionsView.getCheckType() === check.getCheckType()) {
            verifyInstructionsView.setCheckRunning(true)
        }
    }

    override fun onCheckFinished(operationID: UUID,
                                 check: VerifyCheckStatus) {
        Logger.debug(TAG, "onCheckFinished()", "Verify check finished: " + check.getCheckType())

        val checkType = check.getCheckType()
        verifyCheckStatuses[checkType] = check
        // If this check's instructions are open, a non-PASSED result updates them in place. A
        // PASSED result goes back through navigateBack, which removes the instructions and shows
        // the overview.
        analyzeView.setCheckFinished(check, blockingVerifyChecks.contains(check.getCheckType()))

        if (verifyInstructionsView.isDisplayed() && verifyInstructionsView.getCheckType() === check.getCheckType()) {
            if (check.getResult() !== VerifyResult.PASSED) {
                verifyInstructionsView.setCheckStatus(check)
            } else {
                navigateBack()
            }
        }
    }

    override fun onOperationStarted(operationID: UUID,
                                    operationStatus: VerifyOperationStatus) {
        Logger.debug(TAG, "onOperationStarted()", "Verify operation started: " + operationStatus.getId())

        // The operation is marked IN_PROGRESS under its id string, the same as Diagnostics.
        analyzeView.setVerifyStarted()
        operationReportStatuses[operationStatus.getId().toString()] = ReportStatusView.ReportStatus.IN_PROGRESS
    }

    override fun onOperationFinished(operationID: UUID,
                                     operationStatus: VerifyOperationStatus) {
        Logger.debug(TAG, "onOperationFinished()", "Verify operation finished: " + operationStatus.getId())

        // The view is marked finished before the queue moves on.
        analyzeView.setVerifyFinished()
        runNextOperation()
    }

    /*
     * GradingActivity.GradingListener Listener to react to events.
     */
    override fun onOperationFinished(status: GradingActivity.GradingResult) {
        // Reaches here through the listener registered in initializeOperations. The grading result
        // is shown and the queue continues.
        Logger.debug(TAG, "onOperationFinished()", "Grading operation finished.")

        analyzeView.setGradingResult(status)
        runNextOperation()
    }

    /**
     * Nothing needs to change when grading starts, so it only logs.
     */
    override fun onOperationStarted() {
        Logger.debug(TAG, "onOperationStarted()", "Grading operation started.")
    }

    companion object {
        private const val TAG = "CustomWorkflowActivity"

        /*
         * Other methods.
         */
        private fun compareVerifyChecks(check1: VerifyCheck, check2: VerifyCheck): Int {
            // Three-way comparison on VerifyCheck sort order; for example, sort orders 2 and 5
            // give -1, and equal orders give 0.
            return if (VerifyCheck.getSortOrder(check1) < VerifyCheck.getSortOrder(check2)) {
                -1
            } else if (VerifyCheck.getSortOrder(check1) == VerifyCheck.getSortOrder(check2)) 0 else 1
        }

        private fun compareTestCases(test1: DiagnosticsModel.TestCase, test2: DiagnosticsModel.TestCase): Int {
            // Orders cases by their numeric id; for example, ids 9 and 4 give 1, so case 4 is
            // placed first.
            return if (DiagnosticsModel.TestCase.getId(test1) < DiagnosticsModel.TestCase.getId(test2)) {
                -1
            } else if (DiagnosticsModel.TestCase.getId(test1) == DiagnosticsModel.TestCase.getId(test2)) 0 else 1
        }
    }
}
