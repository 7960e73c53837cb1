package com.syneto.helpermodule.utils

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.BranchData
import com.syneto.helpermodule.database.model.SessionData
import com.syneto.helpermodule.database.model.TestCaseItemRowEntity
import com.syneto.helpermodule.database.model.TestCaseStatusEntity
import com.syneto.helpermodule.database.model.TestSetItemRowEntity
import com.syneto.helpermodule.database.model.TestSetStatusEntity
import com.syneto.helpermodule.database.model.onlineConfig.OnlineConfigEntity
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationDetailsEntity
import com.syneto.helpermodule.database.repository.BranchDBRepository
import com.syneto.helpermodule.database.repository.OnlineConfigDBRepository
import com.syneto.helpermodule.database.repository.OperationDBRepository
import com.syneto.helpermodule.database.repository.SessionDBRepository
import com.syneto.helpermodule.database.repository.TestCaseItemRowDBRepository
import com.syneto.helpermodule.database.repository.TestCaseStatusDBRepository
import com.syneto.helpermodule.database.repository.TestSetItemRowDBRepository
import com.syneto.helpermodule.database.repository.TestSetStatusDBRepository
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.OnlineConfig
import com.syneto.helpermodule.model.workflowConfig.SiteDetailsData
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Central state management class for the PiceaHelperModule Module
 * 
 * Manages and persists critical application state data including:
 * - Branch information
 * - Session data
 * - Online configuration
 * - Operation configuration details
 * - Test case and test set statuses
 * - Test specification rows
 * 
 * 
 * @property sessionDBRepository Repository for session data persistence
 * @property branchDBRepository Repository for branch data persistence
 * @property onlineConfigDBRepository Repository for online configuration persistence
 * @property operationDBRepository Repository for operation configuration details persistence
 * @property testCaseStatusDBRepository Repository for test case status persistence
 * @property testSetStatusDBRepository Repository for test set status persistence
 * @property testCaseItemRowRepository Repository for test specification row persistence
 * @property testSetItemRowRepository Repository for test set item row persistence
 * 
 * @see BranchData
 * @see SessionData
 * @see OnlineConfig
 */
