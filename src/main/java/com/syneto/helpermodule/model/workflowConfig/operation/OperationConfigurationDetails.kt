/*
 * Holds the live state of one operation run: which test sets and test cases are still queued,
 * which one is running, and the display and foldable progress values. Each mutating method changes
 * the in-memory field first and then, if currentOperationEntity is attached, makes the same call
 * on it, so the stored entity follows the in-memory state. The init block derives checks, grading
 * items, testSets and testSetOptions from the configuration. The entity constructor runs that init
 * and then overwrites the queues and progress with stored values. Test sets run through
 * runAllTestSets and then repeated startNextTestSet/finishTestSet calls; test cases are queued
 * with runAllCases or the add methods and run through runNextTestCase/finishTestCase.
 */
package com.syneto.helpermodule.model.workflowConfig.operation

import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.database.model.LayoutInfoEntity
import com.syneto.helpermodule.database.model.TestSetStatusEntity
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationDetailsEntity
import com.syneto.helpermodule.database.model.onlineConfig.OperationConfigurationEntity
import com.syneto.helpermodule.model.status.LayoutInfo
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.CheckConfig
import com.syneto.helpermodule.model.workflowConfig.ConfigItem
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.model.workflowConfig.TestSetOptions
import java.util.EnumMap
import java.util.UUID

/**
 * uuid defaults to a new random UUID string. items defaults to an empty list but is nullable, and
 * the entity constructor may replace it.
 */
