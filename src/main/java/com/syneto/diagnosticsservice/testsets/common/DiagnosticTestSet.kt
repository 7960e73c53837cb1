package com.syneto.diagnosticsservice.testsets.common

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.common.DiagnosticTestCaseListenerNew
import com.syneto.diagnosticsservice.tests.common.TestActivityListener
import com.syneto.diagnosticsservice.ui.HWBtnTestActivity
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestSetActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.model.workflowConfig.TestSetOptions
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails
import com.syneto.helpermodule.utils.Utilities
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

abstract class DiagnosticTestSet(val context: Context, val sessionConfiguration: DiagnosticsSessionConfig?) :
    DiagnosticTestCaseListenerNew,
    TestActivityListener {

    /** A class name used in log tags **/
    @JvmField var CLASS_NAME = "DiagnosticTestSet"
    fun setCLASS_NAME(name: String) { CLASS_NAME = name }

    /** A test set identifier **/
    @JvmField var TEST_SET_ID = DiagnosticsConstants.TestSet.TS_GENERAL
    fun setTEST_SET_ID(id: DiagnosticsConstants.TestSet) { TEST_SET_ID = id }

    /** A test set type (automatic or manual) **/
    @JvmField var TEST_SET_TYPE = DiagnosticsConstants.TestType.TT_UNDEFINED
    fun setTEST_SET_TYPE(type: DiagnosticsConstants.TestType) { TEST_SET_TYPE = type }

    /** A test set human readable name **/
    @JvmField var TEST_SET_NAME = ""
    fun setTEST_SET_NAME(name: String) { TEST_SET_NAME = name }

    /** A test set description **/
    @JvmField var TEST_SET_DESCRIPTION = ""
    fun setTEST_SET_DESCRIPTION(description: String) { TEST_SET_DESCRIPTION = description }

    /** A list of selected test cases **/
    protected val selectedTestCases = arrayListOf<DiagnosticsConstants.TestCase>()

    /** Test set options **/
    private var options: TestSetOptions? = null

    /** A map of options per test case **/
    private val testCaseOptions = ConcurrentHashMap<DiagnosticsConstants.TestCase, Options>()

    /** A map of the test case instances created by the test set **/
    private val mTestCases = ConcurrentHashMap<DiagnosticsConstants.TestCase, BaseTest>()

    /** A class name of test activity for test cases which are in a group run screen **/
    protected var testGroupActivity: Class<*>? = null

    private enum class InterruptReason {
        CANCEL,
        SKIP,
        FAIL,
        NONE,
    }

    private var interruptReason: InterruptReason = InterruptReason.NONE

    protected var isCanceledByUser: Boolean = false

    /** An additional object with information about operation on test set **/
    var diagnosticsOperationConfig: OperationConfigurationDetails? = null

    private var isPaused: Boolean = false

    private var runNextTestCasePaused: Boolean = false

    private var startTime: Int = 0

    protected val elapsedTime: Int
        get() {
            // Whole seconds since testSetStarted; runNextTestCase only calls it while startTime
            // is unset, so this measures time since the whole set began.
            return (SystemClock.elapsedRealtime() / 1000).toInt() - startTime
        }

    /** A test set status instance **/
    protected val testSetStatus: TestSetStatus by lazy {
        TestSetStatus(
            DiagnosticsConstants.TestSet.toInteger(TEST_SET_ID)
        )
    }


    /** A map of test case results of the test set **/
    protected val mTestCaseResults = ConcurrentHashMap<DiagnosticsConstants.TestCase, DiagnosticsConstants.TestCaseResult>()

    /** An optional test set listener instance **/
    var testSetListener: DiagnosticTestSetListenerNew? = null

    /** An optional test activity instance **/
    var mActivity: TestBaseActivity? = null

    /** A current test case in progress **/
    private var currentTestCase: BaseTest? = null

    /** A number of test cases which are currently in progress **/
    private var runningGroupTestCases = 0

    /** A flag which shows whether test set needs to be stopped at first failed test case **/
    protected var stopForFailure = false

    /** The human readable name of the test set **/
    val testSetName: String
        get() = TEST_SET_NAME

    /** Sets the options object of the test set **/
    fun setOptions(options: TestSetOptions?) {
        this.options = options
    }

    /** Sets the operation configuration object of the test set **/
    fun setOperation(operationConfig: OperationConfigurationDetails) {
        diagnosticsOperationConfig = operationConfig
    }

    /** A method which runs the test set **/
    @Synchronized
    fun execute() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "execute()", "Start to run test set: $TEST_SET_NAME")
        // Cases are appended, not replaced, so calling execute twice without parseOptions clearing
        // the list would list the defaults twice.
        selectedTestCases.addAll(TestSetUtils.getTestSetTestCases(TEST_SET_ID))
        // Options, when present, replace the default list with the configured cases and their
        // per-case options.
        parseOptions()
        val operationConfig = diagnosticsOperationConfig!!
        // A run that is not yet in progress goes through the subclass start(); one already running
        // continues from the queue.
        if (operationConfig.isNotRunning()) {
            start()
         } else {
            runNextTestCase()
        }
    }

    fun runTestCasesOneByOne() {
        diagnosticsOperationConfig!!.runAllCases(selectedTestCases)
        runNextTestCase()
    }

    /** A run next test case method which get and runs the next test case in the set group test cases if required **/
    protected fun runNextTestCase() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "runNextTestCase")
        if (startTime == 0) {
            testSetStarted()
        }
        if (!stopForFailure) {
            val operationConfig = diagnosticsOperationConfig!!
            if (operationConfig.isEmptyTestCaseQueue() && !operationConfig.hasCurrentTestCase) {
                testSetFinished()
            } else {
                // The queue was checked as non-empty just above, so a null here means the config
                // and this check disagree and fails with an exception.
                val tc = operationConfig.runNextTestCase()!!
                // Both are cleared before the delayed start so callbacks from the previous case or
                // activity cannot touch the next one; onActivityStarted sets mActivity again.
                currentTestCase = null
                mActivity = null
                // Starting the case is posted to the main looper with a 50 ms delay rather than
                // run inline, so this method returns first even when called from a test case
                // callback.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // TC_GROUP_TEST is a marker in the queue, not a real case: it opens the
                        // group activity, which is expected to start the group cases itself.
                        if (tc == DiagnosticsConstants.TestCase.TC_GROUP_TEST) {
                            startGroupActivity()
                        } else {
                            executeTestCase(tc)
                        }
                    },
                    50
                )
            }
        } else {
            // A failure with stopOnFailure ends the whole set here, even when cases are still
            // queued.
            testSetFinished()
        }
    }

    /** A start group test cases method used in children test sets **/
    protected fun runGroupCases() {
        // Fails with an exception when there is no operation config or it has no group; the
        // counter must be set before any case starts, because each finish decrements it.
        val groupTestCases = diagnosticsOperationConfig?.groupTestCases!!
        runningGroupTestCases = groupTestCases.size
        groupTestCases.forEach {
            Log.d("$CLASS_NAME $TEST_SET_NAME", "runGroupCases", it.name)
            // Each group case overwrites currentTestCase, so afterwards it holds only the last one
            // started; cancel, skip and fail therefore also reach group cases through mTestCases.
            executeTestCase(it, true)
        }
    }

    /** An execution test case method which creates an instance of the test case object and starts the test case **/
    private fun executeTestCase(
        testCase: DiagnosticsConstants.TestCase, isTestInAGroup: Boolean = false
    ) {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "executeTestCase", testCase.name)
        TestSetUtils.getTestSetTestCase(
            context,
            TEST_SET_ID,
            testCase,
            sessionConfiguration
        )?.also {
            currentTestCase = it
            mTestCases[testCase] = it
            it.apply {
                testCaseListener = this@DiagnosticTestSet
                setOptions(testCaseOptions[testCase])
                setTestInAGroup(isTestInAGroup)
                // Each case runs on an IO coroutine so a blocking test does not hold the caller's
                // thread; mActivity is read when the coroutine runs, not when it was launched.
                CoroutineScope(Dispatchers.IO).launch {
                    it.start(
                        this@DiagnosticTestSet.mActivity,
                        this@DiagnosticTestSet.useOwnActivity(),
                        this@DiagnosticTestSet.context
                    )
                }
            }
        }
    }

    /** A start group activity method **/
    private fun startGroupActivity() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "startGroupActivity()", "Starting group activity")
        Handler(Looper.getMainLooper()).post {
            Intent(context, testGroupActivity).also {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.putExtra("TEST_SET_NAME", TEST_SET_NAME)
                it.putExtra("TEST_SET_DESCRIPTION", TEST_SET_DESCRIPTION)
                it.putExtra("TEST_SET_ID", TEST_SET_ID as Serializable)
                options?.let { opts ->
                    it.putExtra("OPTIONS", Utilities.toJsonString(opts))
                }
                val groupTestCases = diagnosticsOperationConfig?.groupTestCases!!
                it.putIntegerArrayListExtra("TEST_CASES", ArrayList(groupTestCases.map { testCase ->
                    DiagnosticsConstants.TestCase.toInteger(testCase)
                }))
                // When the app is in the background the activity is not launched; the flag makes
                // startForeground call runNextTestCase again once the app returns to the
                // foreground.
                if (!DiagnosticsService.getInstance().appLifecycleObserver.isAppForeground) {
                    runNextTestCasePaused = true
                    diagnosticsOperationConfig?.pauseCurrentTestCase()
                    Log.d(CLASS_NAME, "startGroupActivity()",
                        "Pause opening test set activity as the app is in the background"
                    )
                } else {
                    context.startActivity(it)
                }
            }
        }
    }

    /** A parsing options method. **/
    private fun parseOptions() {
        if (options != null) {
            Log.d("$CLASS_NAME $TEST_SET_NAME", "parseOptions()", "Parse test set options")
            try {
                val sortById = options!!.sortById
                val cases = options!!.cases
                Log.d("$CLASS_NAME $TEST_SET_NAME", "parseOptions()", "cases $cases")

                // Configured case ids that fromInteger cannot map are dropped silently, so an
                // options list with only unknown ids leaves no selected cases.
                selectedTestCases.clear()
                for (case in cases) {
                    val tc = DiagnosticsConstants.TestCase.fromInteger(case.id)
                    tc?.also {
                        selectedTestCases.add(it)
                        testCaseOptions[it] = case.options
                    }
                }

                // Sorting by numeric id overrides the order given in the options.
                if (sortById) {
                    selectedTestCases.sortBy { DiagnosticsConstants.TestCase.toInteger(it) }
                }
            } catch (e: JSONException) {
                Log.w("$CLASS_NAME $TEST_SET_NAME", "parseOptions()", "Options JSON did not contain key 'cases'")
            }
        } else {
            Log.d("$CLASS_NAME $TEST_SET_NAME", "parseOptions()", "No options provided to test set")
        }
    }

    /** A pause method to interrupt workflow **/
    @Synchronized
    fun pause() {
        if (!isPaused) {
            Log.d("$CLASS_NAME $TEST_SET_NAME", "pause()", "Test set run paused")
            isPaused = true
            diagnosticsOperationConfig!!.pauseCurrentTestCase()
            // A running single case is stopped; with no current case and a group present, the
            // group activity is closed and the counter reset so late group results take the
            // non-group path.
            if (currentTestCase != null) {
                currentTestCase!!.stop()
            } else {
                if (diagnosticsOperationConfig?.groupTestCases != null) {
                    mActivity?.finish()
                    mActivity = null
                    runningGroupTestCases = 0
                }
            }
        }
    }

    /** A resume method **/
    @Synchronized
    fun resume() {
        if (isPaused) {
            Log.d("$CLASS_NAME $TEST_SET_NAME", "resume()", "Test set run resumed")
            isPaused = false
            // Resuming goes back through the queue; pauseCurrentTestCase above is expected to
            // leave the interrupted case available for runNextTestCase.
            runNextTestCase()
        }
    }

    fun startForeground() {
        // The flag is cleared before the call so a repeated foreground event does not restart the
        // same step twice.
        if (runNextTestCasePaused) {
            runNextTestCasePaused = false
            runNextTestCase()
        }
        currentTestCase?.startForeground()
    }

    fun stopForeground() {
        currentTestCase?.stopForeground()
    }

    /** A listener which gets called when the test activity is started **/
    override fun onActivityStarted(activity: TestBaseActivity) {
        mActivity = activity
    }

    /** A listener which gets called when test activity is finished **/
    override fun onActivityFinished() {
        mActivity = null
    }

    override fun setUserReady(isReady: Boolean) {
        mTestCases.values.forEach {
            it.setUserReady(isReady)
        }
    }

    override fun getInitialProgressBarVisibility(): Int {
        // -1 is passed on as the initial visibility, so the activity is left to decide.
        return -1
    }

    override fun getInitialInstructionsVisibility(): Int {
        return -1
    }

    /** A function which gets value for is retry button enabled variable **/
    override fun getInitialRetryButtonEnabled(): Boolean? {
        return null
    }

    /** A function which gets value for is fail button enabled variable **/
    override fun getInitialFailureButtonEnabled(): Boolean? {
        return null
    }

    /** A function which gets value for is pass button enabled variable **/
    override fun getInitialPassedButtonEnabled(): Boolean? {
        return null
    }

    /** A function which gets value for is listen to result buttons variable **/
    override fun getInitialListenToResultButtons(): Boolean {
        return false
    }

    /** A function which gets value for result button listener variable **/
    override fun getInitialResultButtonListener(): TestBaseActivity.ResultButtonListener? {
        return null
    }

    override fun getSessionConfig(): DiagnosticsSessionConfig? {
        return sessionConfiguration
    }

    override fun getInitialAdditionalInfo(): String? {
        return null
    }

    override fun getInitialInstructions(): String? {
        return null
    }

    override fun getInitialAction(): String? {
        return null
    }

    override fun getInitialTips(): String? {
        return null
    }

    override fun getInitialHelpViewInstructions(): String? {
        return null
    }

    override fun stopOnFailure(): Boolean {
        return false
    }

    override fun getResult(): DiagnosticsConstants.TestCaseResult? {
        return null
    }

    override fun cancelOngoingTestSet() {
        testSetListener?.cancelOngoingTestSet()
    }

    override fun onPermissionGranted() {}

    fun finishActivity() {
        if (mActivity != null && !mActivity!!.isFinishing) {
            mActivity?.finish()
        }
    }

    fun resetTestSetActivity() {
        when {
            // Only a TestSetActivity can be reset; any other activity type is left as it is.
            mActivity is TestSetActivity -> (mActivity as TestSetActivity).reset()
        }
    }

    fun setTestSetActivityInstructions(instructions: String) {
        mActivity?.setTestCaseInstructions(instructions)
        mActivity?.setInstructionsLayoutVisibility(View.VISIBLE)
    }

    fun setTestSetActivityAction(action: String) {
        mActivity?.setTestCaseAction(action)
        mActivity?.setActionLayoutVisibility(View.VISIBLE)
    }

    fun setTestSetActivityInstructionsVisibility(visibility: Int) {
        mActivity?.setInstructionsLayoutVisibility(visibility)
    }

    fun setTestSetActivityActionVisibility(visibility: Int) {
        mActivity?.setActionLayoutVisibility(visibility)
    }

    fun setTestSetActivityResultButtons(
        listener: TestBaseActivity.ResultButtonListener,
        retryButtonEnabled: Boolean,
        failureButtonEnabled: Boolean,
        passedButtonEnabled: Boolean
    ) {
        mActivity?.setResultButtonListener(listener)
        mActivity?.setButtonsEnabled(retryButtonEnabled, failureButtonEnabled, passedButtonEnabled)
        mActivity?.setButtonsLayoutVisibility(View.VISIBLE)
    }

    fun setTestSetActivityHelpViewInstructions(instructions: String) {
        mActivity?.setHelpViewInstructions(instructions)
    }

    fun setTestSetActivityHelpViewAdditionalInfo(additionalInfo: String) {
        mActivity?.setHelpViewAdditionalInfo(additionalInfo)
    }

    fun setTestSetActivityHelpViewTips(tips: String) {
        mActivity?.setHelpViewTips(tips)
    }

    @Synchronized
    fun cancel() {
        interruptReason = InterruptReason.CANCEL
        isCanceledByUser = true
        Log.d("$CLASS_NAME $TEST_SET_NAME", "cancel()", "Interrupt test case threads")
        // Group cases are cancelled through mTestCases because currentTestCase holds only one
        // case; the operation queue is stopped first so no further case is dequeued.
        diagnosticsOperationConfig!!.stopTestCases()
        diagnosticsOperationConfig?.groupTestCases?.let {
            it.forEach { case ->
                mTestCases[case]?.cancel()
            }
        }
        currentTestCase?.cancel()
        finishActivity()
    }

    @Synchronized
    fun skip() {
        interruptReason = InterruptReason.SKIP
        isCanceledByUser = true
        Log.d("$CLASS_NAME $TEST_SET_NAME", "skip()", "Interrupt test case threads")
        diagnosticsOperationConfig!!.stopTestCases()
        diagnosticsOperationConfig?.groupTestCases?.let {
            it.forEach { case ->
                mTestCases[case]?.skip()
            }
        }
        currentTestCase?.skip()
        finishActivity()
    }

    @Synchronized
    fun failCases() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "failCases()", "Interrupt test case threads")
        diagnosticsOperationConfig!!.stopTestCases()
        diagnosticsOperationConfig?.groupTestCases?.let {
            it.forEach { case ->
                mTestCases[case]?.fail()
            }
        }
        currentTestCase?.fail()
        finishActivity()
    }

    @Synchronized
    fun cancelCases() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "cancelCases()", "Interrupt test case threads")

        // Unlike cancel, this reaches every case instance created during the set, finished or not,
        // and leaves the operation queue and the activity as they are.
        mTestCases.forEach { (_, case) ->
            case.cancel()
        }
    }

    @Synchronized
    fun skipCases() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "skipCases()", "Interrupt test case threads")

        mTestCases.forEach { (_, case) ->
            case.skip()
        }
    }

    @Synchronized
    fun finishCases(data: JSONObject?) {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "finishCases()", "Interrupt test case threads")

        mTestCases.forEach { (_, case) ->
            case.finish(data)
        }
    }

    /** A function which gets whether test case should open own activity or get run in the test set activity **/
    abstract fun useOwnActivity(): Boolean

    /** An abstract test set start method which gets overridden in child test set classes **/
    abstract fun start()

    /** A method which notifies test set listeners about test set start **/
    protected fun testSetStarted() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "testSetStarted()", "Notify test set started")
        diagnosticsOperationConfig!!.logSelectedTestCasesArray("$CLASS_NAME $TEST_SET_NAME", "selectedTestCasesQueue")
        // Seconds from elapsedRealtime fit an Int for about 68 years of uptime, and
        // elapsedRealtime keeps counting while the device sleeps.
        startTime = (SystemClock.elapsedRealtime() / 1000).toInt()
        testSetListener?.onTestSetStarted(testSetStatus)
    }

    /** A method which notifies test set listeners that test set has made progress **/
    protected fun testSetProgress(progress: Int) {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "testSetProgress()", "Notify test set progress")
        testSetStatus.setProgressValue(progress)
        testSetStatus.duration = elapsedTime
        testSetListener?.onTestSetProgress(testSetStatus)
    }

    /** A method to notify the test set listeners that test set ran all test cases **/
    open fun testSetFinished() {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "testSetFinished()", "Notify test set finished with results $mTestCaseResults")
        testSetStatus.setProgressValue(100)
        testSetStatus.duration = elapsedTime
        // The finish notification is posted with the same 50 ms delay as case starts, so it
        // arrives after notifications already posted to the main looper.
        Handler(Looper.getMainLooper()).postDelayed({
            testSetListener?.onTestSetFinished(testSetStatus)
        }, 50)
    }

    /** A method to notify the test set listeners that test case run has started **/
    override fun onTestCaseStarted(testCaseStatus: TestCaseStatus) {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseStarted()", "Test case ${testCaseStatus.testCase} started")
        CoroutineScope(Dispatchers.Main).launch {
            testSetListener?.onTestCaseStarted(testCaseStatus)
            (mActivity as? TestSetActivity)
                ?.mDiagnosticsOperationListener
                ?.onTestCaseStarted(null, testCaseStatus)
        }
    }

    /** A method to notify the test set listeners that test case run has made some progress **/
    override fun onTestCaseProgress(testCaseStatus: TestCaseStatus) {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseProgress()", "Test case ${testCaseStatus.testCase} progressed")
        CoroutineScope(Dispatchers.Main).launch {
            testSetListener?.onTestCaseProgress(testCaseStatus)
            (mActivity as? TestSetActivity)
                ?.mDiagnosticsOperationListener
                ?.onTestCaseProgress(null, testCaseStatus)
        }
    }

    /** A method to notify the test set listeners that test case run has finished **/
    override fun onTestCaseFinished(testCaseStatus: TestCaseStatus) {
        Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "Test case ${testCaseStatus.testCase} finished")
        Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "Test case result: ${testCaseStatus.testCaseResult}")

        // The operation config is told first so its queue and current case are updated before
        // runNextTestCase checks isEmptyTestCaseQueue and hasCurrentTestCase on the main thread.
        diagnosticsOperationConfig!!.finishTestCase(testCaseStatus)

        mTestCaseResults[testCaseStatus.testCase] = testCaseStatus.testCaseResult

        CoroutineScope(Dispatchers.Main).launch {
            // Progress is the share of recorded results over selected cases, e.g. 3 results of 4
            // selected gives 75. Results are keyed by test case, so a case finishing twice counts
            // once; with no selected cases the float division yields NaN or infinity, which toInt
            // turns into 0 or Int.MAX_VALUE.
            val progress = (mTestCaseResults.size.toFloat()/selectedTestCases.size.toFloat()*100).toInt()
            Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "results count: ${mTestCaseResults.size}, selectedTestCases count: ${selectedTestCases.size}, progress: $progress")
            testSetProgress(progress = progress)
            testSetListener?.onTestCaseFinished(testCaseStatus)
            // A positive counter means this result belongs to the group started by runGroupCases;
            // the next queued case is only started once every group member has reported, via
            // allGroupTestCasesFinished.
            if (runningGroupTestCases > 0) {
                runningGroupTestCases--
                if (!stopForFailure) {
                    (mActivity as? TestSetActivity)
                        ?.mDiagnosticsOperationListener
                        ?.onTestCaseFinished(null, testCaseStatus)
                    (mActivity as? HWBtnTestActivity)
                        ?.updateTestCaseStatus(testCaseStatus)
                }
                Log.d("$CLASS_NAME $TEST_SET_NAME", "onTestCaseFinished()", "runningGroupTestCases: $runningGroupTestCases")
                // Inside a group the flag only accumulates, so one failing case with stopOnFailure
                // keeps it set for the rest of the group; && binds tighter than ||, so the failure
                // and stopOnFailure test is grouped before the OR.
                stopForFailure = stopForFailure || testCaseStatus.testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_FAILURE && testCaseStatus.stopOnFailure
                if (runningGroupTestCases == 0) {
                    allGroupTestCasesFinished()
                }
            } else {
                // Outside a group the flag is recomputed from the latest case alone, so a later
                // passing case clears an earlier stop request before runNextTestCase reads it.
                stopForFailure = testCaseStatus.testCaseResult == DiagnosticsConstants.TestCaseResult.TCR_FAILURE && testCaseStatus.stopOnFailure

                runNextTestCase()
            }
        }
    }

    open fun allGroupTestCasesFinished() {
        runNextTestCase()
    }
}
