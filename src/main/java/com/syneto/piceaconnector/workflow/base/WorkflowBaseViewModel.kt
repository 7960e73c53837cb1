package com.syneto.piceaconnector.workflow.base

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syneto.diagnosticsservice.DiagnosticsInstanceReporter
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.constants.VerifyConstants.CheckType
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.DeviceInfoConfig
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.helpermodule.network.common.Event
import com.syneto.helpermodule.network.repository.GeneralRepository
import com.syneto.helpermodule.utils.AppStateManager
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.Utils
import com.syneto.piceaconnector.workflow.base.fragments.BaseReportingStatusFragment.ReportingStatus
import com.syneto.piceaconnector.workflow.base.fragments.ConnectionStatus
import com.syneto.reportingservice.Reporter
import com.syneto.reportingservice.Reporter.ReportingListener
import com.syneto.reportingservice.ReportingSessionConfig
import com.syneto.tradeinservice.TradeInOffer
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.VerifyService.VerifyOperationListener
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.Result

import kotlinx.coroutines.launch

import org.json.JSONObject

abstract class WorkflowBaseViewModel(
    private val generalRepository: GeneralRepository,
    val appStateManager: AppStateManager,
    @ApplicationContext private val applicationContext: Context,
) : ViewModel(), VerifyService.VerifyOperationListener, DiagnosticsOperationListener {
    /**
     * Diagnostics events are only received after initializeOperations() registers this listener,
     * while Verify registers at construction.
     */
    protected var diagnosticsService = DiagnosticsService.getInstance()
    var verifyService: VerifyService = VerifyService.getInstance(applicationContext).apply {
        // A null operation ID is passed when registering and unregistering this ViewModel as the
        // listener.
        registerOperationListener(null, this@WorkflowBaseViewModel)
    }
    var reporter: Reporter? = null

    // Used to store test cases and test sets available
    var testCases = ArrayList<TestCase>()
    val testSets = ArrayList<TestSet>()
    // Used to store test cases configured in the Online Configuration
    val testCaseOptions = ConcurrentHashMap<TestCase, Options>()
    // Used to store checks configured in the Online Configuration
    val verifyChecks = ArrayList<CheckType>()
    val blockingChecks = ArrayList<CheckType>()

    // Type of the operation that is currently running
    var currentFlowType = FlowType.DIAGNOSTIC

    // Used to keep track of the reporting status in BaseReportingStatusFragment.
    val operationReportStatuses = ConcurrentHashMap<String, ReportingStatus>()
    // Used to keep track of the Verify check statuses.
    val verifyCheckStatuses = ConcurrentHashMap<CheckType, VerifyCheckStatus>()

    val images = HashMap<String, Bitmap?>()    // HashMap containing bitmaps of welcome, trade-in, completion and conditional completion images.

    lateinit var verifyOperationListener: VerifyOperationListener
    lateinit var diagnosticsOperationListener: DiagnosticsOperationListener
    var analyzeDisplayedTestSet: TestSet? = null

    protected var hasTestOperation = false

    private var imagesDownloaded = 0

    // Downloaded content of linked pages
    private val _getLinkContentEvent = MutableLiveData<Event<Result<JSONObject?>>>()
    val getLinkContentEvent: LiveData<Event<Result<JSONObject?>>> = _getLinkContentEvent

    private val _connectionStatus = MutableLiveData<ConnectionStatus>()
    val connectionStatus: LiveData<ConnectionStatus> = _connectionStatus

    private val _backEvent = MutableLiveData<Boolean>()         // Triggers navigating to the previous fragment.
    val backEvent: LiveData<Boolean> = _backEvent

    private val _imagesDownloadedEvent = MutableLiveData<Unit>()     // Triggered when all workflow provided images have been downloaded.
    val imagesDownloadedEvent: LiveData<Unit> = _imagesDownloadedEvent

    private val _reportingEvent = MutableLiveData<Unit>()     // Triggered when Reporter sends reports.
    val reportingEvent: LiveData<Unit> = _reportingEvent

    protected val _displayOfferDetailsEvent = MutableLiveData<TradeInOffer>()
    val displayOfferDetailsEvent: LiveData<TradeInOffer> = _displayOfferDetailsEvent

    protected val _operationResultEvent = MutableLiveData<Unit>()       // Triggers displaying the operation results
    val operationResultEvent: LiveData<Unit> = _operationResultEvent

    protected val _onRecheckClickedEvent = MutableLiveData<Unit>()  // Triggered when a recheck is requested.
    val onRecheckClickedEvent: LiveData<Unit> = _onRecheckClickedEvent

    protected val _checkStartedEvent = MutableLiveData<VerifyCheckStatus>()  // Triggered when a Verify check starts.
    val checkStartedEvent: LiveData<VerifyCheckStatus> = _checkStartedEvent
    protected val _checkFinishedEvent = MutableLiveData<VerifyCheckStatus>() // Triggered when a Verify check finishes.
    val checkFinishedEvent: LiveData<VerifyCheckStatus> = _checkFinishedEvent

    protected var analyzeVerifyListener: VerifyOperationListener? = null
        set(value) {
            field = value
        }

    protected var analyzeDiagnosticsListener: DiagnosticsOperationListener? = null
        set(value) {
            field = value
        }

    /**
     * Current status of Diagnostics operations reporting.
     */
    val reportingStatus: ReportingStatus
        get() = when {
            // IN_PROGRESS takes priority over ERROR, so an error is reported only once no
            // operation is still reporting. An empty map yields DONE.
            operationReportStatuses.containsValue(ReportingStatus.IN_PROGRESS) -> ReportingStatus.IN_PROGRESS
            operationReportStatuses.containsValue(ReportingStatus.ERROR) -> ReportingStatus.ERROR
            else -> ReportingStatus.DONE
        }

    /**
     * Initializes the listeners that operation events are forwarded to.
     * @param verifyListener to listen for Verify operation
     * @param diagnosticsListener to listen for Diagnostics operation
     */
    fun initializeListeners(verifyListener: VerifyOperationListener, diagnosticsListener: DiagnosticsOperationListener) {
        verifyOperationListener = verifyListener
        diagnosticsOperationListener = diagnosticsListener
    }

    val isOperationOngoing get() = appStateManager.isOperationOngoing()

    val isDiagnosticOperation get() = appStateManager.isDiagnosticOperation()

    abstract fun selectTestCase(testCase: TestCase)

    /**
     * Gets VerifyOperation configuration from AppStateManager.
     * @return OperationConfigurationDetails for VerifyOperation
     */
    val verifyOperationConfig: OperationConfigurationDetails? get() = appStateManager.getVerifyOperationConfig()

    /**
     * Gets DiagnosticsOperation configuration from AppStateManager.
     * @return OperationConfigurationDetails for DiagnosticsOperation
     */
    val diagnosticsOperationConfig: OperationConfigurationDetails? get() = appStateManager.getDiagnosticsOperationConfig()

    /**
     * Gets OnlineConfig from AppStateManager.
     * @return OnlineConfig object
     */
    val onlineConfig: OnlineConfig get() = appStateManager.getOnlineConfigEntity()!!

    /**
     * Gets SessionConfig from OnlineConfig
     * @return  SessionConfig object
     */
    val sessionConfig: DiagnosticsSessionConfig get() = onlineConfig.sessionConfiguration

    /**
     * Gets OperationConfiguration for TradeIn from OnlineConfig.
     */
    val tradeInOperationConfig: OperationConfiguration? get() = onlineConfig.tradeInOperationConfig

    /**
     * Gets the device information configuration from OnlineConfig.
     * @return Device information configuration
     */
    private fun getDeviceInformationConfig(): DeviceInfoConfig {
        return onlineConfig.getDeviceInformationConfig()
    }

    /**
     * Gets the return URL from OnlineConfig.
     * @return Return URL
     */
    fun getReturnUrl() = onlineConfig.piceaOneReturnUrl

    /**
     * Gets Uri for completion fragment. Parameters are added to the same url received from OnlineConfig
     * @return Completion Uri
     */
    val completionUri: Uri get() = constructUri(onlineConfig.completionURL)

    /**
     * Gets Uri for conditional completion fragment. Parameters are added to the same url received from OnlineConfig
     * @return Conditional completion Uri
     */
    val conditionalCompletionUri: Uri get() = constructUri(onlineConfig.conditionalCompletionURL)

    /**
     * Gets Uri for the continue fragment. Parameters are added to the same url received from OnlineConfig
     * @return Continue Uri
     */
    val continueUri: Uri get() = constructUri(onlineConfig.continueActionURL)

    /**
     * Checks whether the current workflow is restored along with a running operation.
     * @return True if workflow is restored and an operation is running, otherwise False
     */
    val isRestoreHasRunningOperation get() = appStateManager.isRestoredWorkflow && appStateManager.hasCurrentOperation()

    /**
     * Get from AppStateManager list of TestCase statuses for the current workflow.
     * @return List of test cases
     */
    fun getTestCaseStatuses() = appStateManager.testCaseStatuses

    /**
     * Get from AppStateManager list of TestSets statuses for the current workflow.
     * @return List of test sets
     */
    fun getTestSetStatuses() = appStateManager.testSetStatuses

    // To check if a workflow is available to run or not
    val hasWorkflow: Boolean
        get() = appStateManager.getOnlineConfigEntity() != null

    // Removes all the cached data for the running workflow
    fun removeCachedWorkflow() = appStateManager.clearState()

    /**
     * setValue must run on the main thread; the back events use postValue and may be called from
     * any thread.
     */
    fun setConnectionStatus(value: ConnectionStatus) = _connectionStatus.setValue(value)

    fun addBackEvent() = _backEvent.postValue(true)

    fun handleBackEvent() = _backEvent.postValue(false)

    fun getVerifyCheckStatus(checkType: CheckType): VerifyCheckStatus? = verifyCheckStatuses[checkType]

    abstract fun retryAction()

    abstract fun recheckOnSelection()

    /**
     * Constructs Return Uri by appending SessionID, CustomerID and language parameters to the provided Uri.
     * @param urlString url to append parameters to.
     * @return Constructed Uri with parameters
     */
    private fun constructUri(urlString: String): Uri{
        // session_id, customer_id and lang are appended to any query the configured URL already
        // has. onlineConfig throws if no workflow is loaded.
        return  Uri.parse(urlString)
            .buildUpon()
            .appendQueryParameter("session_id", onlineConfig.sessionId)
            .appendQueryParameter("customer_id", onlineConfig.customerId)
            .appendQueryParameter("lang", Utils.getLanguage())
            .build()
    }

    fun setInstanceReporter(reporter: DiagnosticsInstanceReporter){
        diagnosticsService.setInstanceReporter(reporter)
    }

    /**
     * closes Diagnostics & Verify services operation sessions, stops the workflow and
     * unregister Diagnostics, Verify and Reporter operation listeners.
     */
    open fun releaseResources() {
        Log.d(TAG, "releaseResources()",

            "Releasing resources.")

        // Sessions are closed before their listeners are unregistered, so closing events can still
        // reach this ViewModel.
        diagnosticsService.closeSession(applicationContext)
        diagnosticsService.unregisterOperationListener(null, this)
        verifyService.closeSession()
        verifyService.unregisterOperationListener(null, this)
        // The stop report is sent before the reporting listener is removed.
        reporter?.sendSessionStopReport()
        reporter?.unregisterReportingListener(reportingListener)
    }

    /**
     * Cleans up all the loaded operation data.
     * Supposed to be overridden by derived classes for some additional house keeping.
     */
    open fun reset() {
        currentFlowType = FlowType.DIAGNOSTIC
        // reporter is only dropped here, not unregistered; releaseResources() handles
        // unregistering the listener.
        reporter = null
        operationReportStatuses.clear()
        testCases.clear()
        testSets.clear()
        verifyChecks.clear()
        blockingChecks.clear()
        testCaseOptions.clear()
        // Clearing AppStateManager also removes the queue and stored statuses, so after reset a
        // new workflow must be set up again.
        appStateManager.clearState()

        verifyCheckStatuses.clear()
    }

    // Sets listeners for the analyzeFragment
    fun setListeners(verifyListener: VerifyOperationListener, diagnosticsListener : DiagnosticsOperationListener) {
        analyzeVerifyListener = verifyListener
        analyzeDiagnosticsListener = diagnosticsListener
    }

    // Removes listeners from the analyzeFragment
    fun removeListeners() {
        analyzeVerifyListener = null
        analyzeDiagnosticsListener = null
    }

    abstract val hasOperations: Boolean

    abstract fun addOperationResultEvent()

    /**
     * Logic to perform when all queued operations are finished.
     * Implemented by the derived classes.
     */
    abstract fun analyzingFinished()

    /**
     * Downloads workflow images provided by the workflow.
     */
    fun fetchWorkflowImages() {
        Log.d(TAG, "fetchWorkflowImages()", "Fetching workflow images.")
        var imageURL = onlineConfig.welcomeImageURL
        // Keys are inserted before any download starts so that images.size is the final total when
        // callbacks begin counting.
        images[imageURL] = null
        imageURL = onlineConfig.tradeInImageURL
        images[imageURL] = null
        imageURL = onlineConfig.completionImageURL
        images[imageURL] = null
        imageURL= onlineConfig.conditionalCompletionImageURL
        images[imageURL] = null
        // Iteration finishes before any callback writes to images, because launch only schedules
        // the coroutine; writes replace values for existing keys only.
        for (url in images.keys) {
            downloadImage(url) { bitmap ->
                images[url] = bitmap
                imageDownloaded()
            }
        }
    }

    /**
     * Downloads an image from the provided url.
     * @param url Url to download the image from.
     * @param completed Callback that returns the downloaded image.
     */
    private fun downloadImage(url: String, completed: (Bitmap?) -> Unit) {
        viewModelScope.launch {
            val img = generalRepository.downloadBitmap(url)
            completed(img)
        }
    }

    /**
     * Function to be called every time a workflow image is downloaded.
     * Once all images have been downloaded, notifies interested parties.
     */
    private fun imageDownloaded() {
        Log.d(TAG, "imageDownloaded()", "Workflow image downloaded.")
        imagesDownloaded++
        if (imagesDownloaded == images.size) {
            Log.d(TAG, "imageDownloaded()", "All workflow images downloaded.")
            _imagesDownloadedEvent.postValue(Unit)
        }
    }

    fun getLinkContent(url: String) {
        viewModelScope.launch {
            val response = generalRepository.getUrlContent(url)
            _getLinkContentEvent.postValue(Event(response))
        }
    }

    fun registerDeviceToDeviceDatabase(deviceInformation: DeviceInformation) {
        deviceInformation.registerDeviceToDeviceDatabase(getDeviceInformationConfig())
    }

    // Registers listeners and Initialize operations based on OnlineConfig
    open fun initializeOperations() {
        Log.d(TAG, "initializeOperations()",

            "Initializing operations.")
        diagnosticsService.registerOperationListener(null, this)
        val diagnosticsConfig = onlineConfig.diagnosticsOperationConfig
        if (diagnosticsConfig != null) {
            initializeTestSets()
            // On a restored workflow the queue already comes from AppStateManager, so operations
            // are not queued again; test sets and checks are still rebuilt because they live only
            // in this ViewModel.
            if (!appStateManager.isRestoredWorkflow) {
                addOperationToQueue(diagnosticsConfig)
            }
        }
        val verifyConfig = onlineConfig.verifyOperationConfig
        if (verifyConfig != null) {
            initializeVerifyChecks()
            if (!appStateManager.isRestoredWorkflow) {
                addOperationToQueue(verifyConfig)
            }
        }
    }

    fun initializeTestCases() {
        // Test cases are rebuilt from the configured options and ordered by their integer IDs, for
        // example IDs 7, 2, 5 become 2, 5, 7.
        testCases = ArrayList(testCaseOptions.keys)
        // Subtraction comparison is used here, so ordering relies on the IDs being small enough
        // not to overflow an Int.
        testCases.sortWith(Comparator { o1, o2 -> TestCase.toInteger(o1) - TestCase.toInteger(o2) })
    }

    private fun initializeTestSets() {
        Log.d(TAG, "initializeTestSets()",

            "Initializing Diagnostics test sets.")
        // Requires a Diagnostics configuration with test sets and test set options in
        // AppStateManager; a missing value throws a NullPointerException.
        for (testSet in appStateManager.getDiagnosticsOperationConfig()!!.testSets!!) {
            testSets.add(testSet)
            val testSetOptions = appStateManager.getDiagnosticsOperationConfig()!!.testSetOptions!!.get(testSet)
            if (testSetOptions != null) {
                for (testCase in testSetOptions.cases) {
                    val test = TestCase.fromInteger(testCase.id)
                    // IDs that do not map to a known TestCase are skipped and do not set
                    // hasTestOperation.
                    if (test != null) {
                        testCaseOptions[test] = testCase.options
                        hasTestOperation = true
                    }
                }
            }
        }
    }

    private fun initializeVerifyChecks() {
        Log.d(TAG, "initializeVerifyChecks()",

            "Initializing Verify checks.")
        // Requires a Verify configuration with a checks list; a missing value throws a
        // NullPointerException.
        for (check in appStateManager.getVerifyOperationConfig()!!.checks!!) {
            val checkType = CheckType.fromInteger(check.id)
            verifyChecks.add(checkType)
            if (check.options.isBlocking) {
                blockingChecks.add(checkType)
            }
        }
        // Checks are ordered by their integer IDs, for example 3, 1 becomes 1, 3; blockingChecks
        // keeps configuration order.
        verifyChecks.sortWith(Comparator { o1, o2 -> CheckType.toInteger(o1) - CheckType.toInteger(o2) })
    }

    /**
     * Initializes Reporter object.
     * @param context Calling context.
     */
    fun initializeReporter(context: Context) {
        Log.d(TAG, "initializeReporter()", "Initializing Reporter.")
        // The listener is registered on each new Reporter; calling this again replaces the
        // reporter without unregistering the old listener.
        reporter = Reporter(context, ReportingSessionConfig(sessionConfig)).apply {
            registerReportingListener(reportingListener)
        }
    }

    /**
     * Adds a new operation reportingID and it's reporting status in IN_PROGRESS to operationReportStatuses.
     * @param reportID UUID of the reporting operationID
     */
    fun addOperationReportStatuses(reportID: UUID) {
        operationReportStatuses.put(reportID.toString(), ReportingStatus.IN_PROGRESS)
    }

    /**
     * Queue changes and starting the next operation are synchronized on this ViewModel so that
     * finished callbacks from different services cannot interleave.
     */
    @Synchronized
    protected fun addOperationToQueue(operationConfig: OperationConfigurationDetails, index: Int? = null) {
        Log.d(TAG, "addOperationToQueue()",
            "Adding new operation to the queue with type : ${operationConfig.operationType.name}")
        appStateManager.addOperationToQueue(operationConfig, index)
    }

    @Synchronized
    fun runNextOperation() {
        Log.d(TAG, "runNextOperation()",

            "Running next operation from the queue.")
        // A current operation left in AppStateManager, for example after a restored workflow, is
        // resumed before a new one is taken from the queue. When both are null the queue is empty
        // and analyzingFinished() runs instead.
        val operationConfig = appStateManager.getCurrentOperation() ?: appStateManager.startNextOperation()
        if (operationConfig != null) {
            runOperation(operationConfig)
        } else {
            Log.d(TAG, "runNextOperation()",

                "No operations in the queue.")
            analyzingFinished()
        }
    }

    private fun runOperation(operationConfig: OperationConfigurationDetails) {
        // currentFlowType is updated before the start call so it is already current when the
        // service starts sending events.
        currentFlowType = operationConfig.operationType
        when (currentFlowType) {
            FlowType.VERIFY -> {
                Log.d(TAG, "runNextOperation()",

                    "Starting Verify operation.")
                verifyService.startOperation(operationConfig)
            }
            FlowType.DIAGNOSTIC -> {
                Log.d(TAG, "runNextOperation()", "Starting Diagnostics operation.")
                diagnosticsService.startOperation(operationConfig, applicationContext)
                // Previously stored test case statuses are pushed back into the service so a
                // restored or resumed operation keeps earlier results.
                diagnosticsService.restoreTestCaseStatuses(getTestCaseStatuses().map { it.value })
            }
            FlowType.GRADING -> {
                startGradingOperation()
            }
        }
    }

    open fun startGradingOperation() {}

    // Shows the results once every test case of the displayed test set has passed or is not supported by the device.
    fun analyzingFinishedAction() {
        // Only test cases of the displayed test set are checked; a missing status counts as not
        // finished and stops the result event.
        for (k in testCases) {
            if (TestCase.getTestSet(k) == analyzeDisplayedTestSet) {
                val status = appStateManager.getTestCaseStatus(k)
                if (status?.testCaseResult != TestCaseResult.TCR_PASSED &&
                    status?.testCaseResult != TestCaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE) {
                    return
                }
            }
        }
        addOperationResultEvent()
    }

    fun resumeWorkflow() {
        diagnosticsService.resume()
    }

    /**
     * Iterates through the list of test cases and checks if they have been executed or not.
     * @return True if any test case has not been executed, otherwise False
     */
    fun hasUnExecutedTestCases() : Boolean {
        Log.d(TAG, "hasUnExecutedTestCases()", "Checking if test cases have been left unExecuted.")
        for (testCase in testCases) {
            val testCaseStatus = appStateManager.getTestCaseStatus(testCase)
            // A case with no status yet, or one that was canceled, counts as not executed.
            if (testCaseStatus == null || testCaseStatus.testCaseResult == TestCaseResult.TCR_CANCELED) {
                return true
            }
        }
        return false
    }

    /*** DiagnosticsOperationListener overrides  ***/

    override fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus) {
        Log.d(
            TAG, "onTestCaseStarted()",
            "Diagnostics test case started: ${caseStatus.testCase}"
        )

        // The status is stored before forwarding so the forwarded listener can read the latest
        // value from AppStateManager.
        appStateManager.setTestCaseStatus(caseStatus.testCase, caseStatus)
        // diagnosticsOperationListener is lateinit; initializeListeners() must run before any
        // Diagnostics event arrives or this throws.
        diagnosticsOperationListener.onTestCaseStarted(operationID, caseStatus)
    }

    override fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus) {
        Log.d(TAG, "onTestCaseProgress()",

            "Diagnostics test case progress: ${caseStatus.testCase}")
        appStateManager.setTestCaseStatus(caseStatus.testCase, caseStatus)
        diagnosticsOperationListener.onTestCaseProgress(operationID, caseStatus)
    }

    override fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus) {
        Log.d(TAG, "onTestCaseFinished()",

            "Diagnostics test case finished: ${caseStatus.testCase}")
        appStateManager.setTestCaseStatus(caseStatus.testCase, caseStatus)
        diagnosticsOperationListener.onTestCaseFinished(operationID, caseStatus)
    }

    override fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus) {
        Log.d(TAG, "onTestSetStarted()",

            "Diagnostics test set started: ${setStatus.testSet}")
        diagnosticsOperationListener.onTestSetStarted(operationID, setStatus)
    }

    override fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus) {
        Log.d(TAG, "onTestSetProgress()",
            "Diagnostics test set progress: ${setStatus.testSet}")
        diagnosticsOperationListener.onTestSetProgress(operationID, setStatus)
    }

    override fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus) {
        Log.d(TAG, "onTestSetFinished()",

            "Diagnostics test set finished: ${setStatus.testSet}")
        appStateManager.setTestSetStatus(setStatus)
        diagnosticsOperationListener.onTestSetFinished(operationID, setStatus)
    }

    override fun onOperationStarted(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
        Log.d(TAG, "onOperationStarted()",

            "Diagnostics operation started: ${operationStatus.id}")
        // Each started operation is tracked as IN_PROGRESS until the reporting listener receives
        // its result.
        operationReportStatuses.put(operationStatus.id, ReportingStatus.IN_PROGRESS)
    }

    override fun onOperationProgress(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
        Log.d(TAG, "onOperationProgress()",

            "Diagnostics operation progress: ${operationStatus.id}")
    }

    override fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
        Log.d(TAG, "onOperationFinished()",

            "Diagnostics operation finished: ${operationStatus.id}")
        // The finished operation must be cleared in AppStateManager before runNextOperation(),
        // otherwise getCurrentOperation() would return it again and it would be restarted.
        appStateManager.finishOperation()
        runNextOperation()
    }

    override fun closeAppAfterCrash() {
        diagnosticsOperationListener.closeAppAfterCrash()
    }

    /*** VerifyOperationListener overrides  ***/

    override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
        Log.d(TAG, "onCheckStarted()",

            "Verify check started: ${verifyCheckStatus.getCheckType()}")
        verifyCheckStatuses[verifyCheckStatus.getCheckType()] = verifyCheckStatus
        // verifyOperationListener is lateinit; initializeListeners() must run before any Verify
        // event arrives.
        verifyOperationListener.onCheckStarted(operationID, verifyCheckStatus)
    }

    override fun onCheckProgress(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
        Log.d(TAG, "onCheckProgress()",

            "Verify check progress: ${verifyCheckStatus.getCheckType()}")
        verifyCheckStatuses[verifyCheckStatus.getCheckType()] = verifyCheckStatus
        verifyOperationListener.onCheckProgress(operationID, verifyCheckStatus)
    }

    override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
        Log.d(TAG, "onCheckFinished()",

            "Verify check finished: ${verifyCheckStatus.getCheckType()}")
        verifyCheckStatuses[verifyCheckStatus.getCheckType()] = verifyCheckStatus
        verifyOperationListener.onCheckFinished(operationID, verifyCheckStatus)
    }

    override fun onOperationStarted(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
        Log.d(TAG, "onOperationStarted()",

            "Verify operation started: ${verifyOperationStatus.getID()}")
        verifyOperationListener.onOperationStarted(operationID, verifyOperationStatus)
        // Stored as a string key so the reporting listener can match it against the reporting ID
        // it receives.
        operationReportStatuses.put(verifyOperationStatus.getID().toString(), ReportingStatus.IN_PROGRESS)
    }

    override fun onOperationProgress(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
        Log.d(TAG, "onOperationProgress()",

            "Verify operation progress: ${verifyOperationStatus.getID()}")
    }

    override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {
        // Permission requests are answered at once without asking the user.
        callback.permissionsRequestHandled()
    }

    override fun onPermissionsNeeded(permissions: Array<String>, callback: VerifyService.PermissionsCallback) {
        // Same immediate answer for Verify permission requests.
        callback.permissionsRequestHandled()
    }

    override fun onOperationFinished(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
        Log.d(TAG, "onOperationFinished()",

            "Verify operation finished: ${verifyOperationStatus.getID()}")
        verifyOperationListener.onOperationFinished(operationID, verifyOperationStatus)

        // Same order as the Diagnostics path: finishOperation() first so runNextOperation() moves
        // on to the next queued operation rather than re-running this one.
        appStateManager.finishOperation()
        runNextOperation()
    }

    /*** Reporter Listener ***/

    private val reportingListener = object : ReportingListener { override fun onReportingDataSent(responseCode: Int, reportingID: String?) {
        Log.d(TAG, "onReportingDataSent()",

            "Reporting data sent for operation ID: $reportingID")
        if (reportingID != null && operationReportStatuses.containsKey(reportingID)) {
            // Only IDs already tracked in operationReportStatuses are updated, so reports for
            // unknown or null IDs are ignored. A response code of 0 marks the report DONE; any
            // other code marks it ERROR.
            operationReportStatuses[reportingID] = if (responseCode == 0) ReportingStatus.DONE else ReportingStatus.ERROR
            _reportingEvent.postValue(Unit)
        }
    } }

    companion object {
        private const val TAG = "WorkflowBaseViewModel"
    }
}