data class OperationConfigurationDetails (
    val type:Int=FlowType.DIAGNOSTIC.type,
    val configuration:OperationConfiguration=OperationConfiguration(),
    val uuid:String=java.util.UUID.randomUUID().toString(),
    var allTestSetsDone:Boolean=false,
    var items:List<ConfigItem>?=ArrayList<ConfigItem>()
) {
    /**
     * Converts the FlowType to its int code; uuid, allTestSetsDone and items take their defaults.
     */
    constructor(type: FlowType, configuration: OperationConfiguration) : this(type.type,configuration)

    /**
     * While this is null, every queue and set...Value method changes only the in-memory fields and
     * nothing is forwarded.
     */
    var currentOperationEntity: OperationConfigurationDetailsEntity?  = null

     val operationType : FlowType get(){
        // The !! throws if the stored int has no FlowType.
        return FlowType.fromInt(type)!!
    }

    val id: UUID get(){
        // Parsed on every access, so a uuid string that is not a valid UUID throws
        // IllegalArgumentException here.
        return UUID.fromString(uuid)
    }

    var gradingItems: ArrayList<GradingItemConfigNew> = ArrayList<GradingItemConfigNew>()

    /**
     * Sets waiting to run, in order; startNextTestSet takes from the head.
     */
    var testSetQueue: ArrayList<DiagnosticsConstants.TestSet> = ArrayList<DiagnosticsConstants.TestSet>()
    /**
     * FIFO of cases to run. runNextTestCase takes the head, and pauseCurrentTestCase pushes back
     * at index 0.
     */
    var selectedTestCasesQueue: ArrayList<DiagnosticsConstants.TestCase> = arrayListOf()

    var checks:List<CheckConfig>? = null

    var savedDisplayTestCasesStatus: MutableMap<DiagnosticsConstants.TestCase?, TestCaseStatus?> = EnumMap(DiagnosticsConstants.TestCase::class.java)

    /**
     * -1 until a fold state is set or restored from the entity.
     */
    var startedFoldState:Int = -1
    var currentFoldState:Int = -1

    var firstLayoutInfo:LayoutInfo=LayoutInfo()
    var secondLayoutInfo:LayoutInfo=LayoutInfo()

    var firstOpenedActivityName:String=""

    fun isEmptyTestSetQueue():Boolean{
        return testSetQueue.isEmpty()
    }
    fun isEmptyTestCaseQueue():Boolean{
        return selectedTestCasesQueue.isEmpty()
    }
    fun isNotRunning():Boolean{
        // Only test cases are checked; a running test set does not count.
        return selectedTestCasesQueue.isEmpty() && currentTestCase==null
    }

    /**
     * Holds the real cases behind the single TC_GROUP_TEST entry in the case queue. Each
     * addGroupToQueue replaces it, and only this class writes it.
     */
    var groupTestCases: ArrayList<DiagnosticsConstants.TestCase>? = null
        private set
    fun runAllTestSets(){
        // Refills only when idle and not done, so a call while sets are running or after all are
        // done does nothing. testSets!! throws if the configuration yielded no testSets.
        if(testSetQueue.isEmpty() && currentTestSet==null && !allTestSetsDone){
            testSetQueue.addAll(testSets!!)
            currentOperationEntity?.runAllTestSets()
        }
    }

    /**
     * Returns the running set unchanged if there is one. For example, with queue [A, B], the calls
     * give A, then B once A is finished, then null with allTestSetsDone set to true.
     */
    fun startNextTestSet():TestSet?{
        if(currentTestSet==null){
            currentTestSet= testSetQueue.firstOrNull()
            if(currentTestSet!=null)
                testSetQueue.remove(currentTestSet)
            allTestSetsDone=currentTestSet==null

            // The entity is told even when no set was started.
            currentOperationEntity?.startTestSet(currentTestSet)
        }
        return currentTestSet
    }

    fun finishTestSet(testSetStatus: TestSetStatus) {
        // Only clears the running set; the queue is untouched, so the next startNextTestSet moves
        // on.
        currentTestSet = null
        currentOperationEntity?.finishTestSet()
    }

    fun finishAllTestSets(){
        // Leaves the queue and current set as they are; only the flag changes, which stops
        // runAllTestSets from refilling.
        allTestSetsDone=true
        currentOperationEntity?.finishAllTestSets()
    }
    fun cancelTestSets(){
        // allTestSetsDone is left as it was, so a later runAllTestSets can refill the queue.
        currentTestSet = null
        testSetQueue.clear()
        currentOperationEntity?.cancelTestSets()
    }

    fun runAllCases(selectedTestCases:ArrayList<DiagnosticsConstants.TestCase>){
        // Appends without clearing, so cases already queued stay and duplicates are kept.
        selectedTestCasesQueue.addAll(selectedTestCases)
        currentOperationEntity?.runAllCases(selectedTestCases)
    }
    fun addTestCaseToQueue(testCase:TestCase){
        selectedTestCasesQueue.add(testCase)

        currentOperationEntity?.addTestCaseToQueue(testCase)
    }
    fun addGroupToQueue(group:ArrayList<DiagnosticsConstants.TestCase>){
        // The whole group takes one queue slot as a marker; its cases live in groupTestCases.
        selectedTestCasesQueue.add(DiagnosticsConstants.TestCase.TC_GROUP_TEST)
        groupTestCases=group

        currentOperationEntity?.addGroupToQueue(group)
    }

    var currentTestCase: DiagnosticsConstants.TestCase? = null
    val hasCurrentTestCase: Boolean get() = this.currentTestCase!=null

    fun runNextTestCase(): TestCase?{
        // Same pattern as startNextTestSet, but an empty queue just gives null and sets no done
        // flag.
        if(currentTestCase==null){
            currentTestCase= selectedTestCasesQueue.firstOrNull()
            if(currentTestCase!=null)
                selectedTestCasesQueue.remove(currentTestCase)

            currentOperationEntity?.runNextTestCase()
        }
        return currentTestCase
    }

    fun finishTestCase(testCaseStatus: TestCaseStatus){
        // groupTestCases is kept, so a later pause can still re-queue the group.
        currentTestCase= null

        currentOperationEntity?.finishTestCase()
    }

    fun stopTestCases(){
        // Drops both the running case and all queued cases; groupTestCases stays set.
        currentTestCase=null
        selectedTestCasesQueue.clear()

        currentOperationEntity?.stopTestCases()
    }

    /**
     * Puts the interrupted case back at the head of the queue so runNextTestCase resumes it next.
     * currentTestCase is cleared here, since runNextTestCase only takes from the queue when it
     * is null.
     */
    fun pauseCurrentTestCase(){
        if(currentTestCase!=null) {
            selectedTestCasesQueue.add(0,currentTestCase!!)
            currentTestCase=null
        }
        else if(groupTestCases!=null)
            // Nothing is running but a group was queued, so the group marker goes back to the
            // head.
            selectedTestCasesQueue.add(0, TestCase.TC_GROUP_TEST)

        currentOperationEntity?.pauseCurrentTestCase()
    }

    /**
     * Null until init derives it. When configuration.cases is present, the first init block fills
     * this even if empty, and configuration.sets is then ignored.
     */
    var testSets:ArrayList<TestSet>?  = null
    /**
     * With the cases path, each set's options collect its configured cases; with the sets path,
     * only sets with non-null options get a key.
     */
    var testSetOptions: MutableMap<DiagnosticsConstants.TestSet, TestSetOptions?>? = null
    var currentTestSet: TestSet? = null

    var isFoldableTestNeeded:Boolean = false

    /**
     * Each set...Value method writes the field and forwards it. Assigning the property directly
     * skips the entity.
     */
    fun setIsFoldableTestNeededValue(value:Boolean){
        isFoldableTestNeeded = value
        currentOperationEntity?.setIsFoldableTestNeededValue(value)
    }

    var waitForFoldingStateChange:Boolean = false

    fun setWaitForFoldingStateChangeValue(value:Boolean){
        waitForFoldingStateChange = value
        currentOperationEntity?.setWaitForFoldingStateChangeValue(value)
    }

    var firstDisplayTestSetStatus: TestSetStatus? = null

    fun setFirstDisplayTestSetStatusValue(value:TestSetStatus?){
        firstDisplayTestSetStatus = value
        currentOperationEntity?.setFirstDisplayTestSetStatusValue(value)
    }

    fun addTestCaseStatus(value:TestCaseStatus){
        // Keyed by test case, so a later status for the same case replaces the earlier one.
        savedDisplayTestCasesStatus[value.testCase] = value
        currentOperationEntity?.addTestCaseStatus(value)
    }

    var startedDisplayFinished:Boolean = false

    fun setStartedDisplayFinishedValue(value:Boolean){
        startedDisplayFinished = value
        currentOperationEntity?.setStartedDisplayFinishedValue(value)
    }


    var foldableTotalProgress: Float = 0.0f

    fun setFoldableTotalProgressValue(value:Float){
        foldableTotalProgress = value
        currentOperationEntity?.setFoldableTotalProgressValue(value)
    }

    fun setStartedFoldStateValue(value:Int){
        startedFoldState = value
        currentOperationEntity?.setStartedFoldStateValue(value)
    }

    fun updateFirstLayoutInfoValue(){
        // Sends the current firstLayoutInfo object. Call this after changing that object, since
        // changes to it are not forwarded otherwise.
        currentOperationEntity?.setFirstLayoutInfoValue(firstLayoutInfo)
    }
    fun updateSecondLayoutInfoValue(){
        currentOperationEntity?.setSecondLayoutInfoValue(secondLayoutInfo)
    }

    var rerunUsed:Boolean = false

    fun setRerunUsedValue(value:Boolean){
        rerunUsed = value
        currentOperationEntity?.setRerunUsedValue(value)
    }

    fun setFirstOpenedActivityNameValue(value:String){
        firstOpenedActivityName = value
        currentOperationEntity?.setFirstOpenedActivityNameValue(value)
    }

    /**
     * Runs for both constructors, before the entity constructor body.
     */
    init {
        val checks=this.configuration.checks
        // Each check keeps its id but gets a new Options; options from the configuration are not
        // carried over.
        this.checks = checks?.map { CheckConfig(it.id, Options()) }

        if (!items.isNullOrEmpty()) {
            items!!.forEach { gradingItems.add(GradingItemConfigNew(it.id)) }
        }

        // Group the configured test cases by the test set they belong to
        if(configuration.cases!=null && testSets==null) {
            val testSetsAux = ArrayList<TestSet>()
            val testSetOptionsAux = HashMap<TestSet, TestSetOptions?>()

            // Example: case ids c1 (set S1), c2 (set S2) and c3 (set S1) give testSets [S1, S2],
            // and S1's options hold c1 and c3. Unknown ids and cases with no set are skipped.
            configuration.cases!!.forEach{
                    val t = TestCase.fromInteger(it.id)

                if (t != null) {
                    val testset= TestCase.getTestSet(t)
                    if(testset!=null)
                        if(!testSetOptionsAux.containsKey(testset)){
                            testSetsAux.add(testset)
                            testSetOptionsAux[testset] = TestSetOptions(arrayListOf(it))
                        }
                        else
                            testSetOptionsAux[testset]!!.cases.add(it)
                }
            }
            testSets=testSetsAux
            testSetOptions=testSetOptionsAux
        }
        if(this.configuration.sets!=null && this.testSets==null){
            val testSetsAux = arrayListOf<DiagnosticsConstants.TestSet>()
            val optionsAux= HashMap<TestSet, TestSetOptions?>()

            this.configuration.sets?.forEach { t ->
                val test = DiagnosticsConstants.TestSet.fromInteger(t.id)
                // Duplicate set ids keep only the first occurrence and its options.
                if (test != null && !testSetsAux.contains(test)) {
                    testSetsAux.add(test)
                    if(t.options!=null)
                        optionsAux[test] = t.options!!
                }
            }

            this.testSets = testSetsAux
            this.testSetOptions=optionsAux
        }
    }

    /**
     * items is not passed on, so init sees the default empty list and adds no grading items from
     * it; grading items come from the entity below.
     */
    constructor(entity: OperationConfigurationDetailsEntity) :this(
        type= entity.type,
        configuration= OperationConfiguration(entity.configuration.target as OperationConfigurationEntity),
        uuid=entity.uuid,
        allTestSetsDone=entity.allTestSetsDone){

        val iemList = entity.items.toList()
        // Left as the default empty list when the entity stores no items.
        if(!iemList.isEmpty()) {
            items = iemList.map { ConfigItem(it) }
        }

        entity.gradingItems.forEach {
            gradingItems.add(GradingItemConfigNew(it.id))
        }

        entity.testSetQueue.forEach {
            val x = it.toInt()

            // The !! throws if a stored id no longer maps to a TestSet; the same holds for the
            // case lists below.
            testSetQueue.add(DiagnosticsConstants.TestSet.fromInteger(x)!!)
        }

        if(entity.currentTestSet!=null) {
            // No !! here, so an unknown stored id just leaves currentTestSet null.
            currentTestSet = DiagnosticsConstants.TestSet.fromInteger(entity.currentTestSet!!.toInt())
        }

        entity.selectedTestCasesQueue.forEach {
            val x = it.toInt()

            selectedTestCasesQueue.add(DiagnosticsConstants.TestCase.fromInteger(x)!!)
        }
        if(!entity.groupTestCases.isEmpty()) {
            groupTestCases = ArrayList()
            entity.groupTestCases.forEach {
                val x = it.toInt()

                groupTestCases?.add(DiagnosticsConstants.TestCase.fromInteger(x)!!)
            }
        }
        if(entity.currentTestCase!=null) {
            currentTestCase = DiagnosticsConstants.TestCase.fromInteger(entity.currentTestCase!!.toInt())
        }

        // The stored list replaces what init derived. If init left testSets null, the ?. calls do
        // nothing and the stored sets are not loaded.
        testSets?.clear()
        entity.testSets.forEach {
            val x = it.toInt()
            testSets?.add(DiagnosticsConstants.TestSet.fromInteger(x)!!)
        }

        // A new map, so the options init derived are discarded.
        testSetOptions = HashMap<TestSet,TestSetOptions?>()
        entity.testSetOptions.forEach {
            testSetOptions!![DiagnosticsConstants.TestSet.fromInteger(it.testSet)!!]= TestSetOptions(it)
        }

        isFoldableTestNeeded = entity.isFoldableTestNeeded
        waitForFoldingStateChange = entity.waitForFoldingStateChange
        if(entity.firstDisplayTestSetStatus.target!=null) {
            firstDisplayTestSetStatus = TestSetStatus( entity.firstDisplayTestSetStatus.target as TestSetStatusEntity)
        }

        entity.savedDisplayTestCasesStatus.forEach{
            savedDisplayTestCasesStatus[DiagnosticsConstants.TestCase.fromInteger(it.caseId)!!]= TestCaseStatus(it)
        }
        startedDisplayFinished = entity.startedDisplayFinished
        foldableTotalProgress = entity.foldableTotalProgress
        startedFoldState = entity.startedFoldState

        // Each layout info keeps its default when the entity has none stored.
        if(entity.firstLayoutInfo.target!=null){
            firstLayoutInfo = LayoutInfo(entity.firstLayoutInfo.target as LayoutInfoEntity)
        }

        if(entity.secondLayoutInfo.target!=null){
            secondLayoutInfo = LayoutInfo(entity.secondLayoutInfo.target as LayoutInfoEntity)
        }

        rerunUsed = entity.rerunUsed
        firstOpenedActivityName = entity.firstOpenedActivityName
    }

    fun logSelectedTestCasesArray(tag:String,arrayName:String){
        var msg=""

        // Builds the queued case names, each with a leading space; for example, queue [A, B] gives
        // " A B".
        for(testCase in selectedTestCasesQueue){
            msg+=" "+testCase.name
        }
        Log.d(tag,"logTestsArray "+arrayName,msg)
    }
}
