/*
 * Runs a trade-in workflow by starting a trade-in session, asking for a highest offer, and turning
 * that offer's required test cases and verify checks into the lists it shares with the base view
 * model. It then builds diagnostics and verify operation configurations from those lists, queues
 * them and runs them, and later requests a final offer and resolves it. Offers arrive in
 * handleTradeInOffer on a background thread, which updates state and posts LiveData events for the
 * UI to observe. Both listener objects forward progress to the analyze listeners. When a
 * diagnostics operation ends, the diagnostics listener may queue a resume configuration before
 * running the next queued operation. initializeTradeInSessionConfig must run before
 * startTradeInSession, and both must run before any offer or model-selection call, because both
 * values are lateinit.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow

import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.CheckConfig
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.model.workflowConfig.TestCaseConfig
import com.syneto.helpermodule.model.workflowConfig.TestSetConfig
import com.syneto.helpermodule.model.workflowConfig.TestSetOptions
import com.syneto.helpermodule.model.workflowConfig.TradeInSessionConfig
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.helpermodule.network.common.Event
import com.syneto.helpermodule.network.data.request.ModelInfoRequest
import com.syneto.helpermodule.network.data.response.ModelInfoResponse
import com.syneto.helpermodule.network.repository.DeviceRepository
import com.syneto.helpermodule.network.repository.GeneralRepository
import com.syneto.helpermodule.utils.AppStateManager
import com.syneto.piceaconnector.workflow.GeneralUtils
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel
import com.syneto.piceaconnector.workflow.base.fragments.BaseReportingStatusFragment
import com.syneto.tradeinservice.TradeInOffer
import com.syneto.tradeinservice.TradeInStatus
import com.syneto.tradeinservice.TradeInWorkflowService
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.configs.VerifySessionConfig
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Hilt injects the repositories, the state manager and the application context; the session start
 * and close calls for diagnostics use this application context, not a context passed in by a
 * screen.
 */
