/*
 * Coordinates the retail workflow by sitting between the verify and diagnostics services, an
 * online service that can drive them remotely, and the UI. Service callbacks arrive at two private
 * listener objects. The verify listener keeps check rows in a local list. The diagnostics listener
 * keeps test case and test set rows and statuses in appStateManager, and both post LiveData events
 * for the fragments. The online listeners open and close sessions, start or cancel operations and
 * report numeric result codes. Device identifiers from remote requests or operation configs are
 * validated through deviceInfoInputModalViewListener and written to DeviceInformation, with
 * failures kept as messages. Call initialize, then initializeOnlineService, then
 * setOnlineServiceListeners and connectOnlineService, and onlineServiceConnected once connected;
 * releaseResources tears the online side down.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils
import com.syneto.diagnosticsservice.util.Utils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSetResult
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.database.model.TestCaseItemRowEntity
import com.syneto.helpermodule.database.model.TestSetItemRowEntity
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.ManualDeviceIdentifiers
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.helpermodule.network.common.Event
import com.syneto.helpermodule.network.repository.DeviceRepository
import com.syneto.helpermodule.network.repository.GeneralRepository
import com.syneto.helpermodule.utils.AppStateManager
import com.syneto.mmrservice.DeviceInformation
import com.syneto.piceaconnector.OnTheFlyUtils
import com.syneto.piceaconnector.OnlineService
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel
import com.syneto.piceaconnector.workflow.base.data.DeviceIdentifier
import com.syneto.piceaconnector.workflow.retailWorkFlow.fragments.DeviceInfoInputModalViewListener
import com.syneto.piceaconnector.workflow.retailWorkFlow.fragments.VerifyFragment.CheckResultRowItem
import com.syneto.tradeinservice.TradeInWorkflowService
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.configs.VerifySessionConfig
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.ArrayList
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Semaphore
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Besides the base class dependencies, deviceRepository is used only by fetchModelInformation, and
 * applicationContext supplies string resources and the service singletons.
 */
