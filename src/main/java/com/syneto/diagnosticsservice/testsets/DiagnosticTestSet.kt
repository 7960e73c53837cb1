/*
 * Runs a group of diagnostic test cases on a dedicated thread and reports their progress and
 * results to a Listener. execute() builds the case list from getTestCaseIds(), optionally narrows
 * it with the "cases" options, and starts the thread running this object's run(). That code
 * launches DiagnosticTest instances through runTestCase/runTestCases and blocks on
 * completionLatch, which onTestCaseFinished counts down. An optional activity is started and
 * tracked through ActivityTracker callbacks and the start and finish latches. cancel() sets
 * cancelState and interrupts the thread; checkCancelled() turns that into an InterruptedException,
 * and handleInterrupt() stops the cases still running.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.syneto.diagnosticsservice.tests.DiagnosticTest
import com.syneto.diagnosticsservice.ui.BaseTestActivity
import com.syneto.diagnosticsservice.ui.TestSetActivity
import sdk.diagnostics.core.ActivityTracker
import sdk.diagnostics.core.ExecutionResult
import sdk.diagnostics.core.TestCase
import sdk.diagnostics.core.TestCaseResult
import sdk.diagnostics.core.TestSetId
import sdk.diagnostics.core.TestType
import sdk.diagnostics.core.status.ProgressTracker
import sdk.diagnostics.core.status.TestCaseStatus
import sdk.diagnostics.log.Logger
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

/**
 * <h1>DiagnosticTestSet</h1>
 * DiagnosticTestSet is the base class for implementing sets of test cases. A set of test cases is
 * a collection of test cases (from TestCase) that is executed as a group as a result of a single
 * execution request.
 *
 * Test sets handle the execution of the individual test cases, and provide callbacks for result and
 * progress reporting towards a listener. Test sets can also launch a separate Activity.
 */
