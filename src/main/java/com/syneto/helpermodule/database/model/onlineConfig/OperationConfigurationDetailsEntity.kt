/*
 * Persists the state of one workflow operation in ObjectBox: its configuration, the queues of test
 * sets and test cases, the running and done flags, and the progress of the foldable-display
 * checks. The secondary constructor converts an in-memory OperationConfigurationDetails into this
 * form. It stores TestSet and TestCase values as integers from toInteger and wraps nested models
 * in their entity classes. Each mutator changes the queues or a field, then calls
 * updateOperationState on appStateManager; when no manager is attached, the change stays in this
 * object only. A typical cycle queues items, starts or takes the next one, then finishes, pauses
 * or cancels it.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.database.model.LayoutInfoEntity
import com.syneto.helpermodule.database.model.TestCaseStatusEntity
import com.syneto.helpermodule.database.model.TestSetStatusEntity
import com.syneto.helpermodule.model.status.LayoutInfo
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.operation.FlowType
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.helpermodule.utils.AppStateManager

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne
import io.objectbox.annotation.Convert
import com.syneto.helpermodule.database.converter.IntListConverter

@Entity
data class OperationConfigurationDetailsEntity (
    val type: Int = FlowType.DIAGNOSTIC.type,
    val uuid: String = "",
    var isRunning: Boolean = false,
    var allTestSetsDone: Boolean = false,
    @Id
    var databaseId: Long = 0
) {
    /**
     * Every mutator below ends by notifying this manager when it is set. It is not one of the
     * constructor parameters and the constructors never assign it, so callers must attach it
     * themselves.
     */
    var appStateManager: AppStateManager? = null
    /**
     * The relation fields are read inside the secondary constructor. That works because they are
     * initialized at their declarations, before the constructor body runs.
     */
    @JvmField var configuration: ToOne<OperationConfigurationEntity> = ToOne(this, OperationConfigurationDetailsEntity_.configuration)
    @JvmField var items: ToMany<ConfigItemEntity> = ToMany(this, OperationConfigurationDetailsEntity_.items)
    /**
     * The constructor fills this with the same entity objects held by the configuration's own
     * checks, not with fresh copies.
     */
    @JvmField var checks: ToMany<CheckConfigEntity> = ToMany(this, OperationConfigurationDetailsEntity_.checks)
    @JvmField var gradingItems: ToMany<GradingItemConfigNewEntity> = ToMany(this, OperationConfigurationDetailsEntity_.gradingItems)
    /**
     * Pending test sets as TestSet.toInteger values, stored as a String column through
     * IntListConverter. startTestSet removes an entry when that set starts.
     */
    @Convert(converter = IntListConverter::class, dbType = String::class) var testSetQueue: ArrayList<Int> = ArrayList()
    /**
     * Null means no test set is in progress.
     */
    var currentTestSet: Int? = null
    /**
     * Pending test cases in run order, with the head taken next. addGroupToQueue puts the
     * TC_GROUP_TEST value here while the group's members go into groupTestCases.
     */
    @Convert(converter = IntListConverter::class, dbType = String::class) var selectedTestCasesQueue: ArrayList<Int> = ArrayList()
    @Convert(converter = IntListConverter::class, dbType = String::class) var groupTestCases: ArrayList<Int> = ArrayList()
    var currentTestCase: Int? = null
    @Convert(converter = IntListConverter::class, dbType = String::class) var testSets: ArrayList<Int> = ArrayList()
    @JvmField var testSetOptions: ToMany<TestSetOptionsEntity> = ToMany(this, OperationConfigurationDetailsEntity_.testSetOptions)
    var isFoldableTestNeeded: Boolean = false
    var waitForFoldingStateChange: Boolean = false
    @JvmField var firstDisplayTestSetStatus: ToOne<TestSetStatusEntity> = ToOne(this, OperationConfigurationDetailsEntity_.firstDisplayTestSetStatus)
    @JvmField var savedDisplayTestCasesStatus: ToMany<TestCaseStatusEntity> = ToMany(this, OperationConfigurationDetailsEntity_.savedDisplayTestCasesStatus)
    var startedDisplayFinished: Boolean = false
    var foldableTotalProgress: Float = 0f
    /**
     * Holds -1 until a fold state is recorded.
     */
    var startedFoldState: Int = -1
    @JvmField var firstLayoutInfo: ToOne<LayoutInfoEntity> = ToOne(this, OperationConfigurationDetailsEntity_.firstLayoutInfo)
    @JvmField var secondLayoutInfo: ToOne<LayoutInfoEntity> = ToOne(this, OperationConfigurationDetailsEntity_.secondLayoutInfo)
    @JvmField @Transient var __boxStore: BoxStore? = null
    var rerunUsed: Boolean = false
    var firstOpenedActivityName: String = ""

    /**
     * isRunning is left false and databaseId is left 0, so ObjectBox treats the result as a new
     * object on put.
     */
    constructor(operationConfigurationDetails: OperationConfigurationDetails): this(
        type = operationConfigurationDetails.operationType.type,
        uuid = operationConfigurationDetails.id.toString(),
        allTestSetsDone = operationConfigurationDetails.allTestSetsDone){
        // This target must be assigned before the checks loop below, which reads the checks of
        // this new configuration entity.
        configuration.target = OperationConfigurationEntity(operationConfigurationDetails.configuration)
        operationConfigurationDetails.items?.forEach { item ->
            items.add(ConfigItemEntity(item))
        }
        configuration.target.checks.forEach { check ->
            checks.add(check)
        }
        operationConfigurationDetails.gradingItems.forEach { gi ->
            gradingItems.add(GradingItemConfigNewEntity(gi))
        }
        operationConfigurationDetails.testSetQueue.forEach { testSet ->
            testSetQueue.add(TestSet.toInteger(testSet))
        }
        operationConfigurationDetails.currentTestSet?.let{
            currentTestSet = TestSet.toInteger(it)
        }
        operationConfigurationDetails.selectedTestCasesQueue.forEach { testCase ->
            selectedTestCasesQueue.add(TestCase.toInteger(testCase))
        }
        operationConfigurationDetails.groupTestCases?.forEach { testCase ->
            groupTestCases.add(TestCase.toInteger(testCase))
        }
        operationConfigurationDetails.currentTestCase?.let{
            currentTestCase = TestCase.toInteger(it)
        }
        operationConfigurationDetails.testSets?.forEach { testSet ->
            testSets.add(TestSet.toInteger(testSet))
        }
        // Entries whose value is null are skipped, so a test set can end up with no options
        // entity.
        operationConfigurationDetails.testSetOptions?.forEach { entry ->
            entry.value?.let { testSetOptions.add(TestSetOptionsEntity(TestSet.toInteger(entry.key), it)) }
        }
        isFoldableTestNeeded = operationConfigurationDetails.isFoldableTestNeeded
        waitForFoldingStateChange = operationConfigurationDetails.waitForFoldingStateChange
        operationConfigurationDetails.firstDisplayTestSetStatus?.let{
            firstDisplayTestSetStatus.target = TestSetStatusEntity(it)
        }
        // Only the non-null values are kept; the map keys are dropped.
        operationConfigurationDetails.savedDisplayTestCasesStatus.forEach { entry ->
            entry.value?.let { savedDisplayTestCasesStatus.add(TestCaseStatusEntity(it)) }
        }
        startedDisplayFinished = operationConfigurationDetails.startedDisplayFinished
        foldableTotalProgress = operationConfigurationDetails.foldableTotalProgress
        startedFoldState = operationConfigurationDetails.startedFoldState
        // Both layout infos are wrapped every time, without a null check.
        firstLayoutInfo.target = LayoutInfoEntity(operationConfigurationDetails.firstLayoutInfo)
        secondLayoutInfo.target = LayoutInfoEntity(operationConfigurationDetails.secondLayoutInfo)
        rerunUsed = operationConfigurationDetails.rerunUsed
        firstOpenedActivityName = operationConfigurationDetails.firstOpenedActivityName
    }

    /**
     * Appends without clearing, so entries can repeat. Example: testSets [1,2] and testSetQueue
     * [2] give [2,1,2].
     */
    fun runAllTestSets(){
        testSetQueue.addAll(testSets)
        appStateManager?.updateOperationState()
    }

    /**
     * The first matching entry is removed from the queue by value, not by index. allTestSetsDone
     * becomes true only when null is passed. Example: queue [3,5] and set 5 give current 5, queue
     * [3] and done false; a later null gives current null and done true.
     */
    fun startTestSet(testSet: TestSet?){
        currentTestSet = null
        currentTestSet = testSet?.let{ TestSet.toInteger(it) }
        currentTestSet?.let{ testSetQueue.remove(it) }
        allTestSetsDone = (currentTestSet==null)
        appStateManager?.updateOperationState()
    }

    /**
     * Leaves both the queue and allTestSetsDone as they are.
     */
    fun finishTestSet(){
        currentTestSet = null
        appStateManager?.updateOperationState()
    }

    fun finishAllTestSets(){
        allTestSetsDone = true
        appStateManager?.updateOperationState()
    }

    /**
     * Drops the current and pending sets but leaves allTestSetsDone unchanged.
     */
    fun cancelTestSets() {
        currentTestSet = null
        testSetQueue.clear()
        appStateManager?.updateOperationState()
    }

    fun runAllCases(selectedTestCases: ArrayList<TestCase>){
        selectedTestCases.forEach { testCase ->
            selectedTestCasesQueue.add(TestCase.toInteger(testCase))
        }
        appStateManager?.updateOperationState()
    }

    fun addTestCaseToQueue(testCase: TestCase){
        selectedTestCasesQueue.add(TestCase.toInteger(testCase))
        appStateManager?.updateOperationState()
    }

    /**
     * Adds the group value to the case queue once and appends the members to groupTestCases, which
     * is not cleared here.
     */
    fun addGroupToQueue(group: ArrayList<TestCase>){
        selectedTestCasesQueue.add(TestCase.toInteger(TestCase.TC_GROUP_TEST))
        group.forEach { testCase ->
            groupTestCases.add(TestCase.toInteger(testCase))
        }
        appStateManager?.updateOperationState()
    }

    /**
     * Takes the head; removing by value takes out its first occurrence, which is that same head.
     * Example: [4,7,4] gives current 4 and queue [7,4]. An empty queue gives current null.
     */
    fun runNextTestCase(){
        currentTestCase = selectedTestCasesQueue.firstOrNull()
        currentTestCase?.let{selectedTestCasesQueue.remove(it)}
        appStateManager?.updateOperationState()
    }

    fun finishTestCase(){
        currentTestCase = null
        appStateManager?.updateOperationState()
    }

    /**
     * groupTestCases is not cleared here.
     */
    fun stopTestCases(){
        currentTestCase = null
        selectedTestCasesQueue.clear()
        appStateManager?.updateOperationState()
    }

    fun pauseCurrentTestCase(){
        // Put the interrupted case (or the pending group) back at the head of the queue
        currentTestCase?.let{
            selectedTestCasesQueue.add(0, it)
            currentTestCase = null
        }?:run{
            if (groupTestCases.isNotEmpty()){
                selectedTestCasesQueue.add(0, TestCase.toInteger(TestCase.TC_GROUP_TEST))
            }
        }
        appStateManager?.updateOperationState()
    }

    /**
     * Each setter from here down assigns one field or relation target and then notifies the
     * manager, the same as the queue methods.
     */
    fun setIsFoldableTestNeededValue(value: Boolean){
        isFoldableTestNeeded = value
        appStateManager?.updateOperationState()
    }

    fun setWaitForFoldingStateChangeValue(value: Boolean){
        waitForFoldingStateChange = value
        appStateManager?.updateOperationState()
    }

    fun setFirstDisplayTestSetStatusValue(value: TestSetStatus?){
        // Passing null clears the relation target.
        firstDisplayTestSetStatus.target = value?.let{TestSetStatusEntity(it)}
        appStateManager?.updateOperationState()
    }

    fun addTestCaseStatus(value: TestCaseStatus){
        // Appends every call without checking for an earlier status of the same case.
        savedDisplayTestCasesStatus.add(TestCaseStatusEntity(value))
        appStateManager?.updateOperationState()
    }

    fun setStartedDisplayFinishedValue(value: Boolean) {
        startedDisplayFinished = value
        appStateManager?.updateOperationState()
    }

    fun setFoldableTotalProgressValue(value: Float) {
        foldableTotalProgress = value
        appStateManager?.updateOperationState()
    }

    fun setStartedFoldStateValue(value: Int) {
        startedFoldState = value
        appStateManager?.updateOperationState()
    }

    fun setFirstLayoutInfoValue(value: LayoutInfo) {
        // Each call builds a new entity and replaces the previous target instead of updating it.
        firstLayoutInfo.target = LayoutInfoEntity(value)
        appStateManager?.updateOperationState()
    }

    fun setSecondLayoutInfoValue(value: LayoutInfo){
        // Same replacement rule as the first layout info.
        secondLayoutInfo.target = LayoutInfoEntity(value)
        appStateManager?.updateOperationState()
    }

    fun setRerunUsedValue(value: Boolean){
        rerunUsed = value
        appStateManager?.updateOperationState()
    }

    fun setFirstOpenedActivityNameValue(value: String){
        firstOpenedActivityName = value
        appStateManager?.updateOperationState()
    }

}