@Singleton
class AppStateManager @Inject constructor(
    private val sessionDBRepository: SessionDBRepository,
    private val branchDBRepository: BranchDBRepository,
    private val onlineConfigDBRepository: OnlineConfigDBRepository,
    private val operationDBRepository: OperationDBRepository,
    private val testCaseStatusDBRepository: TestCaseStatusDBRepository,
    private val testSetStatusDBRepository: TestSetStatusDBRepository,
    private val testCaseItemRowRepository: TestCaseItemRowDBRepository,
    private val testSetItemRowRepository: TestSetItemRowDBRepository
) {

    /**
     * Branch association data
     * 
     * Contains branch-related loading information
     */
    var branchData: BranchData? = null
        private set

    /**
     * Session management information
     * 
     * Holds current session data
     */
    var sessionData: SessionData? = null
        private set

    /**
     * Dynamic configuration settings
     * 
     * Contains the online configuration and its persisted entity
     * 
     * @see OnlineConfigEntity
     * @see OnlineConfig
     */
    private var onlineConfigEntity: OnlineConfigEntity? = null
    private var onlineConfig: OnlineConfig? = null

    /**
     * True only when a cached online config survived the one-day expiry check during init;
     * clearState resets it to false.
     */
    var isRestoredWorkflow = false

    /**
     * Current operation configuration entity
     * 
     * Represents the configuration for current diagnostic/verification operation
     * 
     * @see OperationConfigurationDetailsEntity
     */
    private var currentOperationEntity: OperationConfigurationDetailsEntity? = null

    /**
     * Status tracking for test cases
     * 
     * Stores the current status of individual test cases in a HashMap
     * for quick lookup by test case constant
     * 
     * @see TestCaseStatus
     * @see TestCaseStatusEntity
     */
    val testCaseStatuses = HashMap<DiagnosticsConstants.TestCase, TestCaseStatus>()

    /**
     * Status tracking for test sets
     * 
     * Stores the current status of test sets in a HashMap
     * 
     * @see TestSetStatus
     * @see TestSetStatusEntity
     */
    val testSetStatuses = HashMap<DiagnosticsConstants.TestSet, TestSetStatus>()

    /**
     * Test specification rows for test sets
     * 
     * Contains detailed specifications and results for test set execution
     * 
     * @see TestSetItemRowEntity
     */
    var testSetRows = ArrayList<TestSetItemRowEntity>()

    /**
     * Test specification rows for test cases
     * 
     * Contains detailed specifications and results for test case execution
     * 
     * @see TestCaseItemRowEntity
     */
    var testCaseRows = ArrayList<TestCaseItemRowEntity>()

    /**
     * Initialize the application state manager
     * 
     * Immediately loads persisted state data from the database
     */
    init {
        // Loading runs in the constructor, so the database reads block whichever thread first
        // creates this singleton.
        branchData = branchDBRepository.getBranch()
        sessionData = sessionDBRepository.getSession()
        onlineConfigEntity = onlineConfigDBRepository.getOnlineConfig()
        if (onlineConfigEntity != null) {
            onlineConfig = OnlineConfig(onlineConfigEntity!!)
        }
        // Must follow loading onlineConfigEntity and precede the isRestoredWorkflow check: an
        // expired config triggers clearState, which nulls onlineConfig and wipes every table,
        // including branch and session loaded just above.
        clearNotValidWorkFlow()

        isRestoredWorkflow = onlineConfig != null

        // Read after the expiry check so that a cleared state leaves no current operation behind.
        var operationEntity = operationDBRepository.getCurrentOperation()
        if (operationEntity != null) {
            // The entity needs a back-reference to this manager; every path that sets
            // currentOperationEntity assigns it.
            operationEntity.appStateManager = this
            currentOperationEntity = operationEntity
        }

        val testCasesStatuses = testCaseStatusDBRepository.getAll()
        for (testCaseStatusEntity in testCasesStatuses) {
            // Any stored id that fromInteger does not map throws on the !! below and aborts
            // construction.
            val testCase = DiagnosticsConstants.TestCase.fromInteger(testCaseStatusEntity.caseId)
            testCaseStatuses[testCase!!] = TestCaseStatus(testCaseStatusEntity)
        }
        val testSetStatuses = testSetStatusDBRepository.getAll()
        for (testSetStatusEntity in testSetStatuses) {
            val testSet = DiagnosticsConstants.TestSet.fromInteger(testSetStatusEntity.testSetId)
            this.testSetStatuses[testSet!!] = TestSetStatus(testSetStatusEntity)
        }
        // The local names are swapped: this list holds test set rows and goes into testSetRows,
        // the next one holds test case rows and goes into testCaseRows.
        val testCaseRows = testSetItemRowRepository.getAllTestSetItems()
        for (testCaseRow in testCaseRows) {
            this.testSetRows.add(testCaseRow)
        }
        val testSetRows = testCaseItemRowRepository.getAllTestCaseItems()
        for (testSetRow in testSetRows) {
            this.testCaseRows.add(testSetRow)
        }
    }

    /**
     * Checks if there is a current operation going on
     * 
     * @return Boolean indicating presence of current operation
     */
    fun isOperationOngoing() = currentOperationEntity != null

    /**
     * Checks if the current operation is a diagnostic operation
     * 
     * @return Boolean indicating if current operation is diagnostic
     */
    fun isDiagnosticOperation() = (onlineConfig!!.diagnosticsOperationConfig != null)

    /**
     * Retrieves the diagnostics operation configuration
     * 
     * @return [OperationConfigurationDetails] for diagnostics, or null if not available
     */
    fun getDiagnosticsOperationConfig() = onlineConfig!!.diagnosticsOperationConfig

    /**
     * Retrieves the verification operation configuration
     * 
     * @return [OperationConfigurationDetails] for verification, or null if not available
     */
    fun getVerifyOperationConfig() = onlineConfig!!.verifyOperationConfig

    /**
     * Persist the branch data
     * 
     * @param data [BranchData] Branch-related information to save
     */
    fun saveBranchData(data: BranchData) {
        branchData = data
        branchDBRepository.saveBranch(data)
    }

    /**
     * Persist the session data
     * 
     * @param data [SessionData] Session information to save
     */
    fun saveSessionData(data: SessionData) {
        sessionData = data
        sessionDBRepository.saveSession(data)
    }

    /**
     * Closes the session data
     */
    fun closeSession() {
        Log.d("closeSession")
        sessionData = null
        sessionDBRepository.deleteSession()
    }

    /**
     * Persist online configuration data
     *
     * @param data Online configuration information
     * @see OnlineConfig
     */
    fun saveOnlineConfigEntity(data: OnlineConfig) {
        onlineConfig = data
        onlineConfigEntity = OnlineConfigEntity(data)
        onlineConfigDBRepository.saveOnlineConfig(onlineConfigEntity!!)
    }

    /**
     * Retrieve current online configuration
     * 
     * @return Current [OnlineConfig] or null if not available
     * @see OnlineConfig
     */
    fun getOnlineConfigEntity(): OnlineConfig? {
        return onlineConfig
    }

    /**
     * Updates and persists site details in online configuration
     * 
     * @param siteDetails [SiteDetailsData] Updated site configuration details or null to remove
     * @see SiteDetailsData
     */
    fun setSiteDetails(siteDetails: SiteDetailsData?) {
        // Both the model and the entity are updated so the in-memory config and the persisted one
        // stay alike.
        onlineConfig?.setSiteDetails(siteDetails)
        onlineConfigEntity?.setSiteDetails(siteDetails)
        // Nothing is saved when no online config entity exists.
        onlineConfigEntity?.let { onlineConfigDBRepository.saveOnlineConfig(it) }
    }

    /**
     * Adds a new operation configuration to processing queue
     * 
     * @param operation [OperationConfigurationDetails] Operation configuration to queue
     * @param index Optional index in the queue; currently not used
     * @see OperationConfigurationDetails
     */
    fun addOperationToQueue(operation: OperationConfigurationDetails, index: Int? = null) {
        // Only persists to the queue; the current operation is unchanged and index is ignored.
        operationDBRepository.addOperation(OperationConfigurationDetailsEntity(operation))
    }

    /**
     * Checks if the current operation is available
     */
    fun hasCurrentOperation() = currentOperationEntity != null

    /**
     * Retrieves the currently active operation configuration
     * 
     * Converts the entity from the database to a domain model
     * and returns null if no current operation exists
     * 
     * @return Current [OperationConfigurationDetails] or null
     * @see OperationConfigurationDetails
     * @see OperationConfigurationDetailsEntity
     */
    fun getCurrentOperation(): OperationConfigurationDetails? {
        if (currentOperationEntity != null) {
            // Each call builds a new model from the entity but links it to the same entity, so
            // changes made through it reach the shared entity and can be saved with
            // updateOperationState.
            val operation = OperationConfigurationDetails(currentOperationEntity!!)
            operation.currentOperationEntity = currentOperationEntity
            return operation
        } else {
            return null
        }
    }

    /**
     * Starts a new operation and persists it as current
     * 
     * Adds the operation to the database and references it in memory
     * 
     * @param operation [OperationConfigurationDetails] Operation to start
     * @see OperationConfigurationDetails
     */
    fun startOperation(operation: OperationConfigurationDetails) {
        // Order: the entity is added to the database before being marked current, and its
        // back-reference and the caller's link are set so later updateOperationState calls save
        // this same entity.
        currentOperationEntity = OperationConfigurationDetailsEntity(operation)
        operationDBRepository.addOperation(currentOperationEntity!!)
        currentOperationEntity!!.appStateManager = this
        operation.currentOperationEntity = currentOperationEntity
        operationDBRepository.setOperationToBeCurrent(currentOperationEntity!!)
    }

    /**
     * Starts the next operation from the current queue
     *
     * Retrieves the next queued operation and sets it as current
     *
     * @return Next [OperationConfigurationDetails] or null if queue is empty
     * @see OperationConfigurationDetails
     * @see OperationConfigurationDetailsEntity
     */
    fun startNextOperation(): OperationConfigurationDetails? {
        // When the queue is empty the current operation is left as it was, not cleared.
        val operationDetailsEntity = operationDBRepository.getNextOperation()
        if (operationDetailsEntity != null) {
            operationDBRepository.setOperationToBeCurrent(operationDetailsEntity)
            operationDetailsEntity.appStateManager = this
            currentOperationEntity = operationDetailsEntity
            val operationDetails = OperationConfigurationDetails(operationDetailsEntity)
            operationDetails.currentOperationEntity = operationDetailsEntity
            return operationDetails
        } else {
            return null
        }
    }

    /**
     * Finishes the current operation and removes it from the database
     * 
     * Cleans up the current operation reference and deletes it from storage
     */
    fun finishOperation() {
        Log.d("workflow finishOperation")
        currentOperationEntity = null
        operationDBRepository.deleteCurrentOperation()
    }

    /**
     * Updates the current operation's state in the database
     * 
     * Persists any changes to the current operation configuration
     */
    fun updateOperationState() {
        // No-op when no operation is current.
        currentOperationEntity?.let {
            operationDBRepository.updateOperation(it)
        }
    }

    /**
     * Retrieves the status for a specific test case
     * 
     * @param testCase [DiagnosticsConstants.TestCase] Test case to retrieve status for
     * @return Current [TestCaseStatus] or null if not found
     */
    fun getTestCaseStatus(testCase: DiagnosticsConstants.TestCase): TestCaseStatus? {
        return testCaseStatuses[testCase]
    }

    /**
     * Sets and persists the status for a test case
     * 
     * @param testCase [DiagnosticsConstants.TestCase] Test case to update status for
     * @param status [TestCaseStatus] New status for the test case
     * @see TestCaseStatus
     */
    fun setTestCaseStatus(testCase: DiagnosticsConstants.TestCase, status: TestCaseStatus) {
        testCaseStatuses[testCase] = status
        testCaseStatusDBRepository.setTestCaseStatus(status)
    }

    /**
     * Retrieves the status for a specific test set
     * 
     * @param testSet [DiagnosticsConstants.TestSet] Test set to retrieve status for
     * @return Current [TestSetStatus] or null if not found
     */
    fun getTestSetStatus(testSet: DiagnosticsConstants.TestSet): TestSetStatus? {
        return testSetStatuses[testSet]
    }

    /**
     * Sets and persists the status for a test set
     * 
     * @param status [TestSetStatus] New status to update
     */
    fun setTestSetStatus(status: TestSetStatus) {
        // The map key comes from status.testSet, so a status for the same set replaces the
        // previous entry.
        testSetStatuses[status.testSet] = status
        testSetStatusDBRepository.setTestSetStatus(status)
    }

    /**
     * Clears all test case statuses from the database
     * 
     * Removes all test case and test set status records
     */
    fun clearTestCaseStatuses() {
        // Only the database records are deleted; testCaseStatuses and testSetStatuses in memory
        // keep their entries until clearState.
        testCaseStatusDBRepository.deleteAllTestCasesStatus()
        testSetStatusDBRepository.deleteAllTestSetsStatus()
    }

    /**
     * Adds a new test set row to persistent storage
     * 
     * @param row [TestSetItemRowEntity] Test set row to add
     */
    fun addTestSetRow(row: TestSetItemRowEntity) {
        testSetRows.add(row)
        testSetItemRowRepository.addTestSetItem(row)
    }

    /**
     * Updates an existing test set row in persistent storage
     * 
     * @param row [TestSetItemRowEntity] Test set row to update
     */
    fun updateTestSetRow(row: TestSetItemRowEntity) {
        // Only the database is written; the in-memory row list is not touched, so callers are
        // expected to pass the same instance held in testSetRows.
        testSetItemRowRepository.updateTestSetItem(row)
    }

    /**
     * Adds a new test case row to persistent storage
     * 
     * @param row [TestCaseItemRowEntity] Test case row to add
     */
    fun addTestCaseRow(row: TestCaseItemRowEntity) {
        testCaseRows.add(row)
        testCaseItemRowRepository.addTestCaseItem(row)
    }

    /**
     * Updates an existing test case row in persistent storage
     * 
     * @param row [TestCaseItemRowEntity] Test case row to update
     */
    fun updateTestCaseRow(row: TestCaseItemRowEntity) {
        // Only the database is written; the in-memory row list is not touched, so callers are
        // expected to pass the same instance held in testCaseRows.
        testCaseItemRowRepository.updateTestCaseItem(row)
    }

    /**
     * Completely clears all application state
     * 
     * Removes all:
     * - Branch data
     * - Session data
     * - Online configuration
     * - Operation configurations
     * - Test case and test set statuses
     * - Test specification rows
     */
    fun clearState() {
        Log.d("clear App State")
        isRestoredWorkflow = false
        branchData = null
        sessionData = null
        onlineConfigEntity = null
        onlineConfig = null
        currentOperationEntity = null
        testSetRows.clear()
        testCaseRows.clear()
        testCaseStatuses.clear()
        testSetStatuses.clear()
        sessionDBRepository.deleteSession()
        branchDBRepository.deleteBranch()
        onlineConfigDBRepository.deleteOnlineConfig()
        operationDBRepository.deleteAllOperations()
        testCaseStatusDBRepository.deleteAllTestCasesStatus()
        testSetStatusDBRepository.deleteAllTestSetsStatus()
        testCaseItemRowRepository.deleteAll()
        testSetItemRowRepository.deleteAll()
    }

    private fun clearNotValidWorkFlow() {
        if (onlineConfigEntity == null) return
        val currentDateInMillis: Long = System.currentTimeMillis()
        // cacheDate is compared against System.currentTimeMillis, so it is taken as epoch
        // milliseconds; a clock set backwards gives a negative elapsed value and keeps the config.
        val elapsedMillis: Long = currentDateInMillis - (onlineConfigEntity!!.cacheDate)
        // Seconds in an Int overflow after about 68 years of elapsed time, so a cacheDate of 0 or
        // very old could wrap negative and count as valid.
        val elapsedSeconds = (elapsedMillis / 1000).toInt()

        // 60 * 60 * 24 = 86400 seconds; exactly one day is still valid, 86401 clears everything.
        if (elapsedSeconds > (60 * 60 * 24)) { //if more than 1 day the clear is called.
            clearState()
            Log.d("workflow expired too old: ${elapsedSeconds}")
        } else {
            Log.d("valid workflow")
        }

    }
}