@HiltViewModel
class TradeInFlowViewModel @Inject constructor(
    generalRepository: GeneralRepository,
    private val deviceRepository: DeviceRepository,
    appStateManager: AppStateManager,
    @ApplicationContext private val applicationContext: Context,
) : WorkflowBaseViewModel(generalRepository, appStateManager, applicationContext) {
    /**
     * Stays null until the first getQueue call, then holds the same queue for the life of the view
     * model.
     */
    private var mQueue: RequestQueue? = null
    /**
     * Set only when a HIGHEST offer arrives and cleared by reset and resetHighestOfferData; while
     * it is null, hasMatchingModels and hasCustomQuestions both read false, and a null offer shows
     * the trade-in view instead of resolving a final offer.
     */
    private var highestOffer: TradeInOffer? = null
    /**
     * Set when a FINAL offer arrives; resolveFinalOffer posts it to the offer details event only
     * after the service reports OK.
     */
    private var finalOffer: TradeInOffer? = null
    /**
     * Holds the report ID of a final offer whose resolution did not return OK, so the public
     * resolveFinalOffer() can try again with the same ID.
     */
    private var pendingReportID: UUID? = null

    /**
     * Cleared, together with shouldResumeDiagnosticsOperation, whenever a diagnostics operation
     * finishes without stopping on failure.
     */
    var shouldDisplayTestCaseResults = false
    // Resumes the remaining test cases once the diagnostics operation finishes
    var shouldResumeDiagnosticsOperation = false
    // Test case on which the diagnostics operation was stopped
    @Suppress("PropertyName")
    var stoppingTestCase: DiagnosticsConstants.TestCase? = null

    /**
     * Built by initializeTradeInSessionConfig; startTradeInSession reads it, so calling that first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tradeInSessionConfig: TradeInSessionConfig
    /**
     * Assigned in startTradeInSession; getHighestOffer, getFinalOffer, resetTradeInModelSelection
     * and resolveFinalOffer all throw if they are called before that.
     */
    private lateinit var tradeInService: TradeInWorkflowService

    /**
     * Posted when a null offer arrives before any highest offer, or when a highest offer has no
     * matching models.
     */
    private val _displayTradeInViewEvent = MutableLiveData<Unit>()
    val displayTradeInViewEvent: LiveData<Unit>
        get() = _displayTradeInViewEvent
    /**
     * Posted after every highest offer, once the test case, test set and verify check lists have
     * been filled from it.
     */
    private val _initializeAnalyzeListItemsEvent = MutableLiveData<Unit>()
    val initializeAnalyzeListItemsEvent: LiveData<Unit>
        get() = _initializeAnalyzeListItemsEvent
    /**
     * Posted instead of the trade-in view event when the highest offer lists matching models; the
     * chosen model goes back through resetTradeInModelSelection.
     */
    private val _displayMatchingModelSelectionEvent = MutableLiveData<Unit>()
    val displayMatchingModelSelectionEvent: LiveData<Unit>
        get() = _displayMatchingModelSelectionEvent
    /**
     * Posted at most once for each stop, because onTestCaseFinished only records a stopping test
     * case while none is already recorded.
     */
    private val _stopReasonEvent = MutableLiveData<Unit>()
    val stopReasonEvent: LiveData<Unit>
        get() = _stopReasonEvent
    /**
     * Carries the response only when the request succeeded and the response status is 0.
     */
    private val _modelInformationEvent = MutableLiveData<Event<ModelInfoResponse?>>()
    val modelInformationEvent: LiveData<Event<ModelInfoResponse?>>
        get() = _modelInformationEvent
    /**
     * Posted for a failed request and also for a successful one whose status is not 0.
     */
    private val _deviceIdentificationFailed = MutableLiveData<Event<Unit>>()
    val deviceIdentificationFailed: LiveData<Event<Unit>>
        get() = _deviceIdentificationFailed

    /**
     * Calls the base reset first and then clears this class's offer and stop state; the resume
     * flags, the request queue and the trade-in service are left as they are.
     */
    override fun reset() {
        super.reset()
        stoppingTestCase = null
        highestOffer = null
        finalOffer = null
        pendingReportID = null
    }

    /**
     * Hands the verify and diagnostics listener objects defined below to the base
     * initializeListeners, so their forwarding only takes effect after this call.
     */
    fun initialize() {
        initializeListeners(tradeInVerifyOperationListener, tradeInDiagnosticsOperationListener)
    }

    /**
     * The context is used only on the first call to create the queue; later calls ignore their
     * argument and return the same instance, which is why the non-null assertion holds.
     */
    fun getQueue(context: Context): RequestQueue {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context)
        }
        return mQueue!!
    }

    /**
     * True when the base flag reports test operations, or when at least one verify check is
     * pending even if there are no test cases.
     */
    override val hasOperations: Boolean
        get() {
            return hasTestOperation || verifyChecks.isNotEmpty()
        }

    /**
     * False when there is no highest offer, or when its matching model list is null or empty.
     */
    private val hasMatchingModels: Boolean
        get() {
            val offer = highestOffer ?: return false
            val matchingModels = offer.matchingModels
            return matchingModels != null && matchingModels.isNotEmpty()
        }
    /**
     * Same null and empty rules as hasMatchingModels, applied to the required questions;
     * canRequestFinalOffer reads it.
     */
    val hasCustomQuestions: Boolean get() {
        val offer = highestOffer ?: return false
        val customQuestions = offer.requiredQuestions
        return customQuestions != null && customQuestions.isNotEmpty()
    }

    override fun addOperationResultEvent() {
        _operationResultEvent.postValue(Unit)
    }

    /**
     * Works in two passes: first it keeps the permissions that ContextCompat reports as not
     * granted, then it maps each one to a rationale from GeneralUtils and drops those with no
     * rationale. The set merges permissions that share a rationale and does not keep their order,
     * so two denied permissions with the same rationale give a list of one.
     */
    fun getAnalyzeNotGrantedPermissions(context: Context, requiredPermissions: HashSet<String>): ArrayList<CharSequence> {
        val permissions = ArrayList<String>()
        //Add those permissions which are missing
        for (permission in requiredPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission)
            }
        }
        // Fetching permissions names instead of the permissions
        val deniedPermissionsNames: MutableSet<CharSequence> = HashSet()
        for (permission in permissions) {
            val permissionRationale = GeneralUtils.getNewPermissionRationale(permission, context)
            if (permissionRationale != null) {
                deniedPermissionsNames.add(permissionRationale)
            }
        }
        return ArrayList(deniedPermissionsNames)
    }

    /**
     * Clears the highest offer and every list it filled, together with the stored statuses. This
     * matters because handleTradeInOffer merges into these lists with putAll and addAll rather
     * than replacing them, so without this call a later highest offer would add to the old
     * requirements.
     */
    fun resetHighestOfferData() {
        highestOffer = null
        testSets.clear()
        testCases.clear()
        testCaseOptions.clear()
        appStateManager.clearTestCaseStatuses()
        verifyChecks.clear()
        verifyCheckStatuses.clear()
    }

    /**
     * Synchronized and ignored while an operation is running; when an analyze test set is
     * displayed it reruns everything through retry, otherwise it only posts the recheck event.
     */
    @Synchronized
    override fun retryAction() {
        Log.d(TAG, "retry()", "Retrying operations.")
        if (!isOperationOngoing) {
            if (analyzeDisplayedTestSet != null) {
                retry()
            } else {
                _onRecheckClickedEvent.postValue(Unit)
            }
        }
    }

    fun currentHighestOffer(): TradeInOffer? {
        return highestOffer
    }

    /**
     * Runs in viewModelScope, so the request is cancelled when the view model is cleared. The
     * non-null assertion is only reached after isSuccess, and any failure or non-zero status falls
     * through to the identification-failed event.
     */
    fun fetchModelInformation(modelInfo: ModelInfoRequest) {
        Log.d(javaClass.name, "fetchModelInformation")
        viewModelScope.launch {
            val result = deviceRepository.getModelInfo(modelInfo)
            if (result.isSuccess && result.getOrNull()!!.status == 0) {
                _modelInformationEvent.postValue(Event(result.getOrNull()))
                return@launch
            }
            _deviceIdentificationFailed.postValue(Event(Unit))
        }

    }

    /**
     * Combines the base session config with the trade-in operation config; it must run before
     * startTradeInSession reads the result.
     */
    fun initializeTradeInSessionConfig() {
        Log.d(TAG, "initializeTradeInSessionConfig()", "Initializing Trade-In session config.")
        tradeInSessionConfig = TradeInSessionConfig(sessionConfig, tradeInOperationConfig)
    }

    /**
     * Closes any session the shared service instance still holds before starting a new one with
     * the stored config, then attaches the base reporter.
     */
    fun startTradeInSession(context: Context){
        Log.d(TAG, "startTradeInSession()", "Starting Trade-In session.")
        tradeInService = TradeInWorkflowService.getInstance(context, diagnosticsService)
        tradeInService.closeSession()
        tradeInService.startSession(tradeInSessionConfig)
        tradeInService.setReporter(reporter)
    }

    /**
     * Does nothing when no reporter is set.
     */
    fun sendSessionStartReport(sessionType: Int) {
        reporter?.sendSessionStartReport(sessionType)
    }

    /**
     * The service calls handleTradeInOffer back, and that method picks the branch from the offer
     * type.
     */
    fun getHighestOffer() {
        tradeInService.getHighestOffer(this::handleTradeInOffer)
    }

    fun getFinalOffer() {
        tradeInService.getFinalOffer(this::handleTradeInOffer)
    }

    fun resetTradeInModelSelection(selectedModel: TradeInOffer.MatchingModelInfo) {
        tradeInService.resolveModelSelection(selectedModel)
    }

    /**
     * Sets the wireless diagnostics type on the shared session config before the session starts,
     * and closes any earlier session first so each run begins a new one.
     */
    private fun startDiagnosticsSession() {
        Log.d(TAG, "startDiagnosticsSession()", "Starting Diagnostics session.")
        sessionConfig.diagnosticsType = DiagnosticsConstants.DiagnosticsType.MOBILE_WIRELESS
        diagnosticsService.closeSession(applicationContext)
        diagnosticsService.startSession(sessionConfig, applicationContext)
        diagnosticsService.setReporter(reporter)
    }

    private fun startVerifySession() {
        Log.d(TAG, "startVerifySession()", "Starting Verify session.")
        // UUID.fromString throws IllegalArgumentException if the online session ID is not a valid
        // UUID string.
        val verifySessionConfig = VerifySessionConfig(UUID.fromString(onlineConfig.sessionId))
        verifyService.closeSession()
        verifyService.startSession(verifySessionConfig, onlineConfig.productId)
        verifyService.setReporter(reporter)
    }

    /**
     * With an analyze test set displayed, the base finishing action runs; otherwise only the
     * operation result event is posted.
     */
    override fun analyzingFinished() {
        Log.d(TAG, "analyzingFinished()", "Analyzing the device finished.")
        if (analyzeDisplayedTestSet != null) {
            analyzingFinishedAction()
        } else {
            addOperationResultEvent()
        }
    }

    /**
     * Groups the test cases under their test sets; for example, sets [A, B] and cases [a1, a2, b1]
     * give A:{a1, a2} and B:{b1}, and a set with no cases is still included. Every read overwrites
     * the sets of the shared tradeInOperationConfig. The options lookup asserts non-null, and in
     * handleTradeInOffer every added test case comes from the keys of testCaseOptions.
     */
    private val tradeInDiagnosticsConfig: OperationConfigurationDetails
        get() {
            val testSetConfigs = ArrayList<TestSetConfig>()
            for (testSet in testSets) {
                val testSetsOperations = ArrayList<TestCaseConfig>()
                for (testCase in testCases) {
                    if (testSet == DiagnosticsConstants.TestCase.getTestSet(testCase)) {
                        testSetsOperations.add(
                            TestCaseConfig(
                                DiagnosticsConstants.TestCase.toInteger(testCase),
                                testCaseOptions[testCase]!!
                            )
                        )
                    }
                }
                testSetConfigs.add(
                    TestSetConfig(
                        DiagnosticsConstants.TestSet.toInteger(testSet),
                        TestSetOptions(testSetsOperations)
                    )
                )
            }
            tradeInOperationConfig!!.sets = testSetConfigs
            return OperationConfigurationDetails(FlowType.DIAGNOSTIC.type, tradeInOperationConfig!!)
        }

    /**
     * Diagnostics is queued before verify, and each session is started just before its
     * configuration is queued; runNextOperation is called even when both lists are empty.
     */
    fun startNextOperation() {
        if (testCases.isNotEmpty()) {
            startDiagnosticsSession()
            addOperationToQueue(tradeInDiagnosticsConfig)
        }
        if (verifyChecks.isNotEmpty()) {
            startVerifySession()
            addOperationToQueue(tradeInVerifyConfig)
        }
        runNextOperation()
    }

    /**
     * Joins the permissions needed by each test case and each verify check into one set, so a
     * permission that two of them need appears only once.
     */
    val analyzeRequiredPermissions: HashSet<String>
        get() {
            val requiredPermissions = HashSet<String>()
            for (testCase in testCases) {
                requiredPermissions.addAll(TestCaseUtils.getTestCaseNeededPermissions(testCase))
            }
            for (verifyCheck in verifyChecks) {
                val verifyCheckRequiredPermissions =
                    verifyService.getVerifyCheckRequiredPermissions(verifyCheck)
                requiredPermissions.addAll(verifyCheckRequiredPermissions)
            }
            return requiredPermissions
        }

    /**
     * Used to retry entire test set, excluding test cases that are already PASSED
     */
    private fun getRetryDiagnosticsOperationConfig(testSet: DiagnosticsConstants.TestSet): OperationConfigurationDetails {
        // Test cases with no status, or with any result other than passed, are included; cases
        // from other test sets are skipped.
        val testCaseConfigs = ArrayList<TestCaseConfig>()
        for (testCase in testCases) {
            if (DiagnosticsConstants.TestCase.getTestSet(testCase) == testSet) {
                val testCaseStatus = appStateManager.getTestCaseStatus(testCase)
                // Skip test case if it is already PASSED
                if (testCaseStatus != null && testCaseStatus.testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_PASSED) continue
                testCaseConfigs.add(
                    TestCaseConfig(
                        DiagnosticsConstants.TestCase.toInteger(testCase),
                        testCaseOptions[testCase]!!
                    )
                )
            }
        }
        val testSetOptions = TestSetOptions(testCaseConfigs)
        val testSetConfig = TestSetConfig(DiagnosticsConstants.TestSet.toInteger(testSet), testSetOptions)
        // Replaces the sets of the shared config with this single set, so any config read
        // afterward from the same object holds only the retried set.
        tradeInOperationConfig!!.sets = mutableListOf(testSetConfig)
        return OperationConfigurationDetails(FlowType.DIAGNOSTIC.type, tradeInOperationConfig!!)
    }

    /**
     * Used to resume the diagnostics operation.
     * Makes sure that test cases that have any status will be skipped
     */
    val resumeDiagnosticsOperationConfig: OperationConfigurationDetails?
        get() {
            // Unlike tradeInDiagnosticsConfig, this leaves out every test case that already has a
            // status and drops sets left empty; for example, if set A is fully run and set B still
            // has b2 unrun, the result is B:{b2} only.
            val testSetConfigs = ArrayList<TestSetConfig>()
            for (testSet in testSets) {
                val testSetsOperations = ArrayList<TestCaseConfig>()
                for (testCase in testCases) {
                    if (testSet == DiagnosticsConstants.TestCase.getTestSet(testCase) && appStateManager.getTestCaseStatus(
                            testCase
                        ) == null
                    ) {
                        testSetsOperations.add(
                            TestCaseConfig(
                                DiagnosticsConstants.TestCase.toInteger(testCase),
                                testCaseOptions[testCase]!!
                            )
                        )
                    }
                }
                if (testSetsOperations.size > 0) {
                    testSetConfigs.add(
                        TestSetConfig(
                            DiagnosticsConstants.TestSet.toInteger(testSet),
                            TestSetOptions(testSetsOperations)
                        )
                    )
                }
            }
            // Null means nothing is left to resume, and onOperationFinished then queues nothing;
            // the shared config's sets change only when something remains.
            return if (testSetConfigs.size > 0) {
                tradeInOperationConfig!!.sets = testSetConfigs
                OperationConfigurationDetails(FlowType.DIAGNOSTIC.type, tradeInOperationConfig!!)
            } else {
                null
            }
        }

    /**
     * Returns false whenever the online config turns off fetching an offer at completion;
     * otherwise it needs custom questions or at least one operation.
     */
    fun canRequestFinalOffer(): Boolean {
        if (!onlineConfig.completionFetchOffer) return false
        return hasCustomQuestions || hasOperations
    }

    /**
     * Reruns every verify check after clearing only the verify statuses; diagnostics statuses and
     * test cases are left alone.
     */
    override fun recheckOnSelection() {
        if (!isOperationOngoing) {
            verifyCheckStatuses.clear()
            addOperationToQueue(tradeInVerifyConfig)
            runNextOperation()
        }
    }

    /**
     * Runs a single test case on its own. The options lookup here reads the class property,
     * because the local testCaseOptions is declared after it, and getTestSet must return a set for
     * the assertion to hold.
     */
    override fun selectTestCase(testCase: DiagnosticsConstants.TestCase) {
        if (!isOperationOngoing) {
            val config = TestCaseConfig(
                DiagnosticsConstants.TestCase.toInteger(testCase),
                testCaseOptions[testCase]!!
            )
            val testCaseOptions: ArrayList<TestCaseConfig> = arrayListOf(config)
            val testSetOptions = TestSetOptions(testCaseOptions)
            val testSets: ArrayList<DiagnosticsConstants.TestSet> = arrayListOf(DiagnosticsConstants.TestCase.getTestSet(testCase)!!)
            val operationSetOptions = mutableMapOf<DiagnosticsConstants.TestSet, TestSetOptions?>(
                DiagnosticsConstants.TestCase.getTestSet(
                    testCase
                )!! to testSetOptions
            )
            // Reuses the shared config without changing its sets and passes the single case
            // through the detail's testSets and testSetOptions instead.
            val detail = OperationConfigurationDetails(FlowType.DIAGNOSTIC.type, tradeInOperationConfig!!)
            detail.testSets = testSets
            detail.testSetOptions = operationSetOptions
            addOperationToQueue(detail)
            runNextOperation()
        }
    }

    /**
     * Queues the retry configuration for the stopping case's whole test set, passing 0 as the
     * extra argument just as the resume path in onOperationFinished does. The stopping case is
     * cleared before running, so a new failure can be recorded and reported again.
     */
    fun retryStoppingTestCase() {
        if (stoppingTestCase != null) {
            val testSet = DiagnosticsConstants.TestCase.getTestSet(stoppingTestCase!!)
            addOperationToQueue(getRetryDiagnosticsOperationConfig(testSet!!), 0)
            stoppingTestCase = null
            runNextOperation()
        }
    }

    /**
     * Clears every test case and verify status and queues the full configurations again; unlike
     * startNextOperation, it does not restart either session.
     */
    fun retry() {
        Log.d(TAG, "retry()", "Retrying operations.")
        if (!isOperationOngoing) {
            verifyCheckStatuses.clear()
            appStateManager.clearTestCaseStatuses()

            if (testCases.isNotEmpty()) {
                addOperationToQueue(tradeInDiagnosticsConfig)
            }
            if (verifyChecks.isNotEmpty()) {
                addOperationToQueue(tradeInVerifyConfig)
            }
            runNextOperation()
        }
    }

    /**
     * The body runs on a new thread, which is why every LiveData update here uses postValue. A
     * null offer before any highest offer shows the trade-in view; after a highest offer it is
     * treated as a failed final offer and resolveFinalOffer(null) posts empty offer details.
     */
    private fun handleTradeInOffer(reportID: UUID?, offer: TradeInOffer?) {
        Log.d(TAG, "handleTradeInOffer()", "Handling Trade-In offer.")
        Thread {
            if (offer == null) {
                if (highestOffer == null) _displayTradeInViewEvent.postValue(Unit)
                else
                    resolveFinalOffer(null)
                return@Thread
            }

            // Handling HIGHEST offer
            if (offer.offerType == TradeInOffer.OfferType.HIGHEST) {
                // The report status is keyed by the report ID's string form and is only set when
                // an ID was supplied.
                if (reportID != null) operationReportStatuses[reportID.toString()] =
                    BaseReportingStatusFragment.ReportingStatus.IN_PROGRESS
                highestOffer = offer
                // putAll replaces the options of any test case that is already present;
                // hasTestOperation is only ever set to true here, never back to false.
                testCaseOptions.putAll(offer.requiredTestCases)
                if (offer.requiredTestCases.isNotEmpty()) hasTestOperation = true
                testCases.addAll(testCaseOptions.keys)
                // Derives test sets from test cases and adds each set once; for example, cases a1
                // and a2 in A and b1 in B add A and B a single time each.
                for (testCase in testCases) {
                    val testSet = DiagnosticsConstants.TestCase.getTestSet(testCase)
                    if (testSet != null && !testSets.contains(testSet)) {
                        testSets.add(testSet)
                    }
                }
                // Null entries in the offer's verify checks are dropped.
                verifyChecks.addAll(offer.requiredVerifyChecks.filterNotNull())
                if (hasMatchingModels) {
                    _displayMatchingModelSelectionEvent.postValue(Unit)
                } else {
                    _displayTradeInViewEvent.postValue(Unit)
                }
                _initializeAnalyzeListItemsEvent.postValue(Unit)
                return@Thread
            }

            // Offer types other than HIGHEST or FINAL reach neither branch, so they post nothing.
            if (offer.offerType == TradeInOffer.OfferType.FINAL) {
                if (reportID != null) operationReportStatuses[reportID.toString()] =
                    BaseReportingStatusFragment.ReportingStatus.IN_PROGRESS
                finalOffer = offer
                resolveFinalOffer(reportID)
            }
        }.start()
    }

    /**
     * Gives each verify check default Options. The copy carries the new checks, so the shared
     * tradeInOperationConfig keeps its own checks list.
     */
    private val tradeInVerifyConfig: OperationConfigurationDetails
        get() {
            // Verify Checks
            val checkConfigs = verifyChecks.map { CheckConfig(VerifyConstants.CheckType.toInteger(it), Options()) }
            // The queue stores the configuration's checks, so they are set there too.
            val verifyOperationConfigDetails = OperationConfigurationDetails(FlowType.VERIFY.type,
                tradeInOperationConfig!!.copy(checks = checkConfigs.toMutableList()))
            verifyOperationConfigDetails.checks = checkConfigs
            return verifyOperationConfigDetails
        }

    /**
     * Retries resolution with the stored report ID; when none is stored, it takes the null branch
     * and posts empty offer details.
     */
    @Suppress("unused")
    fun resolveFinalOffer() {
        resolveFinalOffer(pendingReportID)
    }

    /**
     * A missing offer or report ID clears both stored values and posts null. Otherwise the offer
     * goes to the service with the DECLINE resolution: a status other than OK keeps the report ID
     * for a later retry and posts null, and OK clears it and posts the final offer.
     */
    private fun resolveFinalOffer(reportID: UUID?) {
        if (finalOffer == null || reportID == null) {
            finalOffer = null
            pendingReportID = null
            _displayOfferDetailsEvent.postValue(null)
        } else {
            tradeInService.resolveOffer(finalOffer!!, reportID, TradeInWorkflowService.Companion.TradeInOfferResolution.DECLINE) { s: TradeInStatus ->
                if (s != TradeInStatus.OK) {
                    pendingReportID = reportID
                    _displayOfferDetailsEvent.postValue(null)
                } else {
                    pendingReportID = null
                    _displayOfferDetailsEvent.postValue(finalOffer)
                }

            }
        }
    }

    /**
     * Forwards each verify callback to analyzeVerifyListener when one is set; check start and
     * finish are also posted as events for the UI.
     */
    private val tradeInVerifyOperationListener: VerifyService.VerifyOperationListener =
        object : VerifyService.VerifyOperationListener {
            override fun onOperationStarted(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
                Log.d(TAG, "onOperationStarted()", "Verify operation started: ${verifyOperationStatus.id}")
                analyzeVerifyListener?.onOperationStarted(operationID, verifyOperationStatus)
            }

            override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
                Log.d(TAG, "onCheckStarted()", "Verify check started: ${verifyCheckStatus.checkType}")
                analyzeVerifyListener?.onCheckStarted(operationID, verifyCheckStatus)
                _checkStartedEvent.postValue(verifyCheckStatus)
            }

            override fun onCheckProgress(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
                Log.d(TAG, "onCheckProgress()", "Verify check progress: ${verifyCheckStatus.checkType}")
                analyzeVerifyListener?.onCheckProgress(operationID, verifyCheckStatus)
            }

            override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
                Log.d(TAG, "onCheckFinished()", "Verify check finished: ${verifyCheckStatus.checkType}")
                analyzeVerifyListener?.onCheckFinished(operationID, verifyCheckStatus)
                _checkFinishedEvent.postValue(verifyCheckStatus)
            }

            // Operation progress is neither forwarded nor posted.
            override fun onOperationProgress(
                operationID: UUID,
                verifyOperationStatus: VerifyOperationStatus,
            ) {
            }

            override fun onOperationFinished(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
                Log.d(TAG, "onOperationFinished()", "Verify operation finished: ${verifyOperationStatus.id}")
                analyzeVerifyListener?.onOperationFinished(operationID, verifyOperationStatus)
            }

            override fun onPermissionsNeeded(permissions: Array<String>, callback: VerifyService.PermissionsCallback) {
            }


        }

    /**
     * Forwards diagnostics callbacks to analyzeDiagnosticsListener when one is set, and also
     * tracks stop-on-failure and resume handling here.
     */
    private val tradeInDiagnosticsOperationListener: DiagnosticsOperationListener =
        object : DiagnosticsOperationListener {

            override fun onTestCaseStarted(
                operationID: UUID?,
                caseStatus: TestCaseStatus,
            ) {
                Log.d(TAG, "onTestCaseStarted()", "Diagnostics test case started: ${caseStatus.testCase}")
                analyzeDiagnosticsListener?.onTestCaseStarted(operationID, caseStatus)
            }

            override fun onTestCaseProgress(
                operationID: UUID?,
                caseStatus: TestCaseStatus,
            ) {
                Log.d(TAG, "onTestCaseProgress()", "Diagnostics test case progress: ${caseStatus.testCase}")
                analyzeDiagnosticsListener?.onTestCaseProgress(operationID, caseStatus)
            }

            override fun onTestCaseFinished(
                operationID: UUID?,
                caseStatus: TestCaseStatus,
            ) {
                Log.d(TAG, "onTestCaseFinished()", "Diagnostics test case finished: ${caseStatus.testCase}")
                // Only the first failing test case marked stop-on-failure is recorded; later ones
                // are ignored until retryStoppingTestCase or reset clears the field.
                if (caseStatus.testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_FAILURE && caseStatus.stopOnFailure && stoppingTestCase == null) {
                    stoppingTestCase = caseStatus.testCase
                    _stopReasonEvent.postValue(Unit)
                }
                analyzeDiagnosticsListener?.onTestCaseFinished(operationID, caseStatus)
            }

            override fun onTestSetStarted(
                operationID: UUID?,
                setStatus: TestSetStatus,
            ) {
                Log.d(TAG, "onTestSetStarted()", "Diagnostics test set started: ${setStatus.testSet}")
                analyzeDiagnosticsListener?.onTestSetStarted(operationID, setStatus)
            }

            override fun onTestSetProgress(
                operationID: UUID?,
                setStatus: TestSetStatus,
            ) {
                Log.d(TAG, "onTestSetProgress()", "Diagnostics test set progress: ${setStatus.testSet}")
                analyzeDiagnosticsListener?.onTestSetProgress(operationID, setStatus)
            }

            override fun onTestSetFinished(
                operationID: UUID?,
                setStatus: TestSetStatus,
            ) {
                Log.d(TAG, "onTestSetFinished()", "Diagnostics test set finished: ${setStatus.testSet}")
                analyzeDiagnosticsListener?.onTestSetFinished(operationID, setStatus)
            }

            // Operation start and progress are not forwarded.
            override fun onOperationStarted(
                operationID: UUID?,
                operationStatus: DiagnosticsOperationStatus,
            ) {
            }

            override fun onOperationProgress(
                operationID: UUID?,
                operationStatus: DiagnosticsOperationStatus,
            ) {
            }

            override fun onOperationFinished(
                operationID: UUID?,
                operationStatus: DiagnosticsOperationStatus,
            ) {
                Log.d(TAG, "onOperationFinished()", "Diagnostics operation finished: ${operationStatus.id}")
                // When the operation stopped on failure, nothing is queued or run here;
                // retryStoppingTestCase is the method in this class that queues the retry and
                // calls runNextOperation.
                if (!operationStatus.isStoppedOnFailure) {
                    if (shouldResumeDiagnosticsOperation) {
                        // When a resume is requested, the remaining unstarted cases are queued
                        // with 0 as the extra argument before the next operation runs, and both
                        // flags are cleared even if there was nothing to resume.
                        val resumeDiagnosticsOperationConfig = resumeDiagnosticsOperationConfig
                        if (resumeDiagnosticsOperationConfig != null) addOperationToQueue(
                            resumeDiagnosticsOperationConfig, 0
                        )
                    }
                    shouldResumeDiagnosticsOperation = false
                    shouldDisplayTestCaseResults = false
                    runNextOperation()
                }
            }

            override fun onPermissionsNeeded(
                permissions: Array<String>,
                callback: PermissionsCallback,
            ) {
                // Reports the permission request as handled right away, without asking for any
                // permission.
                callback.permissionsRequestHandled()
            }

            // Passes the crash notice on to the analyze listener when one is set.
            override fun closeAppAfterCrash() {
                analyzeDiagnosticsListener?.closeAppAfterCrash()
            }

        }

    companion object {
        /**
         * Tag passed to the log calls throughout this class.
         */
        private const val TAG = "TradeInFlowViewModel"
    }
}