class RetailFlowViewModel @Inject constructor(
    generalRepository: GeneralRepository,
    private val deviceRepository: DeviceRepository,
    appStateManager: AppStateManager,
    @ApplicationContext private val applicationContext: Context
) : WorkflowBaseViewModel(generalRepository, appStateManager, applicationContext) {

    /**
     * Stays null until initialize runs; until then the verify listener adds and updates no check
     * rows but still forwards every callback.
     */
    private var mVerifyService: VerifyService? = null
    /**
     * Holds at most one row per verify check type, kept in ascending
     * VerifyConstants.CheckType.toInteger order; the verify listener is the only writer in this
     * class.
     */
    internal val mCheckResultRowItems = ArrayList<CheckResultRowItem>()
    /**
     * Shared by updateIdentifiers and updateManualIdentifiers, each of which clears it first, so
     * it only ever holds the failures of the latest identifier update; onErrorMessagesRequested
     * hands it out.
     */
    private val mErrorMessages = ArrayList<String>()
    /**
     * These four lateinit fields are set only inside the onPermissionsNeeded callbacks of the
     * retail listeners, so reading them before the matching permission event has been posted
     * throws UninitializedPropertyAccessException.
     */
    lateinit var dgsPermissionCallback: PermissionsCallback
    lateinit var verifyPermissionCallback: VerifyService.PermissionsCallback
    lateinit var dgsPermissions: Array<String>
    lateinit var verifyPermissions: Array<String>
    /**
     * This class only ever sets this to true, in either listener's onPermissionsNeeded; while it
     * is true both online onStartOperationRequested handlers refuse to start and return -2.
     */
    var permissionRequestOngoing = false

    /**
     * Created only by initializeOnlineService; every method that touches it, including
     * restoreRunningOperation and releaseResources, throws if that has not run yet.
     */
    private lateinit var onlineService: OnlineService
    private lateinit var onlineServiceListener: OnlineService.OnlineServiceListener

    /**
     * When this is null, every identifier checked through it counts as not modifiable, so
     * updateIdentifiers reports each key as unsupported and updateManualIdentifiers changes
     * nothing.
     */
    var deviceInfoInputModalViewListener: DeviceInfoInputModalViewListener? = null

    /**
     * Stores the raw identifier names from the last accepted remote input request;
     * identifiersToBeRequested turns them into the list the input view should show.
     */
    var requiredDeviceIdentifiers: List<String> = ArrayList<String>()
    /**
     * True when the base class has a test operation or when there is at least one verify check.
     */
    override val hasOperations: Boolean
        get() = hasTestOperation || verifyChecks.isNotEmpty()

    private val tradeinService by lazy { TradeInWorkflowService.getInstance(applicationContext, diagnosticsService) }
    val deviceInformation: DeviceInformation by lazy { DeviceInformation.getInstance(applicationContext) }

    /**
     * Maps each diagnostics operation id to the test sets named in its configuration. The test set
     * callbacks ignore any set that is not listed for its operation id, and sets of operation ids
     * with no entry are ignored as well.
     */
    val validTestSets = ConcurrentHashMap<UUID, HashSet<TestSet>>()

    /**
     * Events triggered by this ViewModel
     */
    private val _showOnlineTradeinOngoingIndicator = MutableLiveData<Boolean>()
    private val _requestDeviceInfoEvent = MutableLiveData<ArrayList<DeviceIdentifier>>()
    private val _diagnostiesDoneEvent = MutableLiveData<Unit>()
    private val _selectTabEvent = MutableLiveData<RetailFragment>()
    private val _updateDeviceInfoEvent = MutableLiveData<Unit>()
    private val _dgsPermissionNeededEvent = MutableLiveData<Unit>()
    private val _verifyPermissionNeededEvent = MutableLiveData<Unit>()
    private val _deviceInformationUpdateEvent = MutableLiveData<DeviceInformation>()
    private val _modelInformationEvent = MutableLiveData<Event<Boolean>>()

    /**
     * All events are set with postValue, so they can be raised from service callback threads;
     * LiveData delivers them on the main thread, and several quick posts may collapse into the
     * latest value.
     */
    val showOnlineTradeinOngoingIndicator: LiveData<Boolean> = _showOnlineTradeinOngoingIndicator
    val requestDeviceInfoEvent: LiveData<ArrayList<DeviceIdentifier>> = _requestDeviceInfoEvent
    val diagnostiesDoneEvent: LiveData<Unit> = _diagnostiesDoneEvent
    val selectTabEvent: LiveData<RetailFragment> = _selectTabEvent
    val updateDeviceInfoEvent: LiveData<Unit> = _updateDeviceInfoEvent
    val dgsPermissionNeededEvent: LiveData<Unit> = _dgsPermissionNeededEvent
    val verifyPermissionNeededEvent: LiveData<Unit> = _verifyPermissionNeededEvent
    val deviceInformationUpdateEvent: LiveData<DeviceInformation> = _deviceInformationUpdateEvent
    val modelInformationEvent: LiveData<Event<Boolean>> = _modelInformationEvent

    /**
     * Must run before initializeOnlineService, which reads the lateinit onlineServiceListener
     * saved here; it also installs the two retail listeners through the base class and fetches the
     * verify service instance.
     */
    fun initialize(onlineServiceListener: OnlineService.OnlineServiceListener) {
        this.onlineServiceListener = onlineServiceListener
        initializeListeners(retailVerifyOperationListener, retailDiagnosticsOperationListener)
        mVerifyService = VerifyService.getInstance(applicationContext)
    }

    /**
     * Builds a fresh OnlineService around the shared diagnostics service and hands it the listener
     * from initialize; each call replaces the previous instance without disconnecting it.
     */
    fun initializeOnlineService() {
        // Online
        onlineService = OnlineService(applicationContext, diagnosticsService)
        onlineService.onlineServiceListener = onlineServiceListener
    }

    val testSetRows get() = appStateManager.testSetRows

    val testCaseRows get() = appStateManager.testCaseRows

    /**
     * Acts only when the restored state has a running operation of type DIAGNOSTIC; verify
     * operations are not resumed here.
     */
    fun restoreRunningOperation() {
        if (isRestoreHasRunningOperation && appStateManager.getCurrentOperation()!!.operationType == FlowType.DIAGNOSTIC) {
            // The valid test sets are rebuilt before the operation restarts so that its test set
            // callbacks pass the validTestSets filter; notifications and the listener are also set
            // up before startOperation, so no early callback is missed.
            parseValidTestSets(appStateManager.getCurrentOperation()!!)
            onlineService.startNotificationsForDiagnosticsOperation(appStateManager.getCurrentOperation()!!.id)
            diagnosticsService.registerOperationListener(appStateManager.getCurrentOperation()!!.id, diagnosticsOperationListener)
            diagnosticsService.startSession(appStateManager.getOnlineConfigEntity()!!.sessionConfiguration, applicationContext)
            diagnosticsService.startOperation(appStateManager.getCurrentOperation()!!, applicationContext)
            // The saved statuses are pushed back only after startOperation, so the restarted
            // operation receives the results of the test cases that had already run.
            val testCaseStatuses = appStateManager.testCaseStatuses.map {
                it.value
            }
            diagnosticsService.restoreTestCaseStatuses(testCaseStatuses)
        }
    }

    /**
     * A null test case returns null without touching appStateManager.
     */
    fun getTestCaseStatus(testCaseResult: TestCase?): TestCaseStatus? {
        return testCaseResult?.let { testCase ->
            appStateManager.getTestCaseStatus(testCase)
        }
    }

    fun isDiagnosticsSessionOngoing(): Boolean {
        return diagnosticsService.isSessionOngoing()
    }

    /**
     * The base cleanup runs first, then the online notifications stop, the connection is closed
     * and the trade-in session is closed; onlineService must already have been created.
     */
    override fun releaseResources() {
        super.releaseResources()
        onlineService.stopNotificationsForApplicationStateChanges()
        onlineService.stopNotificationsForDeviceInformation()
        onlineService.disconnect()
        tradeinService.closeSession()
    }

    /**
     * Only one analyze listener of each kind is held, so registering replaces the previous one;
     * the retail listeners forward callbacks to it when it is set.
     */
    fun registerOperationListener(operationListener: DiagnosticsOperationListener) {
        analyzeDiagnosticsListener = operationListener
    }

    fun unregisterDiagnosticsListener() {
        analyzeDiagnosticsListener = null
    }

    fun registerOperationListener(operationListener: VerifyService.VerifyOperationListener) {
        analyzeVerifyListener = operationListener
    }

    fun unregisterVerifyListener() {
        analyzeVerifyListener = null
    }

    /**
     * Receives every verify service callback, mirrors check progress into mCheckResultRowItems and
     * events, and passes each callback on to analyzeVerifyListener when one is registered.
     */
    private val retailVerifyOperationListener: VerifyService.VerifyOperationListener = object : VerifyService.VerifyOperationListener {

        override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            Log.d(TAG, "onCheckStarted()", "Verify check started: " + verifyCheckStatus.checkType)
            mVerifyService?.let {
                // Checks the service does not support get no row, but their start is still
                // forwarded and posted below.
                if (mVerifyService!!.supportedChecks.contains(verifyCheckStatus.checkType)) {
                    // A new item is built on every start, so a check that restarts gets its row
                    // reset and loses the status and error code from its earlier run.
                    val item = CheckResultRowItem(
                        verifyCheckStatus.checkType,
                        OnTheFlyUtils.getCheckName(applicationContext, verifyCheckStatus.checkType),
                        OnTheFlyUtils.getCheckDescription(applicationContext, verifyCheckStatus.checkType)
                    )
                    // The old row's position is found first so a restarted check keeps its place;
                    // sorting is needed only when a row is appended.
                    var replaceIndex = -1
                    for (i in mCheckResultRowItems) {
                        if (i.checkType == verifyCheckStatus.checkType) {
                            replaceIndex = mCheckResultRowItems.indexOf(i)
                            break
                        }
                    }
                    if (replaceIndex != -1) {
                        mCheckResultRowItems[replaceIndex] = item
                    } else {
                        mCheckResultRowItems.add(item)
                        // Sorts by toInteger of the check type; for example, rows with values 5, 2
                        // and 9 end up in the order 2, 5, 9, whatever order the checks started in.
                        mCheckResultRowItems.sortWith { lhs, rhs ->
                            val lhsIndex = VerifyConstants.CheckType.toInteger(lhs.checkType)
                            val rhsIndex = VerifyConstants.CheckType.toInteger(rhs.checkType)
                            when {
                                lhsIndex < rhsIndex -> {
                                    -1
                                }
                                lhsIndex == rhsIndex -> {
                                    0
                                }
                                else -> {
                                    1
                                }
                            }
                        }
                    }
                }
            }
            analyzeVerifyListener?.onCheckStarted(operationID, verifyCheckStatus)
            _checkStartedEvent.postValue(verifyCheckStatus)
        }

        override fun onCheckProgress(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            Log.d(TAG, "onCheckProgress()", "Verify check progress: " + verifyCheckStatus.checkType)
            analyzeVerifyListener?.onCheckProgress(operationID, verifyCheckStatus)
        }

        override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            Log.d(TAG, "onCheckFinished()", "Verify check finished: " + verifyCheckStatus.checkType)
            mVerifyService?.let {
                // Only existing rows are updated; a finished check that never had a started row is
                // ignored here but still forwarded.
                if (mVerifyService!!.supportedChecks.contains(verifyCheckStatus.checkType)) {
                    for (i in mCheckResultRowItems) {
                        if (i.checkType == verifyCheckStatus.checkType) {
                            val description = getCheckStatusDescription(verifyCheckStatus)
                            // An empty description keeps the text set when the check started, and
                            // status and error code are always overwritten.
                            if (description.isNotEmpty()) i.checkDescription = description
                            i.checkStatus = verifyCheckStatus.checkStatus
                            i.errorCode = verifyCheckStatus.errorCode
                        }
                    }
                }
            }
            analyzeVerifyListener?.onCheckFinished(operationID, verifyCheckStatus)
            _checkFinishedEvent.postValue(verifyCheckStatus)
        }

        override fun onOperationStarted(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            Log.d(TAG, "onOperationStarted()", "Verify operation started: " + verifyOperationStatus.id)
            // Switches the UI to the Verify tab as soon as a verify operation begins.
            _selectTabEvent.postValue(RetailFragment.Verify)
            analyzeVerifyListener?.onOperationStarted(operationID, verifyOperationStatus)
        }

        override fun onOperationProgress(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
        }

        override fun onOperationFinished(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
            Log.d(TAG, "onOperationFinished()", "Verify operation finished: " + verifyOperationStatus.id)
            analyzeVerifyListener?.onOperationFinished(operationID, verifyOperationStatus)
            // The finished operation is closed in appStateManager before runNextOperation, so the
            // base class can move on to the next queued operation.
            appStateManager.finishOperation()
            runNextOperation()
        }

        override fun onPermissionsNeeded(
            permissions: Array<String>,
            callback: VerifyService.PermissionsCallback
        ) {
            // The callback and permission list are stored for the UI to pick up after the event,
            // and the flag blocks new online operations meanwhile.
            permissionRequestOngoing = true
            verifyPermissionCallback = callback
            verifyPermissions = permissions

            _verifyPermissionNeededEvent.postValue(Unit)
        }
    }

    /**
     * Receives diagnostics service callbacks, keeps test case and test set rows and statuses in
     * appStateManager, and forwards most of them to analyzeDiagnosticsListener.
     */
    private val retailDiagnosticsOperationListener: DiagnosticsOperationListener = object : DiagnosticsOperationListener {

        override fun onTestCaseStarted(operationID: UUID?, diagnosticsTestCaseStatus: TestCaseStatus) {
            Log.d(TAG, "onTestCaseStarted()", "Diagnostics test case started: " + diagnosticsTestCaseStatus.testCase)
            // A test case that already has a row is not added again, so a repeated start neither
            // duplicates the row nor resets its stored status.
            var isExisting = false
            for (i in testCaseRows) {
                if (i.testCase == diagnosticsTestCaseStatus.testCase) {
                    isExisting = true
                }
            }
            if (!isExisting) {
                // TODO could be supplied by the TS
                val testCaseItemRowItem = TestCaseItemRowEntity(
                    diagnosticsTestCaseStatus.testCase,
                    getTestCaseName(diagnosticsTestCaseStatus.testCase),
                    getTestCaseDescription(diagnosticsTestCaseStatus.testCase),
                    Utils.getIconID(diagnosticsTestCaseStatus.testCase)
                )
                appStateManager.addTestCaseRow(testCaseItemRowItem)
                appStateManager.setTestCaseStatus(diagnosticsTestCaseStatus.testCase, diagnosticsTestCaseStatus)
            }
            // The list is re-sorted on every start by DiagnosticsConstants.TestCase.toInteger in
            // ascending order, even when no row was added.
            testCaseRows.sortWith { lhs, rhs ->
                val lhsIndex = DiagnosticsConstants.TestCase.toInteger(lhs.testCase)
                val rhsIndex = DiagnosticsConstants.TestCase.toInteger(rhs.testCase)
                when {
                    lhsIndex < rhsIndex -> {
                        -1
                    }
                    lhsIndex == rhsIndex -> {
                        0
                    }
                    else -> {
                        1
                    }
                }
            }
            analyzeDiagnosticsListener?.onTestCaseStarted(operationID, diagnosticsTestCaseStatus)
        }

        override fun onTestCaseProgress(operationID: UUID?, diagnosticsTestCaseStatus: TestCaseStatus) {
            Log.d(TAG, "onTestCaseProgress()", "Diagnostics test case progress: " + diagnosticsTestCaseStatus.testCase)
            analyzeDiagnosticsListener?.onTestCaseProgress(operationID, diagnosticsTestCaseStatus)
        }

        override fun onTestCaseFinished(operationID: UUID?, diagnosticsTestCaseStatus: TestCaseStatus) {
            Log.d(TAG, "onTestCaseFinished()", "Diagnostics test case finished: " + diagnosticsTestCaseStatus.testCase)
            // Each row with this test case gets the final result and message, loses its progress
            // display and is written back through appStateManager.
            for (i in testCaseRows) {
                if (i.testCase == diagnosticsTestCaseStatus.testCase) {
                    i.setCaseResult(diagnosticsTestCaseStatus.testCaseResult)
                    i.resultMessage = diagnosticsTestCaseStatus.resultMessage
                    i.displayProgress = false
                    appStateManager.updateTestCaseRow(i)
                }
            }
            // The status is stored even when no row matched, so the test set result below can
            // still count this test case.
            appStateManager.setTestCaseStatus(diagnosticsTestCaseStatus.testCase, diagnosticsTestCaseStatus)
            analyzeDiagnosticsListener?.onTestCaseFinished(operationID, diagnosticsTestCaseStatus)
        }

        override fun onTestSetStarted(operationID: UUID?, testSetStatus: TestSetStatus) {
            Log.d(TAG, "onTestSetStarted()", "Diagnostics test set started: " + testSetStatus.testSet)
            // Test sets outside the current operation's configuration are dropped entirely, with
            // nothing stored or forwarded.
            val testSets = validTestSets[operationID]
            if (testSets != null && testSets.contains(testSetStatus.testSet)) {
                var isExisting = false
                for (i in testSetRows) {
                    val set = i.testSet
                    if (set == testSetStatus.testSet) {
                        isExisting = true
                    }
                }
                // Only the first start of a set creates its row, stores its status and is
                // forwarded; a repeated start is silently ignored.
                if (!isExisting) {
                    val testSetItemRowItem = TestSetItemRowEntity(
                        testSetStatus.testSet,
                        getTestSetName(testSetStatus.testSet),
                        getTestSetDescription(testSetStatus.testSet)
                    )
                    appStateManager.addTestSetRow(testSetItemRowItem)
                    appStateManager.setTestSetStatus(testSetStatus)
                    analyzeDiagnosticsListener?.onTestSetStarted(operationID, testSetStatus)
                }
            }
        }

        override fun onTestSetProgress(operationID: UUID?, testSetStatus: TestSetStatus) {
            Log.d(TAG, "onTestSetProgress()", "Diagnostics test set progress: " + testSetStatus.testSet)
            analyzeDiagnosticsListener?.onTestSetProgress(operationID, testSetStatus)
        }

        override fun onTestSetFinished(operationID: UUID?, testSetStatus: TestSetStatus) {
            Log.d(TAG, "onTestSetFinished()", "Diagnostics test set finished: " + testSetStatus.testSet)
            val testSets = validTestSets[operationID]
            if (testSets != null && testSets.contains(testSetStatus.testSet)) {
                // Gathers the results of every stored test case whose test set is the one that
                // finished, using the status map as the source.
                val testCaseResults = ArrayList<TestCaseResult>()
                for (testCase in appStateManager.testCaseStatuses.keys) {
                    if (DiagnosticsConstants.TestCase.getTestSet(testCase) == testSetStatus.testSet) {
                        appStateManager.getTestCaseStatus(testCase)?.let {
                            testCaseResults.add(it.testCaseResult)
                        }
                    }
                }
                // The first match wins in this order: canceled, failure, skipped, warning, passed.
                // For example, PASSED and WARNING give TSR_WARNING, PASSED, FAILURE and CANCELED
                // give TSR_CANCELED, and no results at all give TSR_SKIPPED.
                val testSetResult = when {
                    testCaseResults.contains(TestCaseResult.TCR_CANCELED) -> {
                        TestSetResult.TSR_CANCELED
                    }
                    testCaseResults.contains(TestCaseResult.TCR_FAILURE) -> {
                        TestSetResult.TSR_FAILURE
                    }
                    testCaseResults.contains(TestCaseResult.TCR_SKIPPED) -> {
                        TestSetResult.TSR_SKIPPED
                    }
                    testCaseResults.contains(TestCaseResult.TCR_WARNING) -> {
                        TestSetResult.TSR_WARNING
                    }
                    testCaseResults.contains(TestCaseResult.TCR_PASSED) -> {
                        TestSetResult.TSR_PASSED
                    }
                    else -> {
                        TestSetResult.TSR_SKIPPED
                    }
                }
                // Only the first row for this set is updated; if no row exists, the status is
                // still saved and forwarded.
                testSetRows.find { it.testSet == testSetStatus.testSet }?.apply {
                    displayProgress = false
                    setSetResult(testSetResult)
                    appStateManager.updateTestSetRow(this)
                }
                appStateManager.setTestSetStatus(testSetStatus)
                analyzeDiagnosticsListener?.onTestSetFinished(operationID, testSetStatus)
            }
        }

        override fun onOperationStarted(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
            _selectTabEvent.postValue(RetailFragment.Diagnostics)
        }

        override fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
            Log.d(TAG, "onOperationFinished()", "Diagnostics operation finished: " + operationStatus.id)
            // Empties the set but keeps the map entry, so later set callbacks for this operation
            // id are ignored.
            validTestSets[operationID]?.clear()
        }

        override fun closeAppAfterCrash() {
            analyzeDiagnosticsListener?.closeAppAfterCrash()
        }

        // The same as the verify case, but kept in the separate dgs fields so both kinds of
        // request can be pending at once.
        override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {
            permissionRequestOngoing = true
            dgsPermissionCallback = callback
            dgsPermissions = permissions

            _dgsPermissionNeededEvent.postValue(Unit)
        }

        override fun onOperationProgress(operationID: UUID?, progressStatus: DiagnosticsOperationStatus) {
        }
    }

    fun updateDeviceInfo() {
        _updateDeviceInfoEvent.postValue(Unit)
    }

    /**
     * Uses onlineConfig from the base class; onlineServiceConnected should follow once the
     * connection is up.
     */
    fun connectOnlineService() {
        onlineService.connect(onlineConfig)
    }

    /**
     * Starts the two notification streams that are only possible on a live connection;
     * releaseResources stops both.
     */
    fun onlineServiceConnected() {
        onlineService.startNotificationsForDeviceInformation()
        onlineService.startNotificationsForApplicationStateChanges()
    }

    /**
     * Attaches the four private online listeners plus the caller's generic one; this must run
     * after initializeOnlineService, because a new OnlineService starts without them.
     */
    fun setOnlineServiceListeners(onlineGenericListener: OnlineService.OnlineGenericListener) {
        onlineService.onlineVerifyListener = onlineVerifyListener
        onlineService.onlineDiagnosticsListener = onlineDiagnosticsListener
        onlineService.onlineTradeInListener = onlineTradeinListener
        onlineService.onlineDeviceInfoListener = onlineDeviceInfoListener
        onlineService.onlineGenericListener = onlineGenericListener
    }

    private val onlineVerifyListener = object : OnlineService.OnlineVerifyListener {

        // Returns true only when the verify service answers EVERIFY_OK.
        override fun onStartSessionRequested(verifySessionConfig: VerifySessionConfig): Boolean {
            return verifyService.startSession(verifySessionConfig, onlineConfig.productId) == VerifyConstants.ErrorCode.EVERIFY_OK
        }

        override fun onCloseSessionRequested() {
            verifyService.closeSession()
        }

        override fun onStartOperationRequested(verifyOperationConfig: OperationConfigurationDetails): Int {
            Log.d("--------------- onStartOperationRequested: Verify --------------")
            // Returns -2 without any side effect while a permission request is pending or the
            // device still needs an alternative model chosen.
            if (permissionRequestOngoing || deviceInformation.shouldSelectAlternativeModel()) {
                return -2
            }
            // Identifiers, notifications and the listener are set up before startOperation so
            // callbacks from the starting operation are caught.
            setManualDeviceIdentifiers(verifyOperationConfig.configuration.manualDeviceIdentifiers)
            onlineService.startNotificationsForVerifyOperation(verifyOperationConfig.id)
            verifyService.registerOperationListener(verifyOperationConfig.id, verifyOperationListener)
            val errorCode = verifyService.startOperation(verifyOperationConfig)
            // On success the trade-in indicator is hidden and 0 is returned; on failure
            // notifications and the listener are undone and -1 is returned.
            if (errorCode == VerifyConstants.ErrorCode.EVERIFY_OK) {
                showOnlineTradeinOngoingIndicator(false)
            } else {
                onlineService.stopNotificationsForVerifyOperation(verifyOperationConfig.id)
                verifyService.unregisterOperationListener(verifyOperationConfig.id, verifyOperationListener)
                return -1
            }
            return 0
        }

        override fun onStopOperationRequested(operationID: UUID) {
            // The indicator is shown again when a trade-in session is still open before the cancel
            // is issued.
            if (tradeinService.isSessionOpen()) showOnlineTradeinOngoingIndicator(true)
            verifyService.cancelOperation(operationID)
        }
    }

    private val onlineDiagnosticsListener = object : OnlineService.OnlineDiagnosticsListener {

        override fun onStartSessionRequested(diagnosticsSessionConfig: DiagnosticsSessionConfig): Boolean {
            // Returns true only when the diagnostics service answers EDGS_OK.
            return diagnosticsService.startSession(diagnosticsSessionConfig, applicationContext) == DiagnosticsConstants.ErrorCode.EDGS_OK
        }

        override fun onCloseSessionRequested() {
            diagnosticsService.closeSession(applicationContext)
        }

        override fun onStartOperationRequested(diagnosticsOperationConfig: OperationConfigurationDetails): Int {
            Log.d("--------------- onStartOperationRequested: Diagnostics ---------------")
            // The same -2 guard as the verify start, so neither operation starts during a
            // permission request or model selection.
            if (permissionRequestOngoing || deviceInformation.shouldSelectAlternativeModel()) {
                return -2
            }
            // The order matters: valid test sets are parsed and the operation is recorded in
            // appStateManager before startOperation, so the first test set callbacks pass the
            // filter and have state to update.
            setManualDeviceIdentifiers(diagnosticsOperationConfig.configuration.manualDeviceIdentifiers)
            onlineService.startNotificationsForDiagnosticsOperation(diagnosticsOperationConfig.id)
            diagnosticsService.registerOperationListener(diagnosticsOperationConfig.id, diagnosticsOperationListener)
            parseValidTestSets(diagnosticsOperationConfig)
            appStateManager.startOperation(diagnosticsOperationConfig)
            // EDGS_OK posts diagnostiesDoneEvent, hides the indicator and returns 0; any other
            // code undoes notifications and the listener and returns -1.
            when (diagnosticsService.startOperation(diagnosticsOperationConfig, applicationContext)) {
                DiagnosticsConstants.ErrorCode.EDGS_OK -> {
                    _diagnostiesDoneEvent.postValue(Unit)
                    showOnlineTradeinOngoingIndicator(false)
                }
                else -> {
                    onlineService.stopNotificationsForDiagnosticsOperation(diagnosticsOperationConfig.id)
                    diagnosticsService.unregisterOperationListener(diagnosticsOperationConfig.id, diagnosticsOperationListener)
                    return -1
                }
            }
            return 0
        }

        // Unlike the verify stop, the cancel is issued before the indicator check.
        override fun onStopOperationRequested(operationID: UUID) {
            diagnosticsService.cancelOperation(operationID)
            if (tradeinService.isSessionOpen()) showOnlineTradeinOngoingIndicator(true)
        }
    }

    /**
     * Shows the trade-in indicator while a session is open or a highest price is being fetched,
     * and hides it once the offer is finalized or the session closes.
     */
    private val onlineTradeinListener = object : OnlineService.OnlineTradeInListener {

        override fun onOpenTradeinSession() {
            showOnlineTradeinOngoingIndicator(true)
        }

        override fun onCloseSessionRequested() {
            // Closing the session also removes the reporter from all three services.
            verifyService.setReporter(null)
            diagnosticsService.setReporter(null)
            tradeinService.setReporter(null)
            showOnlineTradeinOngoingIndicator(false)
        }

        override fun onOfferFinalized() {
            showOnlineTradeinOngoingIndicator(false)
        }

        override fun onHighestPriceRequested() {
            showOnlineTradeinOngoingIndicator(true)
        }
    }

    private val onlineDeviceInfoListener = object : OnlineService.OnlineDeviceInfoListener {
        /**
         * @return returns if we support any of the identifiers requested
         */
        override fun onDeviceInfoInputRequested(identifiers: List<String>): Boolean {
            // Input requests are refused while an operation runs, and requiredDeviceIdentifiers is
            // then left unchanged.
            if (isOperationOngoing) {
                return false
            }
            // Saved before the request so identifiersToBeRequested reflects this request even if
            // no input view is shown.
            requiredDeviceIdentifiers = identifiers
            return requestDeviceInformation(identifiers)
        }

        /**
         * @return returns if we support any of the identifiers requested
         */
        @Throws(InterruptedException::class)
        override fun onSetDeviceInfoRequested(values: Map<String, String>): Boolean {
            var updateStatus = false
            // When the input view is visible, values go to the view on the main thread. The
            // calling thread waits on the semaphore until that block has run and updateStatus is
            // set, so this path must not be entered on the main thread.
            if (deviceInfoInputModalViewListener?.isDeviceInfoVisible() == true) {
                // Update the visible input view on the main thread and wait for it
                val semaphore = Semaphore(0)
                Handler(Looper.getMainLooper()).post {
                    updateStatus = updateIdentifiers(values) { key, value ->
                        deviceInfoInputModalViewListener?.setDeviceInfo(key, value)
                    }
                    semaphore.release()
                }
                semaphore.acquire()
            } else {
                // With no visible view, valid values are written straight into DeviceInformation,
                // including MEID, which setManualDeviceIdentifiers does not write.
                updateStatus = updateIdentifiers(values) { key, value ->
                    when (key) {
                        DeviceIdentifier.IMEI -> deviceInformation.setIMEI(value)
                        DeviceIdentifier.IMEI2 -> deviceInformation.setIMEI2(value)
                        DeviceIdentifier.MEID -> deviceInformation.setMEID(value)
                        DeviceIdentifier.SERIAL -> deviceInformation.setSerialNumber(value)
                        null -> Unit
                    }
                }
            }

            return updateStatus
        }

        override fun onErrorMessagesRequested(messages: ArrayList<String>): Boolean {
            // Appends the messages from the latest identifier update to the caller's list; returns
            // false when there are none.
            return if (mErrorMessages.isNotEmpty()) return messages.addAll(mErrorMessages) else false
        }
    }

    /**
     * Returns true only when an input event was posted, that is when no input view is already
     * visible and at least one requested identifier may be entered manually.
     */
    private fun requestDeviceInformation(identifiers: List<String>): Boolean {
        // Input view is already visible
        if (deviceInfoInputModalViewListener?.isDeviceInfoVisible() == true) {
            return false
        }

        // Prepare the Device info popup view for manual input
        val requestedModalInputs = identifiers.mapNotNull { identifier ->
            DeviceIdentifier.fromString(identifier)?.takeIf { isIdentifierModificationAllowed(it) }
        } as ArrayList<DeviceIdentifier>

        if (requestedModalInputs.isNotEmpty()) {
            requestDeviceInfo(requestedModalInputs)
            return true
        }
        return false
    }

    /**
     * Each pair is checked for being modifiable and valid through the input view listener; valid
     * values go to the callback, and the result is true when at least one value was applied.
     */
    private fun updateIdentifiers(values: Map<String, String>, callback: (DeviceIdentifier?, String) -> Unit): Boolean {
        // Incoming key value pairs are coming in lowercase
        var updated = 0
        mErrorMessages.clear()

        values.forEach { (key, value) ->
            val identifier = DeviceIdentifier.fromString(key)
            // A key whose modification is refused, or which cannot be checked because the listener
            // is null, adds an unsupported identifier message that names the raw key.
            if (deviceInfoInputModalViewListener?.isIdentifierModificationAllowed(identifier) == true) {
                if (deviceInfoInputModalViewListener?.isValidInput(identifier, value) == true) {
                    callback(identifier, value)
                    updated++
                } else {
                    // Only the four listed keys give an invalid value message; a modifiable key
                    // with an invalid value under any other name adds no message.
                    when (key) {
                        "imei" -> {
                            mErrorMessages.add(applicationContext.getString(R.string.invalid_imei))
                        }
                        "imei2" -> {
                            mErrorMessages.add(applicationContext.getString(R.string.invalid_imei2))
                        }
                        "meid" -> {
                            mErrorMessages.add(applicationContext.getString(R.string.invalid_meid))
                        }
                        "model_code" -> {
                            mErrorMessages.add(applicationContext.getString(R.string.invalid_model_code))
                        }
                    }
                }
            } else {
                mErrorMessages.add(applicationContext.getString(R.string.unsupported_identifier, key))
            }
        }

        return updated > 0
    }

    /**
     * Applies identifiers supplied with an operation configuration before the operation starts.
     */
    private fun setManualDeviceIdentifiers(manualDeviceIdentifiers: ManualDeviceIdentifiers) {
        Log.d("------- Handling the received manual device identifiers -------")
        // MEID values are not written here even though it is a known identifier.
        updateManualIdentifiers(manualDeviceIdentifiers) { identifier, value ->
            when (identifier) {
                DeviceIdentifier.IMEI -> { deviceInformation.setIMEI(value) }
                DeviceIdentifier.IMEI2 -> { deviceInformation.setIMEI2(value) }
                DeviceIdentifier.SERIAL -> { deviceInformation.setSerialNumber(value) }
                DeviceIdentifier.MEID, null -> Unit
            }
        }
        // The update event is posted with the current DeviceInformation whether or not any
        // identifier changed; the count from updateManualIdentifiers is not used.
        _deviceInformationUpdateEvent.postValue(deviceInformation)
    }

    /**
     * Handles IMEI, IMEI2 and serial number in turn. Each one must be non-empty, modifiable and
     * valid before it reaches the callback, and the result is true if at least one was applied.
     */
    private fun updateManualIdentifiers(manualDeviceIdentifiers: ManualDeviceIdentifiers, callback: (DeviceIdentifier?, String) -> Unit): Boolean {
        Log.d("------- Update manual identifiers for: imei ${manualDeviceIdentifiers.imei} ${manualDeviceIdentifiers.imei2} ${manualDeviceIdentifiers.sn}" + "-------")

        // This updates Device Info itself with predefined values!
        var updateCount = 0
        mErrorMessages.clear()

        // IMEI
        if (manualDeviceIdentifiers.imei.isNotEmpty()) {
            if (deviceInfoInputModalViewListener?.isIdentifierModificationAllowed(DeviceIdentifier.IMEI) == true) {
                if (deviceInfoInputModalViewListener?.isValidInput(DeviceIdentifier.IMEI, manualDeviceIdentifiers.imei) == true) {
                    callback(DeviceIdentifier.IMEI, manualDeviceIdentifiers.imei)
                    updateCount++
                    Log.d("------- IMEI was set successfully -------")
                } else {
                    Log.e("Invalid IMEI passed.")
                    mErrorMessages.add(applicationContext.getString(R.string.invalid_imei))
                }
            }
        }

        // IMEI2
        if (manualDeviceIdentifiers.imei2.isNotEmpty()) {
            if (deviceInfoInputModalViewListener?.isIdentifierModificationAllowed(DeviceIdentifier.IMEI2) == true) {
                if (deviceInfoInputModalViewListener?.isValidInput(DeviceIdentifier.IMEI2, manualDeviceIdentifiers.imei2) == true) {
                    callback(DeviceIdentifier.IMEI2, manualDeviceIdentifiers.imei2)
                    updateCount++
                    Log.d("------- IMEI2 was set successfully -------")
                } else {
                    Log.e(TAG, "updateManualIdentifiers()", "Invalid IMEI2 passed.")
                    mErrorMessages.add(applicationContext.getString(R.string.invalid_imei2))
                }
            } else {
                Log.d(TAG, "updateManualIdentifiers()", "IMEI2 Modification not allowed.")
            }
        } else {
            Log.d(TAG, "updateManualIdentifiers()", "IMEI2 Modification not allowed.")
        }

        // SN
        if (manualDeviceIdentifiers.sn.isNotEmpty()) {
            if (deviceInfoInputModalViewListener?.isIdentifierModificationAllowed(DeviceIdentifier.SERIAL) == true) {
                if (deviceInfoInputModalViewListener?.isValidInput(DeviceIdentifier.SERIAL, manualDeviceIdentifiers.sn) == true) {
                    callback(DeviceIdentifier.SERIAL, manualDeviceIdentifiers.sn)
                    updateCount++
                    Log.d("------- Serial number was set successfully -------")
                } else {
                    Log.e("Invalid Serial number passed.")
                    mErrorMessages.add(applicationContext.getString(R.string.invalid_serial))
                }
            }
        }

        // We need at least one value to update to carry it on
        return updateCount > 0
    }

    override fun selectTestCase(testCase: TestCase) {
        TODO("Not yet implemented")
    }

    override fun recheckOnSelection() {
        TODO("Not yet implemented")
    }

    override fun retryAction() {
        TODO("Not yet implemented")
    }

    override fun addOperationResultEvent() {
        TODO("Not yet implemented")
    }

    /**
     * Rebuilt from DeviceInformation on every read. For example, GSM with two SIMs gives IMEI,
     * IMEI2 and SERIAL; CDMA gives MEID and SERIAL; BOTH with one SIM gives IMEI, MEID and SERIAL;
     * any other technology gives only SERIAL.
     */
    val supportedIdentifiers: ArrayList<DeviceIdentifier>
        get() {
            val tmpList = ArrayList<DeviceIdentifier>()
            when (deviceInformation.cellularTechnology) {
                DeviceInformation.CellularTechnology.BOTH -> {
                    tmpList.add(DeviceIdentifier.IMEI)
                    tmpList.add(DeviceIdentifier.MEID)
                }
                DeviceInformation.CellularTechnology.GSM -> tmpList.add(DeviceIdentifier.IMEI)
                DeviceInformation.CellularTechnology.CDMA -> tmpList.add(DeviceIdentifier.MEID)
                else -> Unit
            }
            // IMEI2 is offered only when IMEI is supported and more than one SIM is reported.
            if (tmpList.contains(DeviceIdentifier.IMEI) && deviceInformation.simCount > 1) {
                tmpList.add(DeviceIdentifier.IMEI2)
            }
            tmpList.add(DeviceIdentifier.SERIAL)
            return ArrayList(tmpList)
        }

    /**
     * Maps the stored request names to identifiers, dropping unknown names and those that may not
     * be modified, and keeps the requested order.
     */
    val identifiersToBeRequested: ArrayList<DeviceIdentifier>
        get() {
            val identifiers = requiredDeviceIdentifiers.mapNotNull { DeviceIdentifier.fromString(it) }.filter { isIdentifierModificationAllowed(it) }
            return ArrayList(identifiers)
        }

    /**
     * Two gates must pass: the identifier must fit the device's cellular technology and SIM count,
     * and DeviceInformation must report that identifier as manually enterable.
     */
    fun isIdentifierModificationAllowed(identifier: DeviceIdentifier): Boolean {
        if (!supportedIdentifiers.contains(identifier)) return false

        return when(identifier) {
            DeviceIdentifier.IMEI -> deviceInformation.isManualIMEI()
            DeviceIdentifier.IMEI2 -> deviceInformation.isManualIMEI2()
            DeviceIdentifier.MEID -> deviceInformation.isManualMEID()
            DeviceIdentifier.SERIAL -> DeviceInformation.isManualSerial()
        }
    }

    override fun analyzingFinished() {
    }

    /**
     * Ends the online side of a finished diagnostics operation by stopping its notifications and
     * unregistering this view model as its listener.
     */
    override fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
        Log.d(TAG, "onOperationFinished()", "Diagnostics operation finished: " + operationStatus.id)
        onlineService.stopNotificationsForDiagnosticsOperation(operationID!!)
        diagnosticsService.unregisterOperationListener(operationID, this)
    }

    /**
     * After the base handling, the online notifications and this view model's registration for the
     * operation are removed, and the event is passed on to verifyOperationListener.
     */
    override fun onOperationFinished(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
        super.onOperationFinished(operationID, verifyOperationStatus)
        onlineService.stopNotificationsForVerifyOperation(operationID)
        verifyService.unregisterOperationListener(operationID, this)
        verifyOperationListener.onOperationFinished(operationID, verifyOperationStatus)
    }

    /**
     * These overrides do nothing; permission requests are recorded by the onPermissionsNeeded
     * methods of the two retail listeners.
     */
    override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {
    }

    override fun onPermissionsNeeded(permissions: Array<String>, callback: VerifyService.PermissionsCallback) {
    }

    /**
     * Replaces any previous entry for the operation id with exactly the configured test sets; the
     * configuration's testSets must be non-null.
     */
    private fun parseValidTestSets(operationConfig: OperationConfigurationDetails) {
        validTestSets[operationConfig.id] = HashSet()
        for (testSet in operationConfig.testSets!!) {
            validTestSets[operationConfig.id]?.add(testSet)
        }
    }

    fun getTestSetName(testSet: TestSet): String {
        return TestSetUtils.getTestSetName(applicationContext, testSet)
    }

    fun getTestSetDescription(testSet: TestSet): String {
        return TestSetUtils.getTestSetDescription(applicationContext, testSet)
    }

    fun getTestCaseName(testCase: TestCase): String {
        return TestCaseUtils.getTestCaseName(testCase, applicationContext).orEmpty()
    }

    fun getTestCaseDescription(testCase: TestCase): String {
        return TestCaseUtils.getTestCaseDescription(testCase, applicationContext).orEmpty()
    }

    /**
     * An error code of 0 gives the status text for the check's status and type; any other code
     * gives the generic failed description.
     */
    private fun getCheckStatusDescription(verifyCheckStatus: VerifyCheckStatus): String {
        val verifyStatusString: String? =
            if (verifyCheckStatus.errorCode == 0) {
                OnTheFlyUtils.getVerifyStatusString(
                    applicationContext, verifyCheckStatus.checkStatus, VerifyConstants.ErrorCode.fromInteger(verifyCheckStatus.errorCode),
                    verifyCheckStatus.checkType
                )
            } else {
                applicationContext.getString(R.string.verify_error_code_failed_description)
            }
        return verifyStatusString!!
    }

    /**
     * Builds the request from DeviceInformation on the calling thread and then fetches the model
     * information in viewModelScope, so the request is dropped if the view model is cleared first.
     */
    fun fetchModelInformation() {
        Log.d(RetailFlowViewModel::class.java.name, "fetchModelInformation")
        val modelInfoRequestData = deviceInformation.createModelInfoRequestData()
        viewModelScope.launch {
            val response = deviceRepository.getModelInfo(modelInfoRequestData!!)
            // A call counts as successful only when it returned a result and that result has
            // status 0; only then is DeviceInformation updated.
            val isSuccessful = response.isSuccess && response.getOrNull()!!.status == 0
            if (isSuccessful) {
                deviceInformation.updateModelInformation(response.getOrNull()!!)
            }
            // The outcome is posted as an Event either way, so observers also learn of failures.
            _modelInformationEvent.postValue(Event(isSuccessful))
        }
    }

    /**
     * Public so fragments can toggle the indicator; posting makes it usable from any thread.
     */
    fun showOnlineTradeinOngoingIndicator(show: Boolean) {
        _showOnlineTradeinOngoingIndicator.postValue(show)
    }

    /**
     * Observers receive the list of identifiers the input view should ask for.
     */
    private fun requestDeviceInfo(identifiers: ArrayList<DeviceIdentifier>) {
        _requestDeviceInfoEvent.postValue(identifiers)
    }

    companion object {
        private const val TAG = "RetailFlowViewModel"
    }
}
