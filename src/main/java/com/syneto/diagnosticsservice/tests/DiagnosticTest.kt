/*
 * Runs a diagnostic test on its own thread and reports a TestCaseStatus through a
 * TestCaseListener, optionally driving a test activity. execute() checks that the test is
 * supported, that permissions are granted and that the thread is still new. If a check fails, it
 * reports started and finished at once; if all pass, it starts the thread with this object as the
 * Runnable. While the test runs, cancel(), skip() and fail() set pendingAction and interrupt the
 * thread, checkNotStopped() turns that into an InterruptedException, and handlePendingAction()
 * maps it to a result. notifyFinished() records one result with the collected issues and options,
 * then closes any activity and ends listener registration through finishTest().
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.syneto.diagnosticsservice.ui.BaseTestActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import diagnostics.library.core.ErrorCode
import diagnostics.library.core.IssueRecord
import diagnostics.library.core.IssueSeverity
import diagnostics.library.core.R
import diagnostics.library.core.ResultSource
import diagnostics.library.core.TestCaseId
import diagnostics.library.core.TestCaseResult
import diagnostics.library.core.TestData
import diagnostics.library.core.TestDataType
import diagnostics.library.core.TestEvents
import diagnostics.library.core.TestIssue
import diagnostics.library.core.TestType
import diagnostics.library.core.model.TestCaseStatus
import diagnostics.library.util.Logger
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Base class for diagnostic tests
 *
 * A test is run by calling the execute() method.
 * The return value indicates whether the execution was started.
 * If the execution is refused, an optional TestCaseListener is notified of the 'started' and 'finished' events
 * straight away.
 */
abstract class DiagnosticTest(protected val context: Context) : Runnable, TestEvents.ReminderListener, BaseTestActivity.ActivityListener {

    companion object

    /** Allows for notifying of test case events */
    interface TestCaseListener {
        /**
         * notifyStarted, reportProgress and notifyFinished pass the same status instance each
         * time, so a listener that keeps the reference sees later changes to it; records forwarded
         * by internalListener come from elsewhere.
         */
        fun onStarted(testCaseRecord: TestCaseStatus)
        fun onProgress(testCaseRecord: TestCaseStatus)
        fun onFinished(testCaseRecord: TestCaseStatus)
    }

    /**
     * Action requested from outside the running test
     */
    protected enum class PendingAction {
        /**
         * NONE means nothing was requested; checkNotStopped() throws for every other value, and
         * handlePendingAction() treats NONE the same as CANCEL.
         */
        FINISH, CANCEL, SKIP, FAIL, NONE
    }

    protected enum class ExecutionType {
        UNKNOWN, AUTOMATIC, MANUAL;

        companion object {
            @JvmStatic
            fun parse(executionType: String): ExecutionType {
                // Matching is exact and case-sensitive, so "Automatic" or an empty string gives
                // UNKNOWN.
                return when (executionType) {
                    "automatic" -> AUTOMATIC
                    "manual" -> MANUAL
                    else -> UNKNOWN
                }
            }
        }
    }

    /**
     * Used as the log tag and also as the worker thread's name in execute(), so a subclass must
     * change it before execute() for the thread name to follow.
     */
    protected var tag = "DiagnosticTest"

    /** Name of the test */
    var name = ""

    /** Short description of the test */
    var description = ""

    /** The test case id is the unique id of the test */
    protected var testCaseId = TestCaseId.TC_GENERAL

    /** The test type */
    protected var testType: TestType = TestType.TT_UNDEFINED

    /** Required permissions for this test case to run */
    var requiredPermissions = emptyArray<String>()

    /**
     * Indicates whether the test case is supported by the device.
     *
     * @return true if supported, false otherwise
     */
    abstract val isSupported: Boolean

    /**
     * Listener object through which events about the test are sent
     */
    var testCaseListener: TestCaseListener? = null

    /** Latch that is released once the test completes */
    private var resultLatch: CountDownLatch? = null

    /**
     * Status of the test case that is continuously updated during the execution.
     *
     * The status will be passed along to the TestCaseListener methods with the events listed there.
     * @see TestCaseListener
     */
    private val status: TestCaseStatus by lazy { TestCaseStatus(testCaseId) }

    /** Indicates whether this test has a GUI */
    protected var hasUi = false

    /** The test case activity if any. */
    protected var activity: BaseTestActivity? = null

    /** Latch that is released once the associated activity starts */
    private var activityStartedLatch: CountDownLatch? = null

    /**
     * Read from the "stop_on_failure" option by parseOptions() and false otherwise; it is copied
     * into the status in notifyFinished and into every record forwarded by internalListener's
     * onFinished.
     */
    private var stopOnFailure = false

    /** Latch that is released once the associated activity finishes */
    private var activityFinishedLatch: CountDownLatch? = null

    /** Activity class that is being linked to this test case */
    private var targetActivityClass: Class<*>? = null

    var waitLatch: CountDownLatch? = null

    var enabled: Boolean = false

    var ready: Boolean = false

    var completed: Boolean = false

