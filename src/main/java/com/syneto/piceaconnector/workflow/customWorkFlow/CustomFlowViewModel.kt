/*
 * Runs a custom workflow that strings together diagnostics test cases, verify checks and a grading
 * step, and reports their progress to the UI through LiveData. initializeListeners hooks the two
 * service listeners into the base model, and initializeOperations reads the grading config,
 * registers with GradingActivity and queues grading. startOperations restarts both service
 * sessions and then pulls the first queued operation. The finish callbacks of the verify,
 * diagnostics and grading listeners each call runNextOperation, which is how the queue moves
 * forward. Retry, recheck and single-case selection only queue new work while isOperationOngoing
 * is false.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.DiagnosticsType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.constants.GradingConstants
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.TestCaseConfig
import com.syneto.helpermodule.model.workflowConfig.TestSetOptions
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
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingActivity
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingResult
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.configs.VerifySessionConfig
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus

import dagger.hilt.android.qualifiers.ApplicationContext

import kotlinx.coroutines.launch

import java.util.UUID

import javax.inject.Inject

/**
 * Implements GradingOperationListener so that, once registered in initializeOperations, grading
 * callbacks reach this instance and can advance the same queue as the service listeners.
 */
class CustomFlowViewModel @Inject constructor(
    generalRepository: GeneralRepository,
    private val deviceRepository: DeviceRepository,
    appStateManager: AppStateManager,
    @ApplicationContext private val applicationContext: Context
) : WorkflowBaseViewModel(generalRepository, appStateManager, applicationContext),
    GradingActivity.GradingOperationListener {

    // Event to start Grading operation
    private val _startGradleOperationEvent = MutableLiveData<Unit>()
    /**
     * Carries no data: startGradingOperation posts Unit here as the signal that grading should
     * begin.
     */
    val startGradleOperationEvent: LiveData<Unit> = _startGradleOperationEvent
    // Event when Grading operation finished
    private val _gradingOperationFinishedEvent = MutableLiveData<GradingResult>()
    /**
     * Receives the GradingResult from onOperationFinished, posted just before the queue moves on
     * to the next operation.
     */
    val gradingOperationFinishedEvent: LiveData<GradingResult> = _gradingOperationFinishedEvent
    // Event with the fetched model information
    private val _modelInformationEvent = MutableLiveData<Event<ModelInfoResponse>>()
    /**
     * Set only when the repository call succeeds and the response status equals 0; every other
     * outcome goes to deviceIdentificationFailed.
     */
    val modelInformationEvent: LiveData<Event<ModelInfoResponse>> = _modelInformationEvent
    // Event to prevent the flow if device identification fails
    private val _deviceIdentificationFailed = MutableLiveData<Event<Unit>>()
    /**
     * Posted when the model-info request fails or returns a non-zero status.
     */
    val deviceIdentificationFailed: LiveData<Event<Unit>> = _deviceIdentificationFailed

    // List of the Grading items
    val gradingItems = arrayListOf<GradingConstants.GradingItem>()
    // Grading operation config
    private var gradingOperationConfig: OperationConfigurationDetails? = null


    /**
     * Initialize the operation listeners
     */
    fun initialize() = initializeListeners(
        customVerifyOperationListener,
        customDiagnosticsOperationListener
    )


    /**
     * Checks if there were operations in the config
     */
    override val hasOperations
        get() = hasTestOperation ||
                verifyChecks.isNotEmpty() ||
                gradingItems.isNotEmpty()


    /**
     * Checks if there are custom questions in the config
     */
    val hasCustomQuestions
        get() = onlineConfig.customQuestionConfiguration.isNotEmpty()


    /**
     * Reset the custom flow operation configuration
     */
    override fun reset() {
        // The config and the grading items are cleared here.
        super.reset()
        // Dropping the config means runNextOperation cannot pick grading up again until
        // initializeOperations reads it once more.
        gradingOperationConfig = null
        // hasOperations reads this list, so clearing it stops grading from counting as a pending
        // operation after a reset.
        gradingItems.clear()
    }


    /**
     * Clear the resources
     */
    override fun releaseResources() {
        // Reverses the registerOperationListener call made in initializeOperations.
        super.releaseResources()
        // Unregister the GradingOperationListener
        GradingActivity.unregisterOperationListener(this)
    }


    /**
     * Initializing operations
     */
    override fun initializeOperations() {
        super.initializeOperations()
        // Initializing Grading Operation configuration
        onlineConfig.gradingOperationConfig?.let {
            // Cached before the calls below, because initializeGradingItems dereferences it with
            // !!.
            gradingOperationConfig = it

            // Register GradingOperationListener
            GradingActivity.registerOperationListener(this)
            // Initialize grading items
            initializeGradingItems()

            // In a restored workflow the grading operation is not queued again, but the listener
            // and the item list are still set up, so hasOperations stays true for grading.
            if (!appStateManager.isRestoredWorkflow)
                // Not null here, since it was assigned a few lines above in the same let block.
                addOperationToQueue(gradingOperationConfig!!)
        }
    }


    /**
     * Initializing Grading items
     */
    private fun initializeGradingItems() {
        Log.d(TAG, "initializeGradingItems()", "Initializing Grading items.")

        // Appends without clearing the list first, so reset() must run between two initializations
        // or every item would appear twice.
        gradingOperationConfig!!.gradingItems.forEach { item ->
            gradingItems.add(item.item)
        }
    }


    /**
     * Run operations
     */
    fun startOperations() {
        // Start services session
        startSessions()
        // Run the first operation
        runNextOperation()
    }


    /**
     * Start custom operations session
     */
    private fun startSessions() {
        Log.d(TAG, "startSessions()", "Starting service sessions.")

        // Set before startSession, so the new diagnostics session is started with the
        // MOBILE_WIRELESS type.
        sessionConfig.diagnosticsType = DiagnosticsType.MOBILE_WIRELESS

        // The previous session is closed first, so calling startOperations again restarts the
        // session instead of opening a second one.
        diagnosticsService.apply {
            closeSession(this@CustomFlowViewModel.applicationContext)
            startSession(sessionConfig, this@CustomFlowViewModel.applicationContext)
            setReporter(this@CustomFlowViewModel.reporter)
        }

        // UUID.fromString throws IllegalArgumentException when sessionId is not a valid UUID
        // string, and by this point the diagnostics session has already been started.
        val verifySessionConfig = VerifySessionConfig(UUID.fromString(onlineConfig.sessionId))
        verifyService.apply {
            closeSession()
            startSession(verifySessionConfig, onlineConfig.productId)
            setReporter(this@CustomFlowViewModel.reporter)
        }
    }


    /**
     * Analyzing the device finished listener
     */
    override fun analyzingFinished() {
        Log.d(TAG, "analyzingFinished()", "Analyzing the device finished.")

        // When a test set is shown in the analyze view, control goes to analyzingFinishedAction;
        // otherwise the UI is sent straight to the operation results.
        if (analyzeDisplayedTestSet != null)
            analyzingFinishedAction()
        else
            addOperationResultEvent()
    }


    /**
     * On Grading operation started listener
     */
    override fun onOperationStarted() {
        // Only logs; progress through grading is not tracked here.
        Log.d(TAG, "onOperationStarted()", "Grading operation started.")
    }


    /**
     * On Grading operation progress listener
     */
    override fun onOperationProgress() {
        Log.d(TAG, "onOperationProgress()", "Grading operation progress.")
    }


    /**
     * On Grading operation finished listener
     */
    override fun onOperationFinished(result: GradingResult) {
        Log.d(TAG, "onOperationFinished()", "Grading operation finished.")

        // The result is posted first and the queue advances second, so grading never holds up the
        // operations queued after it.
        onGradingOperationFinished(result)
        runNextOperation()
    }


    /**
     * Sends session start report
     */
    fun sendSessionStartReport(sessionType: Int) {
        // Does nothing when no reporter has been set.
        reporter?.sendSessionStartReport(sessionType)
    }


    /**
     * Analyze view helper functions
     */

    // Running the operation again with the incomplete test cases in case of any
    fun retry() {
        Log.d(TAG, "retry()", "Retrying operations.")

        // Nothing is queued unless no operation is running, a test set is displayed and a
        // diagnostics config exists; if any of these fails, the call has no effect.
        if (!isOperationOngoing)
            analyzeDisplayedTestSet?.let { testSet ->
                diagnosticsOperationConfig?.let {
                    addOperationToQueue(getRetryDiagnosticsOperationConfig(testSet))
                    runNextOperation()
                }
            }
    }

    // Creating operation config for the rights test cases
    private fun getRetryDiagnosticsOperationConfig(
        testSet: TestSet
    ): OperationConfigurationDetails {
        // Builds a diagnostics config limited to the cases of testSet that did not pass.
        val testCasesConfig = arrayListOf<TestCaseConfig>()

        fun addTestCaseConfig(testCase: TestCase) {
            testCasesConfig.add(
                TestCaseConfig(
                    id = TestCase.toInteger(testCase),
                    options = testCaseOptions[testCase]!!
                )
            )
        }

        // For a test set with cases A (passed), B (failed) and C (no stored status), only B and C
        // are added to the retry config.
        testCaseOptions.keys.forEach { testCase ->
            if (TestCase.getTestSet(testCase) == testSet) {
                appStateManager.getTestCaseStatus(testCase)?.let {
                    // Returning from the forEach lambda skips passed cases only; a case with any
                    // other result falls through to be added.
                    if (it.testCaseResult == TestCaseResult.TCR_PASSED) return@forEach
                    // The elvis branch covers cases that have no stored status yet, which happens
                    // when they have never run, and adds them too.
                    addTestCaseConfig(testCase)
                } ?: addTestCaseConfig(testCase)
            }
        }

        val testSetOptions = hashMapOf<TestSet, TestSetOptions?>()
        // The retry config always holds exactly one test set, the one currently displayed.
        testSetOptions[testSet] = TestSetOptions(testCasesConfig)

        // Reuses the configuration block of the original diagnostics config and replaces only the
        // test-set selection.
        return OperationConfigurationDetails(
            type = FlowType.DIAGNOSTIC.type,
            configuration = diagnosticsOperationConfig!!.configuration
        ).apply {
            this.testSets = testSetOptions.keys.toCollection(ArrayList())
            this.testSetOptions = testSetOptions
        }
    }


    // Runs the verify checks again
    override fun recheckOnSelection() {
        Log.d(TAG, "onRecheckClicked()", "Analyze view recheck button clicked.")

        if (!isOperationOngoing) {
            // Earlier check statuses are cleared so the rerun fills them in from scratch.
            verifyCheckStatuses.clear()

            // The !! throws if there is no verify config, but only when no operation is running.
            addOperationToQueue(verifyOperationConfig!!)
            runNextOperation()
        }
    }


    // Gets required permissions
    val analyzeRequiredPermissions: HashSet<String> get() {
        // Merges platform permissions, diagnostics test-case permissions and verify-check
        // permissions into one set; the HashSet drops duplicates shared between sources.
        Log.d(TAG, "getRequiredPermissions()", "Getting required permission from operation configurations.")

        val permissions = hashSetOf<String>()

        // Below Android 10 (API 29), READ_PHONE_STATE is always requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            permissions.add(Manifest.permission.READ_PHONE_STATE)

        // From Android 13 (API 33), the three granular media permissions are always requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO)
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
        }

        diagnosticsOperationConfig?.let {
            // The !! throws if the diagnostics configuration has no case list; ids that
            // TestCase.fromInteger cannot map return null and are skipped.
            it.configuration.cases!!.forEach { testCaseId ->
                TestCase.fromInteger(testCaseId.id)?.let {
                    permissions.addAll(TestCaseUtils.getTestCaseNeededPermissions(it))
                }
            }
        }

        // The verify config only gates this block; the permissions are actually read from
        // verifyChecks.
        verifyOperationConfig?.let {
            verifyChecks.forEach { verifyCheckType ->
                val checkTypeRequiredPermissions =
                    verifyService.getVerifyCheckRequiredPermissions(verifyCheckType)
                permissions.addAll(checkTypeRequiredPermissions)
            }
        }

        return permissions
    }


    // Creates operation config with only the selected test case for rights test case operation
    override fun selectTestCase(testCase: TestCase) {
        // Queues a diagnostics run with one case, for example a single test case under its own
        // test set, reusing the configuration of the current diagnostics config; it is ignored
        // while an operation runs or when there is no diagnostics config.
        if (!isOperationOngoing) diagnosticsOperationConfig?.let {
            val rightsTestCases = arrayListOf(
                TestCaseConfig(
                    id = TestCase.toInteger(testCase),
                    options = testCaseOptions[testCase]!!
                )
            )

            val testSetOptions = hashMapOf<TestSet, TestSetOptions?>()
            // The test set is derived from the case itself, so the single case lands under the set
            // it belongs to.
            testSetOptions[TestCase.getTestSet(testCase)] = TestSetOptions(rightsTestCases)

            val operationConfig = OperationConfigurationDetails(
                type = FlowType.DIAGNOSTIC.type,
                configuration = it.configuration
            ).apply {
                testSets = testSetOptions.keys.toCollection(ArrayList())
                this.testSetOptions = testSetOptions
            }

            addOperationToQueue(operationConfig)
            runNextOperation()
        }
    }


    /**
     * Synchronized so that two concurrent retry requests check isOperationOngoing one after the
     * other.
     */
    @Synchronized
    override fun retryAction() {
        Log.d(TAG, "retry()", "Retrying operations.")

        if (!isOperationOngoing) {
            // A displayed test set means diagnostics are retried; without one, the UI is asked to
            // recheck the verify checks instead.
            if (analyzeDisplayedTestSet != null)
                retry()
            else
                _onRecheckClickedEvent.postValue(Unit)
        }
    }


    /**
     * Works in two passes: first it filters the permissions that are not granted, then it maps
     * each one to a rationale text. Permissions without a rationale are dropped.
     */
    fun getAnalyzeNotGrantedPermissions(
        context: Context,
        requiredPermissions: HashSet<String>
    ): ArrayList<CharSequence> {

        val notGrantedNeededPermissions = ArrayList<String>()
        requiredPermissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED)
                notGrantedNeededPermissions.add(it)
        }

        // A set, so two permissions that share the same rationale produce one entry; the order of
        // the returned list is therefore not fixed.
        val rationalesSet = HashSet<CharSequence>()
        notGrantedNeededPermissions.forEach {
            val rationale = GeneralUtils.getNewPermissionRationale(it, context)
            if (rationale != null)
                rationalesSet.add(rationale)
        }

        return arrayListOf<CharSequence>().apply { addAll(rationalesSet) }
    }


    /**
     * Calls the api to get model information based on the provided request
     */
    fun fetchModelInformation(modelInfo: ModelInfoRequest) {
        Log.d(javaClass.name, "fetchModelInformation")
        // Runs in viewModelScope, so the request is cancelled when the ViewModel is cleared, and
        // results are delivered with postValue.
        viewModelScope.launch {
            deviceRepository.getModelInfo(modelInfo).let {
                // A successful call counts as identification only when the response status is 0;
                // any other status is handled the same way as a failed request.
                if (it.isSuccess && it.getOrNull()!!.status == 0) {
                    _modelInformationEvent.postValue(Event(it.getOrNull()!!))
                } else {
                    _deviceIdentificationFailed.postValue(Event(Unit))
                }
            }
        }
    }

    /**
     * Start Grading operation
     */
    override fun startGradingOperation() {
        // Only signals the UI. Completion comes back later through onOperationFinished, which
        // advances the queue.
        Log.d(TAG, "runNextOperation()", "Starting Grading operation.")

        _startGradleOperationEvent.postValue(Unit)
    }


    /**
     * Navigate to the operations result
     */
    override fun addOperationResultEvent() =  _operationResultEvent.postValue(Unit)


    /**
     * Adds Grading operation result
     */
    private fun onGradingOperationFinished(result: GradingResult) =
        _gradingOperationFinishedEvent.postValue(result)


    companion object {
        // Tag passed as the first argument to Log.d by the methods here, except
        // fetchModelInformation, which uses the class name.
        private const val TAG = "CustomFlowViewModel"
    }


    /**
     * VerifyOperationListener for verify operation
     */
    private val customVerifyOperationListener = object : VerifyService.VerifyOperationListener {
        override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
            Log.d(TAG, "onCheckStarted()", "Verify check started: ${verifyCheckStatus.checkType}")

            // Forwarded to the analyze view's listener when one is set; the LiveData event below
            // is posted either way.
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
            // Finished check statuses reach observers through this event, independently of
            // analyzeVerifyListener.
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
            // Currently, no progress for verify operations
        }

        override fun onOperationFinished(
            operationID: UUID,
            verifyOperationStatus: VerifyOperationStatus
        ) {
            Log.d(TAG, "onOperationFinished()", "Verify operation finished: ${verifyOperationStatus.id}")

            analyzeVerifyListener?.onOperationFinished(operationID, verifyOperationStatus)
            // Advances the queue after the analyze listener has been told, so the next operation
            // starts only after this one is reported finished.
            runNextOperation()
        }

        override fun onPermissionsNeeded(
            permissions: Array<String>,
            callback: VerifyService.PermissionsCallback
        ) {
            // Currently, no required permissions for verify operations
        }
    }


    /**
     * DiagnosticsOperationListener for diagnostics operation
     */
    private val customDiagnosticsOperationListener = object : DiagnosticsOperationListener {
        override fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus) {
            Log.d(TAG, "onTestCaseStarted()", "Diagnostics test case started: ${caseStatus.testCase}")

            // Each test-case and test-set callback only logs and forwards to
            // analyzeDiagnosticsListener; no state is kept here.
            analyzeDiagnosticsListener?.onTestCaseStarted(operationID, caseStatus)
        }

        override fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus) {
            Log.d(TAG, "onTestCaseProgress()", "Diagnostics test case progress: ${caseStatus.testCase}")

            analyzeDiagnosticsListener?.onTestCaseProgress(operationID, caseStatus)
        }

        override fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus) {
            Log.d(TAG, "onTestCaseFinished()","Diagnostics test case finished: ${caseStatus.testCase}")

            analyzeDiagnosticsListener?.onTestCaseFinished(operationID, caseStatus)
        }

        override fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus) {
            Log.d(TAG, "onTestSetStarted()", "Diagnostics test set started: ${setStatus.testSet}")

            analyzeDiagnosticsListener?.onTestSetStarted(operationID, setStatus)
        }

        override fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus) {
            Log.d(TAG, "onTestSetProgress()", "Diagnostics test set progress: ${setStatus.testSet}")

            analyzeDiagnosticsListener?.onTestSetProgress(operationID, setStatus)
        }

        override fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus) {
            Log.d(TAG, "onTestSetFinished()", "Diagnostics test set finished: ${setStatus.testSet}")

            analyzeDiagnosticsListener?.onTestSetFinished(operationID, setStatus)
        }

        override fun onOperationStarted(
            operationID: UUID?,
            operationStatus: DiagnosticsOperationStatus
        ) {
        }

        override fun onOperationProgress(
            operationID: UUID?,
            operationStatus: DiagnosticsOperationStatus
        ) {
            // Currently, no progress for diagnostics operations
        }

        override fun onOperationFinished(
            operationID: UUID?,
            operationStatus: DiagnosticsOperationStatus
        ) {
            Log.d(TAG, "onOperationFinished()", "Diagnostics operation finished: ${operationStatus.id}")

            // Unlike the verify listener, the finish is not forwarded to
            // analyzeDiagnosticsListener; it only advances the queue.
            runNextOperation()
        }

        override fun onPermissionsNeeded(
            permissions: Array<String>,
            callback: PermissionsCallback
        ) {
            // Currently, no required permissions for diagnostics operations
        }

        override fun closeAppAfterCrash() {
            // Handed to the analyze view's listener when one is set, and otherwise ignored.
            analyzeDiagnosticsListener?.closeAppAfterCrash()
        }
    }
}