abstract class DiagnosticTestSet(@JvmField val appContext: Context) :
        Runnable, DiagnosticTest.TestCaseListener, ActivityTracker.Listener, BaseTestActivity.Listener {

    companion object {
        /**
         * Shared by every instance in the process and keyed by TestSetId, so the availability scan
         * in availableTestCases runs at most once per id unless two threads race on a miss.
         */
        private val cachedTestCases = ConcurrentHashMap<TestSetId, ArrayList<TestCase>>()
    }

    /**
     * Lifecycle observers are added and removed on the main thread, as androidx Lifecycle
     * requires, so those calls are posted through this handler.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Empty callbacks required by the implemented listener interfaces.
     */
    override fun onStateChanged() {}
    override fun onResumeState() {}
    override fun onDestroyState() {}
    //  Interface that subscribers should implement to get updates from the running test set.
    interface Listener : DiagnosticTest.TestCaseListener {
        /**
         * All three receive the same ProgressTracker instance, which is updated in place before
         * each call.
         */
        fun onStarted(progressTracker: ProgressTracker)
        fun onProgress(progressTracker: ProgressTracker)
        fun onFinished(progressTracker: ProgressTracker)
    }

    var listener: Listener? = null
    /**
     * Epoch seconds recorded by notifyStarted(); it is 0 until then, so elapsedSeconds would
     * report the whole epoch time.
     */
    private var startTime = 0
    /**
     * Must be set before execute() to affect case selection; also forwarded to the activity as the
     * "OPTIONS" extra.
     */
    private var options: JSONObject? = null
    /**
     * Class requested in startActivity(); onActivityStarted adopts only an activity of exactly
     * this class.
     */
    private var activityClass: Class<*>? = null
    private var startLatch: CountDownLatch? = null
    private var finishLatch: CountDownLatch? = null
    /**
     * One count per launched case, counted down by onTestCaseFinished or by launchTestCase for a
     * null test; reset to null after each wait.
     */
    private var completionLatch: CountDownLatch? = null

    @JvmField
    var executionLatch: CountDownLatch? = null
    @JvmField
    var running = false
    @JvmField
    var ready = false
    @JvmField
    var active = true
    @JvmField
    var TAG = "DiagnosticTestSet"
    @JvmField
    var testSetId = TestSetId.TS_GENERAL
    @JvmField
    var testType = TestType.TT_UNDEFINED
    @JvmField
    var testSetName = ""
    @JvmField
    var testSetDescription = ""
    /**
     * Lazy, so it captures testSetId at first use; subclasses must assign testSetId before
     * progress is reported.
     */
    private val progressTracker by lazy { ProgressTracker(testSetId) }
    /**
     * Created once, so an instance can run only once; a second execute() is rejected.
     */
    private val thread by lazy { Thread(this) }

    /**
     * Cases selected for this run; its size is the denominator of the progress percentage.
     */
    @JvmField
    val testCases = ArrayList<TestCase>()
    /**
     * Per-case options taken from the "cases" entries; a case without an entry gets null in
     * launchTestCase.
     */
    private val caseOptions = ConcurrentHashMap<TestCase, JSONObject>()

    private var activity: BaseTestActivity? = null
    /**
     * Every test created for a run, keyed by case; entries are not removed when a case finishes.
     */
    @JvmField
    val runningTests = ConcurrentHashMap<TestCase, DiagnosticTest>()
    /**
     * A case present here has reported; handleInterrupt treats running cases missing from it as
     * still in progress.
     */
    @JvmField
    val caseResults = ConcurrentHashMap<TestCase, TestCaseResult>()

    /**
     * Only cancel() changes it in this class, to CANCEL.
     */
    private var cancelState = InterruptMode.NONE

    /**
     * The first call for a testSetId creates a test for every case id, via availableTestCases.
     */
    fun hasTestCases(): Boolean = availableTestCases.isNotEmpty()

    fun isActivityFinished(): Boolean {
        val currentActivity = activity
        return currentActivity == null || currentActivity.isTestFinished
    }

    fun showActivity() {
        (activity as? TestSetActivity)?.showTestSetUi()
    }

    /**
     * Cases not in testCases are skipped silently. When background is true, the test gets no
     * activity. The 500 ms pause after waiting happens only for available cases.
     */
    @Throws(InterruptedException::class)
    protected fun runTestCase(testCase: TestCase, background: Boolean) {
        checkCancelled()
        if (testCases.contains(testCase)) {
            if (completionLatch == null)
                completionLatch = CountDownLatch(1)
            val parentActivity = if (background) null else activity
            launchTestCase(testCase, parentActivity)
            waitForLatch(availableTestCases.contains(testCase))
        }
    }

    /**
     * Launches every case, with no testCases check, then blocks until each has reported. An empty
     * collection makes a zero-count latch, so only the pause remains.
     */
    @Throws(InterruptedException::class)
    protected fun runTestCases(cases: Collection<TestCase>) {
        checkCancelled()
        // The latch needs one count per case. A case for which createTest returns null counts
        // down in launchTestCase, as it never reports.
        if (completionLatch == null)
            completionLatch = CountDownLatch(cases.size)
        for (testCase in cases) {
            launchTestCase(testCase, activity)
        }
        waitForLatch(true)
    }

    @Throws(InterruptedException::class)
    private fun waitForLatch(sleep: Boolean) {
        completionLatch?.await()
        completionLatch = null
        if (sleep)
            Thread.sleep(500)
    }

    /**
     * The test is stored in runningTests before execute(), so handleInterrupt can reach it even if
     * it reports nothing.
     */
    private fun launchTestCase(caseToRun: TestCase, currentActivity: BaseTestActivity?) {
        val createdTest = createTest(caseToRun)
        createdTest?.let {
            runningTests[caseToRun] = createdTest
            createdTest.testSet = this
            createdTest.setOptions(caseOptions[caseToRun])
            createdTest.setActivity(currentActivity)
            createdTest.execute(currentActivity)
        }
        if (createdTest == null)
            completionLatch?.countDown()
    }

    fun setOptions(options: JSONObject?) {
        this.options = options
    }

    /**
     * Setters like this do nothing while no activity is attached; this one also resets action
     * progress to 0.
     */
    fun setAction(action: String) {
        activity?.setAction(action)
        activity?.setActionProgress(0)
    }

    fun setActionProgress(progress: Int) {
        activity?.setActionProgress(progress)
    }

    fun setAdditionalInfo(additionalInfo: String) {
        activity?.setAdditionalInfo(additionalInfo)
    }

    fun setInstructions(instructions: String) {
        activity?.setInstructions(instructions)
    }

    fun setTips(tips: String) {
        activity?.setTips(tips)
    }

    fun setHeadline(instructions: String) {
        activity?.setHeadline(instructions)
        activity?.setHeadlineProgress(0)
    }

    fun setProgress(progress: Int) {
        activity?.setHeadlineProgress(progress)
    }

    /**
     * Registers this set as the activity's listener before changing the button states.
     */
    fun setButtons(primary: Boolean, secondary: Boolean, terminate: Boolean) {
        activity?.setListener(this)
        activity?.setButtonStates(primary, secondary, terminate)
        activity?.setButtonProgress(0)
    }

    /**
     * Expects {"cases":[{"id":n,"options":{...}}]}. testCases is cleared only after "cases" is
     * found, so without it the full list stays. Unknown ids are dropped. An entry without
     * "options" ends the loop, keeping the cases added before it, and is logged as a missing
     * 'cases' key.
     */
    private fun parseOptions() {
        if (options != null) {
            Logger.d(TAG, "parseOptions()", "Parse test set options")
            try {
                val optJSONArray = options!!.getJSONArray("cases")
                testCases.clear()
                optJSONArray.let {
                    for (i in 0 until it.length()) {
                        val jsonObject = it.getJSONObject(i)
                        val caseToRun = TestCase.fromId(jsonObject.getInt("id"))
                        caseToRun?.let {
                            testCases.add(caseToRun)
                            val caseOpts = jsonObject.getJSONObject("options")
                            caseOptions[caseToRun] = caseOpts
                        }
                    }

                    // Sort test cases according to order in availableTestCases
                    if (testCases.size > 1)
                        // Unavailable cases have index -1 and sort first. Example: available
                        // [A,B,C] and requested [C,X,A] give [X,A,C].
                        testCases.sortWith(compareBy { availableTestCases.indexOf(it) })
                }
            } catch (e: JSONException) {
                Logger.w(TAG, "parseOptions()", "Options JSON did not contain key 'cases'")
            }
        } else {
            Logger.d(TAG, "parseOptions()", "No options provided to test set")
        }
    }

    private fun testSetProgress(progressValue: Int) {
        Logger.d(TAG, "testSetProgress()", "Notify test set progress")
        progressTracker.progress = progressValue
        progressTracker.elapsedSeconds = elapsedSeconds
        listener?.onProgress(progressTracker)
    }

    /**
     * Whole seconds since notifyStarted(), derived from epoch seconds truncated to Int.
     */
    private val elapsedSeconds: Int
        get() = (System.currentTimeMillis() / 1000).toInt() - startTime

    /**
     * Builds a throwaway test for each available case and merges their requirement strings; the
     * HashSet removes duplicates and fixes no order.
     */
    fun getRequirements(): Array<String> {
        val requirementsSet = HashSet<String>()
        for (testCase in availableTestCases) {
            val test = createTest(testCase)
            test?.let {
                requirementsSet.addAll(it.requirements)
            }
        }
        return requirementsSet.toTypedArray<String>()
    }

    val description: String
        get() = testSetDescription

    val name: String
        get() = testSetName

    /**
     * Both latches are created before registering with ActivityTracker, so early callbacks find
     * them. The call blocks until onActivityStarted sees an activity of class cls.
     */
    @Throws(InterruptedException::class)
    protected fun startActivity(cls: Class<*>) {
        checkCancelled()
        Logger.d(TAG, "startActivity()", "Starting activity")
        startLatch = CountDownLatch(1)
        finishLatch = CountDownLatch(1)
        activityClass = cls
        ActivityTracker.register(this)
        val intent = Intent(appContext, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("TEST_SET_NAME", testSetName)
        intent.putExtra("TEST_SET_DESCRIPTION", testSetDescription)
        intent.putExtra("TEST_SET_ID", testSetId)
        if (options != null)
            intent.putExtra("OPTIONS", options.toString())
        val testCaseArray = ArrayList(testCases.map { TestCase.toId(it) })
        intent.putIntegerArrayListExtra("TEST_CASES", testCaseArray)
        // From API 29, Android restricts starting activities from the background, so the start is
        // tied to the process lifecycle instead.
        if (Build.VERSION.SDK_INT >= 29) {
            val restartHandler = Handler(Looper.getMainLooper())
            val observer = object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    // Any lifecycle event cancels a pending start, so the process leaving the
                    // foreground within 500 ms drops it.
                    restartHandler.removeCallbacksAndMessages(null)
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // Start the activity ourselves if it has not started shortly after resuming
                        restartHandler.postDelayed({
                            if (activity == null) appContext.startActivity(intent)
                        }, 500L)
                    }
                }
            }
            // A newly added observer is replayed up to the current state, so an app already in the
            // foreground gets ON_RESUME at once and the start follows 500 ms later.
            mainHandler.post { ProcessLifecycleOwner.get().lifecycle.addObserver(observer) }
            try {
                startLatch?.await()
                restartHandler.removeCallbacksAndMessages(null)
                mainHandler.post { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) }
            } catch (e: InterruptedException) {
                restartHandler.removeCallbacksAndMessages(null)
                mainHandler.post { ProcessLifecycleOwner.get().lifecycle.removeObserver(observer) }
                throw e
            }
        } else {
            appContext.startActivity(intent)
            startLatch?.await()
        }
        Logger.d(TAG, "startActivity()", "Activity has started")
    }

    @Throws(InterruptedException::class)
    protected fun waitForActivityToFinish() {
        Logger.d(TAG, "waitForActivityToFinish()", "Waiting for activity to finish")
        finishLatch?.await()
        Logger.d(TAG, "waitForActivityToFinish()", "Activity has finished")
    }

    override fun onActivityStarted(startedActivity: BaseTestActivity) {
        Logger.d(TAG, "onActivityStarted()", "Received started notification for activity: $startedActivity")
        // Only the first matching activity is adopted; later ones of the same class are ignored.
        if (activity == null && activityClass == startedActivity.javaClass) {
            activity = startedActivity
            startLatch?.countDown()
            startLatch = null
        }
    }

    override fun onActivityFinished(finishedActivity: BaseTestActivity) {
        Logger.d(TAG, "onActivityFinished()", "Received finished notification for activity: $finishedActivity")
        // Identity check, so only the adopted activity releases finishLatch.
        if (activity === finishedActivity) {
            activity = null
            finishLatch?.countDown()
            finishLatch = null
        }
    }

    override fun onTestCaseStarted(testCaseStatus: TestCaseStatus) {
        Logger.d(TAG, "onTestCaseStarted()", "Test case " + testCaseStatus.testCase + " started")
        listener?.onTestCaseStarted(testCaseStatus)
    }

    override fun onTestCaseProgress(testCaseStatus: TestCaseStatus) {
        Logger.d(TAG, "onTestCaseProgress()", "Test case " + testCaseStatus.testCase + " progressed")
        listener?.onTestCaseProgress(testCaseStatus)
    }

    /**
     * The result is stored before the count-down, so the waiting thread sees it. Progress is
     * results over selected cases: 3 of 4 gives 75. Cases run outside testCases can push it past
     * 100.
     */
    override fun onTestCaseFinished(testCaseStatus: TestCaseStatus) {
        Logger.d(TAG, "onTestCaseFinished()", "Test case " + testCaseStatus.testCase + " finished")
        val caseToHandle = testCaseStatus.testCase
        val caseResult = testCaseStatus.testCaseResult
        caseResults[caseToHandle] = caseResult
        testSetProgress((caseResults.size.toFloat() / testCases.size * 100).toInt())
        listener?.onTestCaseFinished(testCaseStatus)
        completionLatch?.countDown()
    }

    /**
     * Sets the start time from which every later elapsedSeconds is measured.
     */
    fun notifyStarted() {
        Logger.d(TAG, "testSetStarted()", "Notify test set started")
        startTime = (System.currentTimeMillis() / 1000).toInt()
        listener?.onStarted(progressTracker)
    }

    /**
     * Forces progress to 100, then cleanUp() finishes any activity and waits for it to close.
     */
    fun notifyFinished() {
        Logger.d(TAG, "testSetFinished()", "Notify test set finished")
        progressTracker.progress = 100
        progressTracker.elapsedSeconds = elapsedSeconds
        listener?.onFinished(progressTracker)
        cleanUp()
    }

    /**
     * The state is set before the interrupt, so checkCancelled() throws even if the thread is not
     * blocked when interrupted.
     */
    @Synchronized
    fun cancel() {
        Logger.d(TAG, "cancel()", "Interrupting test set thread")
        cancelState = InterruptMode.CANCEL
        thread.interrupt()
    }

    @Throws(InterruptedException::class)
    fun checkCancelled() {
        if (cancelState != InterruptMode.NONE) throw InterruptedException()
    }

    /**
     * Example: 3 running tests with 1 result gives a latch of 2. The remaining cases are then
     * recounted and the latch is rebuilt if a result arrived in between. Each unfinished test is
     * skipped, failed or cancelled according to cancelState. The wait relies on those tests
     * reporting through onTestCaseFinished. Interruptions during the wait are ignored before
     * cleanUp().
     */
    protected fun handleInterrupt() {
        Logger.d(TAG, "handleInterrupt()", "Handling interrupt")
        if (runningTests.size - caseResults.size >= 0)
            completionLatch = CountDownLatch(runningTests.size - caseResults.size)
        val cancelledCases = ArrayList<TestCase>()
        for (caseToCancel in runningTests.keys) {
            if (!caseResults.containsKey(caseToCancel))
                cancelledCases.add(caseToCancel)
        }
        if (completionLatch?.count != cancelledCases.size.toLong())
            completionLatch = CountDownLatch(cancelledCases.size)
        for (caseToCancel in cancelledCases) {
            val testToCancel = runningTests[caseToCancel]
            testToCancel?.let {
                when (cancelState) {
                    InterruptMode.SKIP -> it.skip()
                    InterruptMode.FAIL -> it.fail()
                    else -> it.cancel()
                }
            }
        }
        try {
            waitForLatch(true)
        } catch (ignored: InterruptedException) {
        }
        cleanUp()
    }

    @Synchronized
    fun execute(): ExecutionResult {
        val executionResult: ExecutionResult
        // Synchronized with cancel(), so only one caller can start the thread while it is still
        // NEW.
        if (thread.state == Thread.State.NEW) {
            Logger.d(TAG, "execute()", "Start to run test set: $testSetName")
            // Appends every id; parseOptions() then replaces the list only when options contain
            // "cases".
            testCases.addAll(getTestCaseIds())
            parseOptions()
            thread.name = TAG
            thread.start()
            executionResult = ExecutionResult.EDGS_OK
        } else {
            executionResult = ExecutionResult.EDGS_REC_REJECTED_EXECUTION_EXCEPTION
        }
        return executionResult
    }

    /**
     * Calls fail() on every created test, including those that have already reported.
     */
    @Synchronized
    fun failCases() {
        Logger.d(TAG, "failCases()", "Interrupt test case threads")
        for (testCase in runningTests.values) {
            testCase.fail()
        }
    }

    /**
     * Finishes an open activity and blocks until onActivityFinished, ignoring interruption, then
     * always unregisters from ActivityTracker.
     */
    fun cleanUp() {
        val currentActivity = activity
        if (currentActivity != null && !currentActivity.isFinishing) {
            activity?.finish()
            try {
                waitForActivityToFinish()
            } catch (ignored: InterruptedException) {
            }

        }
        ActivityTracker.unregister(this)
    }

    /**
     * NONE is the default; handleInterrupt maps SKIP to skip(), FAIL to fail() and anything else
     * to cancel().
     */
    private enum class InterruptMode {
        CANCEL, SKIP, FAIL, NONE
    }


    /**
     * Called for availability checks, requirements and runs, each time for a fresh test; null
     * means the case has no test.
     */
    protected abstract fun createTest(caseToCreate: TestCase): DiagnosticTest?

    protected abstract fun getTestCaseIds(): Array<TestCase>

    /**
     * On a cache miss, a test is created per id and kept if isAvailable. The result is cached for
     * the process, so later availability changes are not seen. A cache hit returns a copy.
     */
    val availableTestCases: List<TestCase>
        get() {
            val availableCases = ArrayList<TestCase>()
            if (cachedTestCases.containsKey(testSetId))
                cachedTestCases[testSetId]?.let { availableCases.addAll(it) }
            else {
                for (possibleCase in getTestCaseIds()) {
                    val caseToTest = createTest(possibleCase)
                    caseToTest?.let {
                        if (caseToTest.isAvailable)
                            availableCases.add(possibleCase)
                    }
                }
                cachedTestCases[testSetId] = availableCases
            }
            return availableCases
        }
}