    /** Indicates whether the test has reported the completion or not */
    private var resultReported: Boolean = false

    /**
     * Whole seconds since the epoch, set by notifyStarted(); while it is still 0, elapsedSeconds()
     * returns the full current epoch seconds.
     */
    private var startTimeSeconds = 0

    /** Net id of a network added by setupWifi() */
    var networkId = -1

    /** List of identified issues reached during the test */
    private val issues = HashMap<TestIssue, IssueRecord>()

    /** Options of the test case as a JSON object */
    protected var options: JSONObject? = null

    var resultData: JSONObject? = null

    /**
     * Created once, on first access, with this object as its Runnable. A Thread can be started
     * only once, so execute() refuses to run again when the state is no longer NEW.
     * interruptThread() may be the first access, which creates the thread in state NEW and leaves
     * it startable.
     */
    private val thread: Thread by lazy { Thread(this) }

    /** Action that is pending on the test, cancellation is the default */
    private var pendingAction = PendingAction.NONE

    /** Attempts closing the activity associated with the test */
    private fun finishTest() {
        // Close activity if present
        if (hasUi) {
            // In case the activity is present but not yet started, wait for it to appear
            val pendingLatch = activityStartedLatch
            if (activity == null && pendingLatch != null) {
                // Only a launch still pending holds a start latch, which onActivityStarted releases;
                // if the activity never reports start, this blocks until the thread is interrupted.
                try {
                    pendingLatch.await()
                } catch (ignore: InterruptedException) {
                }
            }
            val currentActivity = activity
            if (currentActivity != null && !currentActivity.isFinishing) {
                activity?.finish()
                try {
                    // Blocks until onActivityFinished releases activityFinishedLatch for this
                    // activity; an interrupt ends the wait early and is swallowed, so the
                    // unregistering below still runs.
                    waitForActivityToFinish()
                } catch (ignore: InterruptedException) {
                }
            }
        }
        // Runs whether or not the test had a UI, ending the registrations made by execute() or
        // startActivity(); repeating it after waitForActivityToFinish() has already unregistered
        // is part of the normal path.
        TestEvents.unregisterActivityListener(internalListener)
        TestEvents.cancelListeningToReminders(this)
    }

    /**
     * Posts work to the main thread; Lifecycle observers must be added and removed there, which is
     * why the ProcessLifecycleOwner calls in startActivity() go through it.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    // region Activity management

    /**
     * Launches an activity
     *
     * @param activityClass the class of the activity to be started
     * @throws InterruptedException if the thread is interrupted somehow before the activity launches
     */
    @Throws(InterruptedException::class)
    protected fun startActivity(activityClass: Class<*>) {
        // Launches the activity and blocks the test thread until onActivityStarted() accepts an
        // instance of activityClass. It refuses to start at all once cancel, skip or fail has been
        // requested.
        checkNotStopped()

        Logger.info(tag, "startActivity()", "Starting activity")
        // New latches are made for each launch: the start latch is released only for an activity
        // of exactly targetActivityClass, and the finish latch only for that same instance.
        activityStartedLatch = CountDownLatch(1)
        activityFinishedLatch = CountDownLatch(1)
        targetActivityClass = activityClass

        TestEvents.registerActivityListener(internalListener)
        TestEvents.listenToReminders(this)

        val intent = Intent(context, activityClass).apply {
            // FLAG_ACTIVITY_NEW_TASK is needed because context is not necessarily an Activity;
            // options travel as a JSON string and are omitted when null.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("TEST_CASE_NAME", name)
            putExtra("TEST_CASE_DESCRIPTION", description)
            putExtra("TEST_CASE_ID", testCaseId)
            options?.let { putExtra("OPTIONS", it.toString()) }
        }

        // From API 29 on, Android restricts starting activities from the background. The intent is
        // therefore sent only after the process lifecycle reports ON_RESUME, while older versions
        // launch it directly.
        if(android.os.Build.VERSION.SDK_INT >= 29){

            // Start the activity once the application process has been resumed
            val activityConditionalStarter = Handler(Looper.getMainLooper())

            val lifecycleObserver = object : LifecycleEventObserver {

             override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                 // Every lifecycle event drops a pending delayed start. A launch happens only when
                 // the app stays resumed for 500 ms: ON_RESUME followed 200 ms later by ON_PAUSE
                 // cancels it.
                 activityConditionalStarter.removeCallbacksAndMessages(null)
                 if (event == Lifecycle.Event.ON_RESUME) {
                     activityConditionalStarter.postDelayed({
                         // Skips the launch once onActivityStarted() has set activity, so a second
                         // resume does not open another copy.
                         if (activity == null) {
                             context.startActivity(intent)
                         }
                     }, 500)
                 }
             }

            }

            mainHandler.post {
                // A newly added observer receives the events up to the current state, so an app
                // that is already resumed gets ON_RESUME at once and launches after 500 ms.
                ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
            }

            try {
                // No timeout: the test thread waits for as long as the app stays in the
                // background, unless cancel, skip or fail interrupts it.
                activityStartedLatch?.await()

                activityConditionalStarter.removeCallbacksAndMessages(null)
                mainHandler.post {
                    ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
                }

            } catch (ex: InterruptedException) {
                activityConditionalStarter.removeCallbacksAndMessages(null)
                // Clearing the start latch keeps finishTest() from waiting on a launch that was
                // abandoned; the interrupt is then passed on to the caller.
                activityStartedLatch = null
                mainHandler.post {
                    ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
                }
                throw ex
            }
        } else {
            context.startActivity(intent)
            // Below API 29 the intent is sent at once, and the wait has no timeout either.
            activityStartedLatch?.await()
        }

