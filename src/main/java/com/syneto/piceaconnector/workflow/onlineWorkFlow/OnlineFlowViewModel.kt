/*
 * Runs an online workflow that executes queued diagnostics and verify operations, relays their
 * service callbacks to the analyze listeners and to LiveData, and sends a finish notification with
 * the last report. The calls come in order: initialize() hands the two listener objects to the
 * base class, and startOperations() opens fresh service sessions and then starts the queue. Each
 * overridden onOperationFinished stores that operation's report object, tells appStateManager the
 * operation ended, and runs the next queued one. The retry and recheck methods build narrowed
 * configurations and push them onto the same queue. finishWorkflow fetches an FCM token and sends
 * either diagnosticStatus or verifyStatus, chosen by currentFlowType.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.TestCaseConfig
import com.syneto.helpermodule.model.workflowConfig.TestSetOptions
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.helpermodule.network.common.Event
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.helpermodule.network.repository.GeneralRepository
import com.syneto.helpermodule.network.repository.NCDRepository
import com.syneto.helpermodule.utils.AppStateManager
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel
import com.syneto.reportingservice.Report
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.configs.VerifySessionConfig
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * ncdRepository is kept only for sending the finish notification; the other constructor arguments
 * go to WorkflowBaseViewModel.
 */
class OnlineFlowViewModel @Inject constructor(
    private val ncdRepository : NCDRepository,
    generalRepository: GeneralRepository,
    appStateManager      : AppStateManager,
    @ApplicationContext private val applicationContext: Context
) : WorkflowBaseViewModel(
    generalRepository,
    appStateManager, applicationContext
) {
    /**
     * Fires only when retryAction finds no ongoing operation; it is set with setValue, so
     * retryAction must be called on the main thread.
     */
    private val _retryEvent = MutableLiveData<Unit>()
    val retryEvent: LiveData<Unit>
        get() = _retryEvent

    /**
     * Carries whether the finish notification call succeeded; a failed call posts false here and
     * also posts to handleError.
     */
    private val _finishWorkFlow = MutableLiveData<Event<Boolean>>()
    val finishWorkFlow: LiveData<Event<Boolean>>
        get() = _finishWorkFlow

    private val _handleError = MutableLiveData<Event<Exception>>()
    val handleError: LiveData<Event<Exception>>
        get() = _handleError

    /**
     * Latest report objects from the diagnostics and verify runs; reset() empties them, so
     * finishing before any operation ends sends an empty ReportOperation.
     */
    private var diagnosticStatus = ReportOperation()
    private var verifyStatus = ReportOperation()

    /**
     * Verify callbacks are logged and forwarded to analyzeVerifyListener when one is set; check
     * start and finish are also posted to LiveData, while operation progress and permission
     * requests have empty bodies.
     */
    private val onlineVerifyOperationListener = object : VerifyService.VerifyOperationListener{
        override fun onCheckStarted(
            operationID: UUID,
            verifyCheckStatus: VerifyCheckStatus
        ) {
            Log.d(TAG, "onCheckStarted()", "Verify check started: ${verifyCheckStatus.checkType}")
            analyzeVerifyListener?.onCheckStarted(operationID, verifyCheckStatus)
            // postValue, unlike setValue, may be called off the main thread, so this callback
            // works whatever thread the service uses.
            _checkStartedEvent.postValue(verifyCheckStatus)
        }

        override fun onCheckProgress(
            operationID: UUID,
            verifyCheckStatus: VerifyCheckStatus
        ) {
            Log.d(TAG, "onCheckProgress()", "Verify check progress: ${verifyCheckStatus.checkType}")
            analyzeVerifyListener?.onCheckProgress(operationID, verifyCheckStatus)
        }

        override fun onCheckFinished(
            operationID: UUID,
            verifyCheckStatus: VerifyCheckStatus
        ) {
            Log.d(TAG, "onCheckFinished()", "Verify check finished: ${verifyCheckStatus.checkType}")
            analyzeVerifyListener?.onCheckFinished(operationID, verifyCheckStatus)
            _checkFinishedEvent.postValue(verifyCheckStatus)
        }

        override fun onOperationStarted(
            operationID: UUID,
            verifyOperationStatus: VerifyOperationStatus
        ) {
            Log.d(TAG, "onOperationStarted()", "Verify operation started: ${verifyOperationStatus.id}")
            analyzeVerifyListener?.onOperationStarted(operationID, verifyOperationStatus)
        }

        override fun onOperationProgress(
            operationID: UUID,
            verifyOperationStatus: VerifyOperationStatus
        ) {
        }

        override fun onOperationFinished(
            operationID: UUID,
            verifyOperationStatus: VerifyOperationStatus
        ) {
            Log.d(TAG, "onOperationFinished()", "Verify operation finished: ${verifyOperationStatus.id}")
            analyzeVerifyListener?.onOperationFinished(operationID, verifyOperationStatus)
        }

        override fun onPermissionsNeeded(permissions: Array<out String>, callback: VerifyService.PermissionsCallback) {
        }


    }

    /**
     * Diagnostics callbacks for test sets and cases are logged and forwarded to
     * analyzeDiagnosticsListener; operation start and progress do nothing, and operation finish
     * only logs here.
     */
    private val onlineDiagnosticsOperationListener = object : DiagnosticsOperationListener {
        override fun onOperationStarted(
            operationID: UUID?,
            operationStatus: DiagnosticsOperationStatus
        ) {
        }

        override fun onOperationProgress(
            operationID: UUID?,
            operationStatus: DiagnosticsOperationStatus
        ) {
        }

        override fun onOperationFinished(
            operationID: UUID?,
            operationStatus: DiagnosticsOperationStatus
        ) {
            Log.d(TAG, "onOperationFinished()", "Diagnostics operation finished: ${operationStatus.id}")
        }

        override fun onTestCaseStarted(
            operationID: UUID?,
            caseStatus: TestCaseStatus
        ) {
            Log.d(TAG, "onTestCaseStarted()", "Diagnostics test case started: ${caseStatus.testCase}")
            analyzeDiagnosticsListener?.onTestCaseStarted(operationID, caseStatus)
        }

        override fun onTestCaseProgress(
            operationID: UUID?,
            caseStatus: TestCaseStatus
        ) {
            Log.d(TAG, "onTestCaseProgress()", "Diagnostics test case progress: ${caseStatus.testCase}")
            analyzeDiagnosticsListener?.onTestCaseProgress(operationID, caseStatus)
        }

        override fun onTestCaseFinished(
            operationID: UUID?,
            caseStatus: TestCaseStatus
        ) {
            Log.d(TAG, "onTestCaseFinished()", "Diagnostics test case finished: ${caseStatus.testCase}")
            analyzeDiagnosticsListener?.onTestCaseFinished(operationID, caseStatus)
        }

        override fun onTestSetStarted(
            operationID: UUID?,
            setStatus: TestSetStatus
        ) {
            Log.d(TAG, "onTestSetStarted()", "Diagnostics test set started: ${setStatus.testSet}")
            analyzeDiagnosticsListener?.onTestSetStarted(operationID, setStatus)
        }

        override fun onTestSetProgress(
            operationID: UUID?,
            setStatus: TestSetStatus
        ) {
            Log.d(TAG, "onTestSetProgress()", "Diagnostics test set progress: ${setStatus.testSet}")
            analyzeDiagnosticsListener?.onTestSetProgress(operationID, setStatus)
        }

        override fun onTestSetFinished(
            operationID: UUID?,
            setStatus: TestSetStatus
        ) {
            Log.d(TAG, "onTestSetFinished()", "Diagnostics test set finished: ${setStatus.testSet}")
            analyzeDiagnosticsListener?.onTestSetFinished(operationID, setStatus)
        }

        override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {
            // Marks the request handled at once without asking the user; in this class,
            // getRequiredPermissions is where the needed permissions are gathered.
            callback.permissionsRequestHandled()
        }

        override fun closeAppAfterCrash() {
            analyzeDiagnosticsListener?.closeAppAfterCrash()
        }

    }


    /**
     * True when a diagnostics test operation is configured or at least one verify check is listed.
     */
    override val hasOperations get() = hasTestOperation || verifyChecks.isNotEmpty()


    /**
     * Clearing both reports keeps a new run from sending the previous run's results.
     */
    override fun reset() {
        super.reset()
        diagnosticStatus = ReportOperation()
        verifyStatus = ReportOperation()
    }

    fun closeSession() {
        Log.d(javaClass.name, "closeSession()", "Closing session.")
        appStateManager.closeSession()
    }

    override fun analyzingFinished() {
        analyzingFinishedAction()
    }

    override fun addOperationResultEvent() {
        _operationResultEvent.postValue(Unit)
    }

    override fun selectTestCase(testCase: TestCase) {
        TODO("Not yet implemented")
    }

    /**
     * Hands both listener objects to the base class, which is how the callbacks above get their
     * events.
     */
    fun initialize() {
        initializeListeners(onlineVerifyOperationListener, onlineDiagnosticsOperationListener)
    }

    /**
     * Synchronized so concurrent retries see a consistent isOperationOngoing; a retry during a
     * running operation is dropped.
     */
    @Synchronized
    override fun retryAction() {
        Log.d(TAG, "retry()", "Retrying operations.")
        if (!isOperationOngoing)
            _retryEvent.value = Unit
    }

    /**
     * Collects into a HashSet so a permission needed by several cases or checks is tested once,
     * then returns only those not yet granted. For example, if the set holds CAMERA (granted) and
     * READ_PHONE_STATE (denied), the list has one entry. Below API 29, READ_PHONE_STATE is always
     * required.
     */
    fun getRequiredPermissions(context: Context): ArrayList<String> {
        Log.d(TAG, "getRequiredPermissions()", "Getting required permission from operation configurations.")
        val permissions = HashSet<String>()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        // cases!! throws if the diagnostics configuration has no case list; case ids that
        // TestCase.fromInteger cannot map are skipped.
        diagnosticsOperationConfig?.let { operationConfig ->
            operationConfig.configuration.cases!!.forEach { configuration ->
                TestCase.fromInteger(configuration.id)?.let { permissions.addAll(TestCaseUtils.getTestCaseNeededPermissions(it)) }
            }
        }
        verifyChecks.forEach {
            permissions.addAll(VerifyService.getInstance(context).getVerifyCheckRequiredPermissions(it))
        }
        val missingPermissions = ArrayList<String>()
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED)
                missingPermissions.add(it)
        }
        return missingPermissions
    }

    /**
     * A check blocks only if it is in blockingChecks and has a non-zero errorCode or a status
     * other than PASSED or NOT_SUPPORTED. So NOT_SUPPORTED with errorCode 0 does not block, but
     * PASSED with errorCode 5 does. Checks outside blockingChecks never block.
     */
    fun hasBlockingVerifyIssues(): Boolean {
        Log.d(TAG, "hasBlockingVerifyIssues()", "Checking if blocking verify check issues have been found.")
        for (checkStatus in verifyCheckStatuses.values) {
            if (blockingChecks.contains(checkStatus.checkType) && (checkStatus.errorCode != 0 ||
                        (checkStatus.checkStatus != VerifyConstants.CheckStatus.PASSED && checkStatus.checkStatus != VerifyConstants.CheckStatus.NOT_SUPPORTED)))
                return true
        }
        return false
    }

    /**
     * Sessions must be open before the first queued operation is run.
     */
    fun startOperations() {
        startSessions()
        runNextOperation()
    }


    /**
     * Queues a diagnostics run holding only the selected case in its own test set. It reuses the
     * base configuration but replaces testSets and testSetOptions. The call is ignored while an
     * operation runs or when there is no diagnostics config, and testCaseOptions[testCase]!!
     * throws if that case has no options.
     */
    fun retryTestCaseOnSelection(testCase: TestCase) {
        if (!isOperationOngoing && diagnosticsOperationConfig != null) {
            val tcId = TestCase.toInteger(testCase)
            val tcOptions = testCaseOptions[testCase]
            val tc = TestCaseConfig(tcId, tcOptions!!)
            val tcList = ArrayList<TestCaseConfig>()
            tcList.add(tc)
            val testSetOptions = TestSetOptions(tcList)
            val runConfig: MutableMap<TestSet, TestSetOptions?> = HashMap()
            val key = TestCase.getTestSet(testCase)
            runConfig[key] = testSetOptions
            val diagnosticsOperationConfiguration = OperationConfigurationDetails(
                FlowType.DIAGNOSTIC.type,
                diagnosticsOperationConfig!!.configuration
            )
            diagnosticsOperationConfiguration.testSets = ArrayList(runConfig.keys)
            diagnosticsOperationConfiguration.testSetOptions = runConfig

            addOperationToQueue(diagnosticsOperationConfiguration)
            runNextOperation()
        }
    }

    /**
     * Clearing the old statuses makes hasBlockingVerifyIssues judge only the new run;
     * verifyOperationConfig!! throws if no verify config exists.
     */
    override fun recheckOnSelection() {
        if (!isOperationOngoing) {
            verifyCheckStatuses.clear()
            addOperationToQueue(verifyOperationConfig!!)
            runNextOperation()
        }
    }

    /**
     * Each service is closed before it is started, so every call gets a fresh session even if one
     * is already open.
     */
    private fun startSessions() {
        Log.d(TAG, "startSessions()", "Starting service sessions.")
        // Start Diagnostics session
        sessionConfig.diagnosticsType = DiagnosticsConstants.DiagnosticsType.MOBILE_WIRELESS
        diagnosticsService.closeSession(applicationContext)
        diagnosticsService.startSession(sessionConfig, applicationContext)
        // Start Verify session
        val verifySessionConfig = VerifySessionConfig(UUID.fromString(onlineConfig.sessionId))
        verifyService.closeSession()
        verifyService.startSession(verifySessionConfig, onlineConfig.productId, onlineConfig.manualDeviceIdentifiers)
    }

    /**
     * Builds one test set's retry from testCaseOptions and skips cases whose stored result is
     * TCR_PASSED. For example, with A passed, B failed and C having no status yet, only B and C
     * are queued. Even if every case has passed, the empty set is still queued and run.
     */
    @Synchronized
    fun retryTestCases(testSet: TestSet) {
        Log.d(TAG, "retryTestCases()", "Retrying operations.")
        if(diagnosticsOperationConfig!=null){
            val tcList = ArrayList<TestCaseConfig>()
            testCaseOptions.forEach {
                val tc = it.key
                // Enum entries are singletons, so the identity check === gives the same result as
                // ==.
                if (TestCase.getTestSet(tc) === testSet) {
                    val tcs: TestCaseStatus? = appStateManager.getTestCaseStatus(tc)
                    // Test cases that already passed are not retried
                    if (tcs != null && tcs.testCaseResult == TestCaseResult.TCR_PASSED)
                        return@forEach
                    val testCase = TestCaseConfig(TestCase.toInteger(tc), testCaseOptions[tc]!!)
                    tcList.add(testCase)
                }
            }
            val runConfig: MutableMap<TestSet, TestSetOptions?> = HashMap()
            runConfig[testSet] = TestSetOptions(tcList)
            val diagnosticsOperationConfiguration = OperationConfigurationDetails(FlowType.DIAGNOSTIC.type, diagnosticsOperationConfig!!.configuration)
            diagnosticsOperationConfiguration.testSets = ArrayList(runConfig.keys)
            diagnosticsOperationConfiguration.testSetOptions = runConfig
            addOperationToQueue(diagnosticsOperationConfiguration)
            runNextOperation()
        }
    }

    /**
     * Results for cases that are not in this run are copied in from appStateManager, so a one-case
     * retry still reports every case. The report is stored before finishOperation and
     * runNextOperation, so a later operation cannot run before it is saved.
     */
    override fun onOperationFinished(
        operationID: UUID?,
        operationStatus: DiagnosticsOperationStatus
    ) {
        Log.d(TAG, "onOperationFinished()", "Diagnostics operation finished: ${operationStatus.id}")

        // The entries are cast without checks, so a key or value of another type would throw
        // ClassCastException.
        appStateManager.testCaseStatuses.forEach { (key, value) ->
            val tc = key as TestCase
            val tcs = value as TestCaseStatus
            if (!operationStatus.containsTestCaseResult(tc))
                operationStatus.addTestCaseResult(tcs)
        }

        diagnosticStatus = operationStatus.getReportObject()
        appStateManager.finishOperation()
        runNextOperation()
    }

    /**
     * Verify result handler: it passes the status to the listener object so analyzeVerifyListener
     * is notified as well, which means the finish message is logged twice.
     */
    override fun onOperationFinished(
        operationID: UUID,
        verifyOperationStatus: VerifyOperationStatus
    ) {

        Log.d(TAG, "onOperationFinished()", "Verify operation finished: ${verifyOperationStatus.id}")

        onlineVerifyOperationListener.onOperationFinished(operationID,verifyOperationStatus)

        // The report is stored before the queue moves on, as in the diagnostics handler.
        verifyStatus = verifyOperationStatus.asObject
        appStateManager.finishOperation()
        runNextOperation()
    }

    /**
     * The notification is sent whether or not the FCM token fetch succeeds; on failure the token
     * is null, which is sent as an empty string.
     */
    fun finishWorkflow(context: Context) {
        Log.d(TAG, "finishWorkflow()", "")
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                sendFinishWorkflowNotification(null, context)
                return@addOnCompleteListener
            }
            sendFinishWorkflowNotification(task.result, context)
        }
    }

    /**
     * currentFlowType picks which stored report is sent. Any flow type other than DIAGNOSTIC or
     * VERIFY sends nothing and posts no finishWorkFlow event. The request runs in viewModelScope,
     * so it is cancelled if the ViewModel is cleared.
     */
    private fun sendFinishWorkflowNotification(fcmToken: String? = null, context: Context) {
        Log.d(TAG, "sendFinishWorkflow()", fcmToken ?: "")
        val applicationObject = Report.getApplicationObject(context)
        val systemObject = Report.getSystemObject(context)
        when (currentFlowType) {
            FlowType.DIAGNOSTIC -> {
                viewModelScope.launch {
                    val result = ncdRepository.sendNCDNotification(
                        fcmToken = fcmToken ?: "",
                        flowType = currentFlowType.type,
                        operationData = diagnosticStatus,
                        system = systemObject,
                        application = applicationObject
                    )
                    // On failure getOrNull is null, so the status becomes false and the exception
                    // is then posted to handleError as well.
                    val notificationStatus = result.getOrNull() ?: false
                    Log.d(TAG, "sendFinishWorkflow() : diagnostic", "notification status $notificationStatus")
                    _finishWorkFlow.postValue(Event(notificationStatus))
                    result.exceptionOrNull()?.let {
                        _handleError.postValue(Event(it as Exception))
                    }
                }
            }
            FlowType.VERIFY -> {
                viewModelScope.launch {
                    val result = ncdRepository.sendNCDNotification(
                        fcmToken = fcmToken ?: "",
                        flowType = currentFlowType.type,
                        operationData = verifyStatus,
                        system = systemObject,
                        application = applicationObject
                    )
                    // Same handling as the diagnostics branch; only the report (verifyStatus) and
                    // the log label differ.
                    val notificationStatus = result.getOrNull() ?: false
                    Log.d(TAG, "sendFinishWorkflow() : verify", "notification status $notificationStatus")
                    _finishWorkFlow.postValue(Event(notificationStatus))
                    result.exceptionOrNull()?.let {
                        _handleError.postValue(Event(it as Exception))
                    }
                }
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Log tag used by most log calls here, while closeSession logs under javaClass.name.
         */
        private const val TAG = "OnlineFlowViewModel"
    }
}