        Logger.info(tag, "startActivity()", "Activity has started")
    }

    /**
     * Blocks the execution until the activity opened by the test has finished
     */
    @Throws(InterruptedException::class)
    fun waitForActivityToFinish() {
        Logger.info(tag, "waitForActivityToFinish()", "Waiting for activity to finish")
        // Returns at once when no finish latch exists, or when onActivityFinished has already
        // released and cleared it.
        activityFinishedLatch?.await()
        TestEvents.unregisterActivityListener(internalListener)
        TestEvents.cancelListeningToReminders(this)
        Logger.info(tag, "waitForActivityToFinish()", "Activity has finished")
    }

    /**
     * Turns the requested action into a final result. Every branch except FINISH calls
     * notifyFinished(), which also runs finishTest(); FINISH only calls handleFinish(), which
     * subclasses may override.
     */
    protected fun handlePendingAction() {
        when (pendingAction) {
            PendingAction.SKIP -> handleSkip()
            PendingAction.CANCEL, PendingAction.NONE ->
                // Cancel if the pending action is neither specified, nor defined
                handleCancel()
            PendingAction.FAIL -> handleFail()
            PendingAction.FINISH -> handleFinish()
        }
    }

    // region Interrupt management

    /**
     * Cancel the test
     * Interrupts a potentially running test
     */
    @Synchronized
    fun cancel() {
        // Synchronized with execute() and the other requests. A later request overwrites an
        // earlier one, and nothing in this class sets pendingAction back to NONE.
        pendingAction = PendingAction.CANCEL
        interruptThread()
    }

    /**
     * Skip the test
     * Interrupts a potentially running test
     */
    @Synchronized
    fun skip() {
        pendingAction = PendingAction.SKIP
        interruptThread()
    }

    /**
     * Fail the test
     * Interrupts a potentially running test
     */
    @Synchronized
    fun fail() {
        pendingAction = PendingAction.FAIL
        interruptThread()
    }

    @Throws(InterruptedException::class)
    fun checkNotStopped() {
        // Lets the test body poll for a request at points where no blocking call would notice the
        // interrupt; it throws even if the interrupt arrived before the thread started.
        if (pendingAction != PendingAction.NONE) {
            throw InterruptedException()
        }
    }

    protected fun handleCancel() {
        Logger.info(tag, "handleCancel()", "Canceling test case: $name")

        val resultMsg = String.format(context.getString(R.string.result_general_TCR_CANCELED), name)
        // Reports EDGS_CANCELED_BY_USER; since notifyFinished() keeps only the first result, a
        // cancel after the test has already finished changes nothing.
        notifyFinished(
                TestCaseResult.TCR_CANCELED, resultMsg, ResultSource.SERVICE, ErrorCode.EDGS_CANCELED_BY_USER, ""
        )
    }

    protected open fun handleFail() {
        Logger.info(tag, "handleFail()", "Failing test case: $name")

        val resultMsg = String.format(context.getString(R.string.result_general_TCR_FAILURE), name)
        // A failure carries EDGS_OK as its error code, whereas cancel and skip carry
        // EDGS_CANCELED_BY_USER and EDGS_SKIPPED_BY_USER.
        notifyFinished(
                TestCaseResult.TCR_FAILURE, resultMsg, ResultSource.SERVICE, ErrorCode.EDGS_OK, ""
        )
    }

    /**
     * Only logs and reports no result, unlike the other handlers; for a FINISH request to produce
     * a result and run finishTest(), an override must call notifyFinished().
     */
    protected open fun handleFinish() = Logger.info(tag, "handleFinish()", "Finishing test case: $name")

    protected fun handleSkip() {
        Logger.info(tag, "handleSkip()", "Skipping test case: $name")

        val resultMsg = String.format(context.getString(R.string.result_general_TCR_SKIPPED), name)
        notifyFinished(
                TestCaseResult.TCR_SKIPPED, resultMsg, ResultSource.SERVICE, ErrorCode.EDGS_SKIPPED_BY_USER, ""
        )
    }

    protected fun interruptThread() {
        Logger.info(tag, "interrupt()", "Interrupt thread with id: ${thread.id}")
        // Interrupting a thread that has not started, or has ended, does nothing. pendingAction is
        // still set, though, so the next checkNotStopped() throws.
        thread.interrupt()
    }

    // region Helper methods

    private fun arePermissionsGranted(): Boolean {
        var granted = true

        // Runtime permissions start at target SDK 23; for older targets PermissionChecker also
        // accounts for app-op state, which ContextCompat does not. An empty requiredPermissions
        // leaves granted true.
        val targetSdkAndroid = context.applicationInfo.targetSdkVersion
        for (name in requiredPermissions) {
            if (targetSdkAndroid >= 23 && ContextCompat.checkSelfPermission(context, name) != PackageManager.PERMISSION_GRANTED
                    || targetSdkAndroid < 23 && PermissionChecker.checkSelfPermission(context, name) != PermissionChecker.PERMISSION_GRANTED) {
                granted = false
                Logger.error(tag, "arePermissionsGranted()", "Permission: $name is not granted!")
                // Stops at the first missing permission, so only that one is logged.
                break
            }
        }

        if (granted)
            Logger.info(tag, "arePermissionsGranted()", "All required permissions are granted for test case")

        return granted
    }

    /**
     * Called by execute() on the caller's thread just before the worker starts; overrides can read
     * further keys from the same options.
     */
    protected open fun parseOptions() {
        options?.let {
            Logger.info(tag, "parseOptions()", "Parse test case options")

            // optBoolean gives false when the key is missing or its value cannot be read as a
            // boolean.
            stopOnFailure = it.optBoolean("stop_on_failure")
        } ?: run {
            Logger.info(tag, "parseOptions()", "No options provided to test case")
        }
    }

    fun isConnectedTo(networkType: Int): Boolean {
        // The safe cast turns a missing or unexpected service into null, which is reported as not
        // connected.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        return manager?.let {
            val networkInfo = it.activeNetworkInfo

            // Only the active network counts, so a device whose active network is mobile returns
            // false for TYPE_WIFI. A network that is still connecting already counts as connected.
            if (networkInfo == null || networkType != networkInfo.type)
                false
            else
                networkInfo.isConnectedOrConnecting
        } ?: run {
            false
        }
    }

    /**
     * Written by the worker thread of each isReachable() call and read by the caller once the wait
     * is over.
     */
    private var reachable: Boolean = false
    private var pingDone: Boolean = false

    /**
     * Tests to see if a host is reachable
     *
     * @param networkType network type that has to be connected before trying, any if null
     * @param url destination to ping
     * @param timeout maximum time to wait in milliseconds
     */
    @Throws(InterruptedException::class)
    fun isReachable(networkType: Int?, url: String?, timeout: Int): Boolean {
        // A worker thread polls every 500 ms. When the network type matches, or none is required,
        // it opens an HTTP connection: success marks the host reachable, a socket timeout marks it
        // unreachable, and any other IOException retries. Example: with timeout 2000 and no
        // network, the worker loops about four times, the await returns false, and the call
        // returns false.
        var answered = false
        try {
            val latch = CountDownLatch(1)
            Thread {
                pingDone = false
                while (!pingDone) {
                    if (networkType == null || isConnectedTo(networkType)) {
                        try {
                            (URL(url).openConnection() as HttpURLConnection).connect()
                            reachable = true
                            pingDone = true
                        } catch (e: SocketTimeoutException) {
                            reachable = false
                            pingDone = true
                        } catch (e: IOException) {
                        }
                    }
                    try {
                        // The sleep also runs after pingDone is set, so the latch is released
                        // about 500 ms after the deciding connect attempt.
                        Thread.sleep(500)
                    } catch (e: InterruptedException) {
                    }
                }
                if (latch.count > 0) {
                    latch.countDown()
                }
            }.start()
            // A timeout reports the host as unreachable, whatever an earlier call left in
            // reachable.
            answered = latch.await(timeout.toLong(), TimeUnit.MILLISECONDS)
            // Stop the worker once the wait is over
            pingDone = true
        } catch (e: InterruptedException) {
            // An interrupted caller stops the worker and rethrows the interrupt.
            pingDone = true
            throw e
        }
        return answered && reachable
    }

    // region Activity Listener
    override fun onActivityStarted(activity: BaseTestActivity) {
        Logger.info(tag, "onActivityStarted()", "Received started notification for activity: $activity")
        // Accepts only the first activity whose class is exactly targetActivityClass; an instance
        // of a subclass, or a second start, is ignored.
        if (this.activity == null && targetActivityClass == activity.javaClass) {
            this.activity = activity
            activityStartedLatch?.let {
                it.countDown()
                // Nulling the latch after release tells finishTest() that no launch is still
                // pending.
                activityStartedLatch = null
            }
        }
    }

    /**
     * Reminder events are ignored by default; subclasses can override these callbacks.
     */
    override fun onReminderShown() = Unit

    override fun onReminderAccepted() = Unit

    override fun onReminderDismissed() = Unit

    override fun onActivityFinished(activity: BaseTestActivity) {
        Logger.info(tag, "onActivityFinished()", "Received finished notification for activity: $activity")
        // Compares by identity, so only the instance set by onActivityStarted() or execute()
        // releases the finish latch and clears activity.
        if (this.activity === activity) {
            this.activity = null
            activityFinishedLatch?.let {
                it.countDown()
                activityFinishedLatch = null
            }
        }
    }

    // region Test case results

    /**
     * Add data for the test case to record in the final test case result
     *
     * @param testDataType type of the data record
     * @param data the test case data record
     */
    fun addData(testDataType: TestDataType, data: Any) {
        // Only File and JSONObject values are recorded, and any other type is dropped without
        // notice. A File record also needs the context.
        when (data) {
            is File -> {
                addTestData(TestData(context, testDataType, data))
            }
            is JSONObject -> {
                addTestData(TestData(testDataType, data))
            }
            else -> {
                return
            }
        }
    }
    // endregion

    // region Notifications
    fun notifyFinished(result: TestCaseResult, resultMsg: String, resultSource: ResultSource, errorCode: ErrorCode,
                       errorMsg: String) {
        Logger.info(tag, "testCaseFinished()", "Notify test case finished")
        // Only the first call records and notifies; later calls go straight to the cleanup. For
        // example, skip() after a normal finish leaves the first result in place, and finishTest()
        // still runs every time.
        if (!resultReported) {
            resultReported = true

            status.setResult(result)
            status.setResultMessage(resultMsg)
            status.setResultSource(resultSource)
            status.setErrorCode(errorCode)
            status.setErrorMessage(errorMsg)
            // Progress is forced to 100 and the duration is measured from notifyStarted() at the
            // moment of reporting.
            status.setProgress(100)
            status.setDuration(elapsedSeconds())

            // Add all issues
            issues.values.forEach{ status.addIssue(it) }

            // Set stop on failure state
            status.setStopOnFailure(stopOnFailure)

            // Set provided options as part of the result
            options?.let { status.setOptions(it) }

            // The listener receives the status only after every field, issue and option has been
            // set.
            testCaseListener?.onFinished(status)
        }
        // Clean up any resources left
        finishTest()
    }

    fun notifyStarted(entryPointId: Int) {
        Logger.info(tag, "testCaseStarted()", "Notify test case started")

        // Save starting time in seconds since the epoch
        startTimeSeconds = (System.currentTimeMillis() / 1000).toInt()

        // execute() passes -1 when the test ends without running.
        status.setEntryPointId(entryPointId)

        // The result is reset to UNEXECUTED before the start event, so listeners never see a
        // result left from an earlier report.
        status.setResult(TestCaseResult.TCR_UNEXECUTED)
        testCaseListener?.onStarted(status)
    }

    /** Reports the progress of the test as a percentage */
    fun reportProgress (progress: Int) {
        Logger.info(tag, "testCaseProgress()", "Notify test case progress")

        // 0 resets progress; any other value must raise it and be at most 100. With progress at
        // 40, a 30 or a 120 is ignored, while 60 is stored and reported together with the current
        // duration.
        if (progress == 0 || status.getProgress() < progress) {
            if (progress <= 100) {
                status.setProgress(progress)
                status.setDuration(elapsedSeconds())

                testCaseListener?.onProgress(status)
            }
        }
    }

    /**
     * Both ends are truncated to whole seconds: a start at 10.9 s and an end at 12.1 s give 2 s
     * for 1.2 s of real time.
     */
    private fun elapsedSeconds(): Int {
        val endTimeSeconds = (System.currentTimeMillis() / 1000).toInt()
        return endTimeSeconds - startTimeSeconds
    }
    // endregion

    // region Issues management
    fun addIssue(issue: TestIssue, issueSeverity: IssueSeverity) {
        addIssue(issue, issueSeverity, null)
    }

    /**
     * Keyed by issue, so adding the same issue again replaces its earlier severity and data. Only
     * the issues present when notifyFinished() first runs reach the status.
     */
    fun addIssue(issue: TestIssue, severity: IssueSeverity, testData: TestData?) {
        if (testData != null) {
            issues[issue] = IssueRecord(context, issue, severity, testData)
        } else {
            issues[issue] = IssueRecord(context, issue, severity)
        }
    }

    fun clearIssues() {
        issues.clear()
    }

    fun hasIssues() = issues.isNotEmpty()
    // endregion

    // Main entry point for starting a test
    @Synchronized
    fun execute(activity: BaseTestActivity?): ErrorCode {
        // The checks run in order: support, then permissions, then thread state. An unsupported
        // test is reported as unsupported even when permissions are missing. Each refused branch
        // reports started and finished with entry point -1 and returns the reason; only the last
        // branch starts the thread and returns EDGS_OK.
        var errorId: ErrorCode

        if (!isSupported) {
            Logger.info(tag, "execute()", "Test case is not supported")

            notifyStarted(-1)

            val resultMsg = String.format(context.getString(R.string.result_general_TCR_NOT_SUPPORTED_BY_THE_DEVICE), name)
            notifyFinished(
                    TestCaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE, resultMsg, ResultSource.SERVICE,
                    ErrorCode.EDGS_OK, ""
            )
            errorId = ErrorCode.EDGS_NOT_SUPPORTED
        } else if (!arePermissionsGranted()) {
            Logger.info(tag, "execute()", "All required permissions are not granted")

            notifyStarted(-1)

            // The missing-permission issue is added before notifyFinished(), so it is copied into
            // the reported status together with the SKIPPED result.
            addIssue(TestIssue.TI_PERMISSION_NOT_GRANTED, IssueSeverity.INFORMATIVE)
            val resultMessage = context.getString(R.string.test_case_general_no_permissions)
            val errorCode = ErrorCode.EDGS_NO_PERMISSIONS_GRANTED
            notifyFinished(
                    TestCaseResult.TCR_SKIPPED, resultMessage, ResultSource.SERVICE, errorCode, ""
            )
            errorId = ErrorCode.EDGS_NO_PERMISSIONS_GRANTED
        } else if (thread.state != Thread.State.NEW) {
            // Reached on a second execute() with the same instance. Because resultReported is
            // already set by then, this UNEXECUTED result is not reported; only the returned code
            // shows the refusal.
            Logger.error(tag, "execute()", "Failed to start test case")

            notifyStarted(-1)

            val resultMessage = context.getString(R.string.test_case_general_internal_error)
            notifyFinished(
                    TestCaseResult.TCR_UNEXECUTED, resultMessage, ResultSource.SERVICE,
                    ErrorCode.EDGS_REC_REJECTED_EXECUTION_EXCEPTION, ""
            )
            errorId = ErrorCode.EDGS_REC_REJECTED_EXECUTION_EXCEPTION
        } else {
            Logger.info(tag, "execute()", "Start to run test case: $name")
            this.activity = activity

            // With an activity supplied, its finish is awaited through a new finish latch and
            // hasUi keeps its value. Without one, hasUi is set, which enables the show methods and
            // the activity cleanup in finishTest() once startActivity() provides an activity.
            if (activity != null) {
                activityFinishedLatch = CountDownLatch(1)
                TestEvents.registerActivityListener(internalListener)
                TestEvents.listenToReminders(this)
            } else {
                hasUi = true
            }

            // Runs before the thread starts, so options and stopOnFailure are in place when run()
            // begins; options applied after this point are not parsed again.
            parseOptions()

            thread.name = tag
            thread.start()
            errorId = ErrorCode.EDGS_OK
        }
        return errorId
    }

    // endregion

    // Internal listener for activity communication and responses

    private val internalListener = object : TestCaseListener {
        // Forwards only events whose record carries this test's id. Records that come from
        // elsewhere get this test's duration, stopOnFailure and options before they are forwarded.
        override fun onStarted(testCaseRecord: TestCaseStatus) {
            if (testCaseRecord.getTestCaseId() == testCaseId) {
                testCaseListener?.onStarted(testCaseRecord)
            }
        }

        override fun onProgress(testCaseRecord: TestCaseStatus) {
            if (testCaseRecord.getTestCaseId() == testCaseId) {
                testCaseRecord.setDuration(elapsedSeconds())

                testCaseListener?.onProgress(testCaseRecord)
            }
        }

        override fun onFinished(testCaseRecord: TestCaseStatus) {
            if (testCaseRecord.getTestCaseId() == testCaseId) {
                // The duration uses this test's own start time, not any timing carried in the
                // incoming record.
                testCaseRecord.setDuration(elapsedSeconds())
                testCaseRecord.setStopOnFailure(stopOnFailure)

                options?.let { testCaseRecord.setOptions(it) }

                testCaseListener?.onFinished(testCaseRecord)
                resultLatch?.countDown()
            }
        }
    }

    /**
     * Null or empty JSON leaves the options applied before in place.
     */
    fun applyOptions(options: JSONObject?) {
        options?.let {
            if (it.length() > 0) {
                this.options = it
            }
        }
    }

    fun sendUuid(uuid: UUID?) {
        uuid?.let {
            // Like reportAction(), this does nothing when the UUID is null or no activity is set.
            activity?.setUuid(it)
        }
    }

    fun reportAction(uuid: UUID?, action: String) {
        uuid?.let {
            activity?.recordAction(it, action)
        }
    }

    /**
     * Returns null when no activity is set, which reportAction() and sendUuid() then ignore.
     */
    fun startAction(action: String): UUID? {
        activity?.let {
            return it.beginAction(action)
        }

        return null
    }

    // region IUI methods

    fun showControls(showStart: Boolean, showCancel: Boolean,
                     showFinish: Boolean) {

        // Also attaches this test to the activity and resets its step to 0. Like the other show
        // methods, it does nothing unless hasUi is set and an activity is present.
        if (hasUi) {
            activity?.let {
                it.attachTest(this)
                it.setControls(showStart, showCancel, showFinish)
                it.setStep(0)
            }
        }
    }

    fun showStep(step: Int) {
        if (hasUi) {
            activity?.setStep(step)
        }
    }

    fun showInstructions(instructions: String) {
        if (hasUi) {
            activity?.setInstructions(instructions)
        }
    }

    fun showInstructionsAndResetProgress(instructions: String) {
        if (hasUi) {
            // Sets the instructions first and then resets their progress bar to 0.
            activity?.setInstructionsAndProgress(instructions)
            activity?.setInstructionsProgress(0)
        }
    }

    fun showInstructionsProgress(progress: Int) {
        if (hasUi) {
            activity?.setInstructionsProgress(progress)
        }
    }

    fun showAction(action: String) {
        if (hasUi) {
            activity?.let {
                it.setActionText(action)
                // The action progress is reset to 0 each time a new action text is shown.
                it.setActionProgress(0)
            }
        }
    }

    fun showSecondaryProgress(progress: Int) {
        if (hasUi) {
            activity?.setSecondaryProgress(progress)
        }
    }

    fun showResult(testCaseResult: TestCaseResult) {
        if (hasUi) {
            activity?.setResult(testCaseResult)
        }
    }

    fun showAdditionalInfo(additionalInfo: String) {
        if (hasUi) {
            activity?.setAdditionalInfo(additionalInfo)
        }
    }

    fun showTips(tips: String) {
        if (hasUi) {
            activity?.setTips(tips)
        }
    }

    /**
     * Unlike the other show methods, it ignores hasUi and acts only when the activity is a
     * TestCaseActivity.
     */
    fun showCompleted() {
        (activity as? TestCaseActivity)?.showCompleted()
    }

    fun showActionButton(actionText: String, onClickListener: View.OnClickListener) {
        if (hasUi) {
            activity?.setActionButton(actionText, onClickListener)
        }
    }

    /**
     * Returns a RESULT_JSON record with the exception class, its toString and the full stack
     * trace. The record is not added to the status, so callers pass it to addTestData() or
     * addIssue().
     */
    fun exceptionResult(exception: Exception): TestData {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("error_type", exception.javaClass.name)
            jsonObject.put("description", exception.toString())

            val stringWriter = StringWriter()
            val pw = PrintWriter(stringWriter)
            exception.printStackTrace(pw)
            jsonObject.put("stack_trace", stringWriter.toString())
        } catch (ignore: JSONException) {
        }

        // Add test data type for the result JSON
        return TestData(TestDataType.RESULT_JSON, jsonObject)
    }

    /**
     * Builds a RESULT_JSON record naming a class; as with methodCallResult(), it is only returned,
     * not stored.
     */
    fun instanceResult(cls: Class<*>, description: String): TestData {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("instance_type", cls.name)
            jsonObject.put("description", description)
        } catch (ignore: JSONException) {
        }

        // Add test data type for the result JSON
        return TestData(TestDataType.RESULT_JSON, jsonObject)
    }

    fun methodCallResult(methodCall: String, description: String): TestData {
        val jsonObject = JSONObject()

        try {
            jsonObject.put("method_call", methodCall)
            jsonObject.put("description", description)
        } catch (ignore: JSONException) {
        }

        // Add test data type for the result JSON
        return TestData(TestDataType.RESULT_JSON, jsonObject)
    }

    fun checkSimState(telephonyManager: TelephonyManager) {
        checkSimState(telephonyManager, -1)
    }

    fun checkSimState(telephonyManager: TelephonyManager, subscriptionId: Int) {
        // -1 selects the manager as given; createForSubscriptionId exists only from API 24, so
        // older devices always use the given manager.
        val telephonyManagerResolved = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && subscriptionId != -1) {
            telephonyManager.createForSubscriptionId(subscriptionId)
        } else {
            telephonyManager
        }

        val jsonObject = JSONObject()
        jsonObject.put("sim_state", telephonyManagerResolved.simState)
        jsonObject.put("mobile_country_code", telephonyManagerResolved.networkCountryIso)
        jsonObject.put("iso_country_code", telephonyManagerResolved.simCountryIso)
        jsonObject.put("carrier_name", telephonyManagerResolved.networkOperatorName)

        val testData = TestData(TestDataType.RESULT_JSON, jsonObject)
        // The SIM data is added to the status before the check, and the same record is attached to
        // any issue raised below.
        addTestData(testData)

        // All listed states other than READY raise a MEDIUM issue, for example ABSENT raises
        // TI_SIM_CARD_NOT_INSERTED; READY and any unlisted state add nothing.
        when (telephonyManagerResolved.simState) {
            TelephonyManager.SIM_STATE_UNKNOWN ->
                addIssue(TestIssue.TI_SIM_CARD_STATE_UNKNOWN, IssueSeverity.MEDIUM, testData)
            TelephonyManager.SIM_STATE_ABSENT ->
                addIssue(TestIssue.TI_SIM_CARD_NOT_INSERTED, IssueSeverity.MEDIUM, testData)
            TelephonyManager.SIM_STATE_PIN_REQUIRED ->
                addIssue(TestIssue.TI_SIM_CARD_PIN_LOCKED, IssueSeverity.MEDIUM, testData)
            TelephonyManager.SIM_STATE_PUK_REQUIRED ->
                addIssue(TestIssue.TI_SIM_CARD_PUK_LOCKED, IssueSeverity.MEDIUM, testData)
            TelephonyManager.SIM_STATE_READY -> {
                // The SIM card is ready, no issue
            }
            TelephonyManager.SIM_STATE_NETWORK_LOCKED ->
                addIssue(TestIssue.TI_SIM_CARD_NETWORK_LOCKED, IssueSeverity.MEDIUM, testData)
            TelephonyManager.SIM_STATE_PERM_DISABLED ->
                addIssue(TestIssue.TI_SIM_CARD_PERMANENTLY_DISABLED, IssueSeverity.MEDIUM, testData)
            TelephonyManager.SIM_STATE_CARD_IO_ERROR ->
                addIssue(TestIssue.TI_SIM_CARD_IO_ERROR, IssueSeverity.MEDIUM, testData)
            TelephonyManager.SIM_STATE_CARD_RESTRICTED ->
                addIssue(TestIssue.TI_SIM_CARD_CARRIER_RESTRICTED, IssueSeverity.MEDIUM, testData)
            else -> {
                // No issue for other states
            }
        }
    }

    fun addTestData(testData: TestData) {
        status.addTestData(testData)
    }

    /**
     * Needs options with ssid, passwd, security and hidden; a missing key throws JSONException and
     * returns false. Returns true at once if the active network is already WiFi. hidden is read as
     * text, so "true" in any letter case hides the network and any other text does not.
     */
    @Throws(InterruptedException::class)
    fun setupWifi(): Boolean {
        options?.let {
            if (isConnectedTo(ConnectivityManager.TYPE_WIFI)) {
                Logger.info(tag, "setupWifi()", "WiFi already connected.")
                return true
            }

            try {
                val ssid = it.getString("ssid")
                val passwd = it.getString("passwd")
                val security = it.getString("security")
                val hidden = it.getString("hidden").toBoolean()

                val config = WifiConfiguration()
                // WifiConfiguration expects text values such as the SSID and keys wrapped in
                // double quotes, which is also how saved SSIDs are compared below.
                config.SSID = "\"$ssid\""
                config.hiddenSSID = hidden

                when (security) {
                    // Open network
                    "0" -> {
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    }
                    // WEP network
                    "1" -> {
                        config.wepKeys[0] = "\"$passwd\""
                        config.wepTxKeyIndex = 0
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                    }
                    // WPA/WPA2 network
                    "2" -> {
                        config.preSharedKey = "\"$passwd\""
                    }
                    else -> {
                        // Any other security code ends setup with false before WiFi is touched.
                        return false
                    }
                }

                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager

                wifiManager?.let {
                    // Enable WiFi if required
                    if (it.isWifiEnabled == false) {
                        it.isWifiEnabled = true
                    }

                    // A fixed 2 s pause follows the possible enable and comes before the saved
                    // networks are read; an interrupt here propagates out, because only
                    // JSONException is caught.
                    Thread.sleep(2000)

                    // Look for an already configured network with the same SSID
                    val matchingNetworks = it.configuredNetworks?.filter {
                        // Only a saved network that is enabled and has the exact quoted SSID is
                        // reused; a disabled one with the same SSID leads to a new configuration
                        // being added.
                        it != null && it.SSID != null && it.SSID == config.SSID && it.status == WifiConfiguration.Status.ENABLED
                    }

                    if (matchingNetworks != null && matchingNetworks.isNotEmpty()) {
                        Logger.info(tag, "setupWifi()", "WiFi SSID already configured, connecting to configured network.")
                        matchingNetworks.first().let {
                            // Connect to the previously configured network
                            wifiManager.enableNetwork(it.networkId, true)
                            wifiManager.reconnect()
                        }
                    } else {
                        // Try to add configuration
                        networkId = wifiManager.addNetwork(config)
                        // addNetwork returns -1 on failure. On success the id is kept in
                        // networkId, the current connection is dropped and the new network is
                        // enabled with attemptConnect true.
                        if (networkId != -1) {
                            Logger.info(tag, "setupWifi()", "Disconnect WiFi manager")
                            wifiManager.disconnect()
                            Logger.info(tag, "setupWifi()", "Enable network to WiFi manager")
                            wifiManager.enableNetwork(networkId, true)
                            Logger.info(tag, "setupWifi()", "Reconnect WiFi manager")
                            wifiManager.reconnect()
                        } else {
                            Logger.info(tag, "setupWifi()", "Adding new network configuration failed")
                            return false
                        }
                    }
                } ?: run {
                    Logger.error(tag, "setupWifi()", "WiFi manager is null, cannot setup WiFi.")
                    return false
                }

                // Wait up to 30s for WiFi to connect
                for (i in 120 downTo 1) {
                    if (isConnectedTo(ConnectivityManager.TYPE_WIFI)) {
                        Logger.info(tag, "setupWifi()", "Wifi connection established")
                        return true
                    }
                    Thread.sleep(250)
                }

                return false
            } catch (exception: JSONException) {
                Logger.error(tag, "setupWifi()", "Error parsing WiFi setup JSON: $exception")
                return false
            }
        } ?: run {
            Logger.info(tag, "setupWifi()", "WiFi setup JSON not provided, cannot setup WiFi.")
            return false
        }
    }

}
// endregion
