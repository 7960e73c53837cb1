/*
 * Runs a diagnostics check that places a real outgoing call to a configured number and records the
 * outcome as passed, failed or skipped. In automatic mode, run first checks the telephony service,
 * the SIM state and the number. It then registers a phone-state broadcast receiver and opens the
 * test screen. Once permissions are present, it starts a looper thread with a call-state listener
 * and dials; a countdown shared by the receiver and the listener decides whether the call went
 * through, and processResult reports it. In manual mode the options switch to a dedicated call
 * screen where the user starts the call and answers pass, fail or retry. Dialing is posted to the
 * main thread and held back while the app is in the background until startForeground resumes it.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View

import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.common.BaseTest.ExecutionType
import com.syneto.diagnosticsservice.tests.common.BaseTest.InterruptReason
import com.syneto.diagnosticsservice.tests.common.SimUtils
import com.syneto.diagnosticsservice.ui.CallTestActivity
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.diagnosticsservice.util.PermissionDialogUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

// WILL place an actual call
class CallTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener,
    CallTestActivity.CallTestListener {
    /**
     * Dialed by startCallIntent as a tel: URI. It is set only from the options in parseOptions,
     * and an empty value makes exceptionCheck skip the test.
     */
    private var phoneNumber = ""
    /**
     * Set from mActivity by startCalling in manual mode. makeCall dereferences it, so the manual
     * call button works only after startCalling has run.
     */
    private var mCallTestActivity: CallTestActivity? = null
    /**
     * Set only by the call-state listener when IDLE arrives with the counter at 1. processResult
     * reads it to choose pass or failure, so a fail click before that point reports failure.
     */
    private var mCallSucceeded = false
    /**
     * Guards startCalling so that onActivityStarted and onPermissionGranted together set up at
     * most one call. It is never reset, so retry does not pass through here again.
     */
    private var callStarted = false
    /**
     * Stays AUTOMATIC unless parseOptions sees a manual option. It selects the activity class, the
     * run path and the fail-button behavior.
     */
    private var executionType = ExecutionType.AUTOMATIC

    /**
     * Set when startCallIntent finds the app in the background, so that startForeground knows to
     * dial again.
     */
    private var callActivityStartPaused = false

    /**
     * Looper of the listener thread, kept so that processResult and the error paths can quit it
     * and let that thread end. It stays null until the thread has prepared it.
     */
    private var phoneStateListenerLooper: Looper? = null
    /**
     * A non-empty value means a permission is still missing, so calling waits for
     * onPermissionGranted.
     */
    private var missingPermissionString : String = ""

    /**
     * Progress toward success, shared by the broadcast receiver and the call-state listener. Each
     * lowers it only while it is above 1, so it stops at 1; only an IDLE report at 1 takes it to 0
     * and counts as success. Example: from 3, one phone-state broadcast gives 2, OFFHOOK gives 1,
     * then IDLE passes the test. An IDLE report while the counter is at 3 or 2 is ignored.
     */
    var countDownCounter = 3
    /**
     * Set first thing in processResult; the listener and the automatic fail button check it so the
     * result is reported once.
     */
    var isResultProcessed = false
    /**
     * Set just before registerReceiver in automaticTestRun and cleared only after a successful
     * unregister, so in manual mode unregisterReceiver does nothing.
     */
    private var isReceiverRegistered = false

    /**
     * Called from processResult and the SecurityException path. Android throws
     * IllegalArgumentException for a receiver that is not registered; that case is logged and the
     * flag stays true.
     */
    private fun unregisterReceiver() {
        if(isReceiverRegistered)
            try {
                context.unregisterReceiver(mBroadcastReceiver)
                isReceiverRegistered = false
            } catch (e: IllegalArgumentException) {
                Log.e(CLASS_NAME, "unregisterReceiver()", "Couldn't unregister mBroadcastReceiver")
            }
    }

    /**
     * Treats every phone-state broadcast received while registered as one step of call progress,
     * without reading the state it carries.
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                when (action) {
                    TelephonyManager.ACTION_PHONE_STATE_CHANGED -> {
                        Log.d(CLASS_NAME, "onReceive()", "Received outgoing call broadcast.")
                        // The floor of 1 keeps a broadcast from ever reaching 0; only the
                        // listener's IDLE branch may do that and report success.
                        if (countDownCounter > 1) {
                            countDownCounter--
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same static check that callers without an instance use.
     */
    override fun isSupported(): Boolean {
        val supported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $supported")
        return supported
    }

    override fun forceRun(): Boolean {
        return true
    }

    /**
     * Marks the test started and then branches on executionType. Only parseOptions can change that
     * value, so manual mode is chosen only if parseOptions ran before this.
     */
    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '$TEST_NAME' for device")
        testCaseStarted(-1)
        if (executionType == ExecutionType.AUTOMATIC) {
            automaticTestRun()
        } else {
            manualTestRun()
        }
    }

    companion object {
        /**
         * Shared instance. The init block also stores every new object here, so the most recently
         * constructed one is kept.
         */
        private var instance : CallTest? = null

        fun getInstance() : CallTest? {
            return instance
        }

        fun setInstance(instance: CallTest?) {
            this.instance = instance
        }

        /**
         * Creates an instance only when none is held; otherwise the existing one is returned and
         * the given context and configuration are ignored. setInstance(null) is what allows a
         * fresh instance.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (getInstance() == null) {
                setInstance(CallTest(context, sessionConfiguration))
            }
            return getInstance()!!
        }

        /**
         * READ_PHONE_STATE backs the call-state listener and CALL_PHONE the ACTION_CALL intent.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
        }

        /**
         * A device without the telephony feature reports the test as unsupported.
         */
        fun isTestSupported(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_call_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_call_description)
        }

        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_INTERACTIVE
        }
    }

    /**
     * Registers this object as the shared instance and fills in the base-class identity fields.
     * Resource strings are read here, so the context must already be usable.
     */
    init {
        instance = this
        CLASS_NAME = "CallTest"
        TEST_CASE_ID = TestCase.TC_CALL
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()

        // executionType is declared with AUTOMATIC before this block and is assigned only in
        // parseOptions, so at construction it still holds AUTOMATIC here; parseOptions sets the
        // manual buttons.
        if (executionType == ExecutionType.AUTOMATIC) {
            // Automatic layout: the progress bar is shown and only the fail button is enabled. The
            // user can end a call that never reaches success, while a pass can come only from the
            // listener.
            Log.i(CLASS_NAME, "init", "ExecutionType: AUTOMATIC")
            setProgressBarVisibility(View.VISIBLE)
            setListenToResultButtons(true)
            setRetryButtonEnabled(false)
            setFailureButtonEnabled(true)
            setPassedButtonEnabled(false)
            setResultButtonListener(this)
            setInstructions(context.getString(R.string.tc_call_instructions))
            setAction(context.getString(R.string.action_fail_if_component_malfunction))
            setHelpViewInstructions(context.getString(R.string.tc_call_help_instructions))
            setAdditionalInfo(context.getString(R.string.tc_call_help_additional_information))
            setTips(context.getString(R.string.tc_call_help_tips))
        } else {
            Log.i(CLASS_NAME, "init", "ExecutionType: MANUAL")
            setProgressBarVisibility(View.INVISIBLE)
            setListenToResultButtons(true)
            setRetryButtonEnabled(true)
            setFailureButtonEnabled(true)
            setPassedButtonEnabled(true)
            setResultButtonListener(this)
            setInstructions(context.getString(R.string.tc_call_instructions))
        }
    }

    /**
     * Manual mode gets CallTestActivity, which startCalling casts mActivity to, so this choice and
     * that cast must agree.
     */
    override fun getTestActivity(): Class<*> {
        return if (executionType == ExecutionType.AUTOMATIC) {
            TestCaseActivity::class.java
        } else CallTestActivity::class.java
    }

    /**
     * After base parsing, copies the phone number. For manual options it switches the mode and
     * redoes the button settings that init made for automatic mode. Without options the number
     * stays empty, which exceptionCheck turns into a skip.
     */
    override fun parseOptions(){
        super.parseOptions()
        if (mOptions != null) {
            phoneNumber = mOptions!!.phoneNumber
            if (mOptions!!.isManual) {
                executionType = ExecutionType.MANUAL
                setProgressBarVisibility(View.INVISIBLE)
                setRetryButtonEnabled(true)
                setPassedButtonEnabled(true)
            }
        }
    }

    /**
     * Second entry to startCalling, for when onActivityStarted stopped at a missing permission;
     * callStarted keeps it from running twice.
     */
    override fun onPermissionGranted() {
        Log.d(CLASS_NAME, "onPermissionGranted()", "onPermissionGranted...")
        if (!callStarted) {
            startCalling()
        }
    }

    // ----- AUTOMATIC TEST CASE -----
    private fun automaticTestRun(){
        // A true result means exceptionCheck has already finished the test.
        if (exceptionCheck()) {
            return
        }
        // Because the flag is set before registering, unregisterReceiver will later try the
        // unregister even if registration failed, and its catch handles that case.
        isReceiverRegistered = true
        // Registered before the screen opens, so broadcasts from the coming call already lower the
        // counter.
        context.registerReceiver(mBroadcastReceiver, IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        startActivity()
    }

    /**
     * Runs for both modes. With a permission missing it returns and leaves the start to
     * onPermissionGranted.
     */
    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)

        missingPermissionString = PermissionDialogUtils.getMissingPermission(activity, TEST_CASE_ID)
        if(missingPermissionString.isNotEmpty())
            return

        if (callStarted) {
            return
        }
        startCalling()
    }

    /**
     * In manual mode this only connects the screen's listener and dials later on a button press.
     * In automatic mode it starts the listener thread and dials at once.
     */
    private fun startCalling() {
        Log.d(CLASS_NAME, "startCalling()", "Starting calling...")
        callStarted = true

        if (executionType == ExecutionType.MANUAL) {
            mCallTestActivity = mActivity as CallTestActivity
            mCallTestActivity!!.setListener(this)
        } else {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            try {
                // PhoneStateListener callbacks are delivered on the looper of the thread that
                // creates it. This thread therefore prepares its own Looper, keeps it for
                // quitting, registers the listener and blocks in Looper.loop until processResult
                // or an error path quits it.
                val t: Thread = object : Thread() {
                    override fun run() {
                        val methodName = "onActivityFinished()"
                        Looper.prepare()
                        phoneStateListenerLooper = Looper.myLooper()
                        telephonyManager.listen(object : PhoneStateListener() {
                            override fun onCallStateChanged(state: Int, incomingNumber: String) {
                                Log.d(CLASS_NAME, methodName, "Call state: $state")
                                when (state) {
                                    TelephonyManager.CALL_STATE_IDLE -> {
                                        // Example: after one broadcast and one OFFHOOK the counter
                                        // is 1. IDLE then marks success and drops the counter to
                                        // 0, so a later IDLE does nothing.
                                        if (countDownCounter == 1) {
                                            Log.d(CLASS_NAME, methodName, "TelephonyManager: CALL_STATE_IDLE")
                                            mCallSucceeded = true
                                            countDownCounter--
                                            if(!isResultProcessed) {
                                                processResult()
                                            }
                                        }
                                    }

                                    TelephonyManager.CALL_STATE_RINGING -> {}
                                    // OFFHOOK lowers the counter with the same floor of 1 as the
                                    // broadcast receiver.
                                    TelephonyManager.CALL_STATE_OFFHOOK -> if (countDownCounter > 1) {
                                        Log.d(CLASS_NAME, methodName, "TelephonyManager: CALL_STATE_OFFHOOK")
                                        countDownCounter--
                                    }
                                    else -> {}
                                }
                            }
                        }, PhoneStateListener.LISTEN_CALL_STATE)
                        Looper.loop()
                    }
                }
                t.start()

                // Dialing is only posted to the main thread, so startCalling returns before the
                // call starts.
                startCallIntent()

            } catch (e: InterruptedException) {
                Log.e(CLASS_NAME, "onActivityFinished()", "InterruptReason.FAIL, InterruptedException: $e")
                // The looper is quit only if the thread has already prepared it, and the test then
                // ends through interrupt with a FAIL reason.
                if (phoneStateListenerLooper != null) phoneStateListenerLooper!!.quit()
                interruptReason = InterruptReason.FAIL
                interrupt()
                return
            } catch (e: SecurityException) {
                // Ends the test as skipped with an informative permission issue. Before that it
                // releases the receiver and the listener thread so neither outlives the test.
                Log.e(CLASS_NAME, "onActivityFinished()", "TI_PERMISSION_NOT_GRANTED, SecurityException: $e")
                unregisterReceiver()
                if (phoneStateListenerLooper != null) phoneStateListenerLooper!!.quit()

                //TI_PERMISSION_NOT_GRANTED
                val testData = createExceptionIssueData(e)
                addIssue(TestIssue.TI_PERMISSION_NOT_GRANTED, TestIssueSeverity.INFORMATIVE, testData)
                testCaseFinished(TestCaseResult.TCR_SKIPPED, context.getString(R.string.test_case_result_general_TCR_SKIPPED, TEST_NAME),
                    TestResultSource.SERVICE, ErrorCode.EDGS_OK, e.toString())
                return
            }
        }
    }

    /**
     * Synchronized so the listener thread and the fail click cannot report at the same time. It
     * releases the receiver and the listener thread before reporting. The failure branch is
     * reached only from the fail button, because the listener calls this only after setting
     * mCallSucceeded; that is why its source is USER.
     */
    @Synchronized fun processResult() {
        isResultProcessed = true
        unregisterReceiver()

        if(phoneStateListenerLooper != null) {
            Log.d(CLASS_NAME, "processResult()", "Quit mPhoneStateListenerLooper")
            phoneStateListenerLooper!!.quit()
        }

        if (mCallSucceeded) {
            Log.d(CLASS_NAME, "processResult()", "mCallSucceeded: Test Passed Successfully")
            // Updates the screen only when one is attached; the result is reported either way.
            if (mActivity != null) {
                mActivity!!.setTestCaseResult(TestCaseResult.TCR_PASSED)
            }
            testCaseFinished(TestCaseResult.TCR_PASSED, context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
        }
        else {
            //TI_OUTGOING_CALL_FAILED
            Log.e(CLASS_NAME, "processResult()", "TI_OUTGOING_CALL_FAILED, Test Failed")
            if (mActivity != null) {
                mActivity!!.setTestCaseResult(TestCaseResult.TCR_FAILURE)
            }
            addIssue(TestIssue.TI_OUTGOING_CALL_FAILED, TestIssueSeverity.MAJOR)
            testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                TestResultSource.USER, ErrorCode.EDGS_OK, "")
        }
    }

    // ----- MANUAL TEST CASE -----
    private fun manualTestRun() {
        // Runs the same pre-checks as automatic mode but registers no receiver. The call starts
        // only when the user presses the button on CallTestActivity.
        if (exceptionCheck()) {
            return
        }
        startActivity()
    }

    /**
     * Needs mCallTestActivity from startCalling. The screen's isCallStarted flag stops repeated
     * clicks from dialing twice until retry clears it.
     */
    private fun makeCall() {
        if (!mCallTestActivity!!.isCallStarted) {
            Log.d(CLASS_NAME, "makeCall()", "Starting call intent")
            startCallIntent()
            mCallTestActivity!!.setCallStarted(true)
        }
    }

    /**
     * Always posts to the main looper, so callers on any thread return before dialing. If the app
     * is in the background the dial is dropped and remembered in callActivityStartPaused for
     * startForeground to repeat.
     */
    private fun startCallIntent() {
        Handler(Looper.getMainLooper()).post {

            if (!DiagnosticsService.getInstance().appLifecycleObserver.isAppForeground) {
                callActivityStartPaused = true
                Log.d(CLASS_NAME, "startCallIntent()", "Pause open call activity as the app is in the background")
                return@post
            }
            Log.d(CLASS_NAME, "startCallIntent()", "app is in foreground")
            val intent = Intent(Intent.ACTION_CALL)
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.data = Uri.parse("tel:$phoneNumber")
            // ACTION_CALL dials immediately instead of only opening the dialer, which is why
            // CALL_PHONE is needed.
            context.startActivity(intent)
        }
    }

    /**
     * Dials once and then shows the result buttons, so the user judges whether the call worked.
     */
    override fun manualCallTestClicked() {
        Log.d(CLASS_NAME, "manualCallTestClicked")
        makeCall()
        setTestCaseActivityResultButtonsVisibility(View.VISIBLE)
        if (mCallTestActivity != null) {
            mCallTestActivity!!.setManualTestButtonVisibility(false)
        }
    }

    /**
     * In automatic mode this goes through processResult, which reports failure unless the listener
     * has already succeeded; in that case isResultProcessed blocks a second report. In manual mode
     * the failure is recorded directly with a major issue.
     */
    override fun onFailButtonClicked() {
        if (executionType == ExecutionType.AUTOMATIC) {
            Log.d(CLASS_NAME, "onFailButtonClicked()", "user clicked on the fail button, ExecutionType: AUTOMATIC")
            if(!isResultProcessed) {
                processResult()
            }
        } else {
            Log.d(CLASS_NAME, "onFailButtonClicked()", "user clicked on the fail button, ExecutionType: MANUAL, TI_OUTGOING_CALL_FAILED")
            addIssue(TestIssue.TI_OUTGOING_CALL_FAILED, TestIssueSeverity.MAJOR)
            testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                TestResultSource.USER, ErrorCode.EDGS_OK, "")
        }
    }

    /**
     * Reached in manual mode, since init disables the pass button for automatic mode. The test is
     * finished first; the screen updates only when the manual screen exists.
     */
    override fun onPassButtonClicked() {
        Log.d(CLASS_NAME, "onPassButtonClicked()", "user clicked on the pass button, ExecutionType: MANUAL, Test Passed Successfully")
        testCaseFinished(TestCaseResult.TCR_PASSED, context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
            TestResultSource.USER, ErrorCode.EDGS_OK, "")
        if (mCallTestActivity != null) {
            setTestCaseActivityResultButtonsVisibility(View.INVISIBLE)
            if (mActivity != null) {
                mActivity!!.setTestCaseResult(TestCaseResult.TCR_PASSED)
            }
            mCallTestActivity!!.setActionLayoutVisibility(View.INVISIBLE)
        }
    }

    /**
     * Clears the screen's call-started flag so makeCall can dial again and brings back the call
     * button. No result is reported, so the test stays open.
     */
    override fun onRetryButtonClicked() {
        Log.d(CLASS_NAME, "onPassButtonClicked()", "user clicked on the retry button, ExecutionType: MANUAL")
        if (mCallTestActivity != null) {
            mCallTestActivity!!.setCallStarted(false)
            mCallTestActivity!!.setManualTestButtonVisibility(true)
            setTestCaseActivityResultButtonsVisibility(View.INVISIBLE)
        }
    }

    /**
     * Returns true when the test has already been finished and the caller must stop. A missing
     * TelephonyManager ends the test as a failure. Otherwise SIM issues and a missing number are
     * added, and any recorded issue ends it as skipped.
     */
    private fun exceptionCheck() : Boolean {
        // The safe cast turns an unexpected service type into null instead of throwing, so it
        // takes the same failure path.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if (telephonyManager == null) {
            //TI_OPERATING_SYSTEM_API_ERROR
            val testData = createInitializationIssueData(TelephonyManager::class.java, "Could not initialize ${TelephonyManager::class.java.simpleName} class.")
            Log.e(CLASS_NAME, "exceptionCheck()", "TI_OPERATING_SYSTEM_API_ERROR, telephonyManager = null")
            addIssue(TestIssue.TI_OPERATING_SYSTEM_API_ERROR, TestIssueSeverity.MAJOR, testData)

            Log.e(CLASS_NAME, "exceptionCheck()", "Test Failed, telephonyManager = null")
            testCaseFinished(TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
            return true
        }

        // Reads the active SIM slot and its state; the collected data is attached to any SIM issue
        // that addSimIssues records.
        val simSlotIdx = SimUtils.getActiveSimSlotIndex(context)
        val state = SimUtils.getSimCardState(telephonyManager, simSlotIdx)
        val testData = SimUtils.createSimStateRelatedTestData(context, telephonyManager, simSlotIdx, state)
        addSimIssues(state, testData)

        if (phoneNumber.isEmpty()) {
            Log.e(CLASS_NAME, "exceptionCheck()", "TI_CALL_NO_PHONE_NUMBER_SET, No phone number was set")
            addIssue(TestIssue.TI_CALL_NO_PHONE_NUMBER_SET, TestIssueSeverity.INFORMATIVE)
        }

        // Any issue recorded by this point, whether from the SIM or the missing number, leads to a
        // skip rather than a failure.
        if (hasIssues()) {
            Log.d(CLASS_NAME, "exceptionCheck()", "Test Case Skipped")
            testCaseFinished(TestCaseResult.TCR_SKIPPED, context.getString(R.string.test_case_result_general_TCR_SKIPPED, TEST_NAME),
                TestResultSource.SERVICE, ErrorCode.EDGS_OK, "")
            return true
        }
        return false
    }

    /**
     * Repeats a deferred dial once. The flag is cleared first, so a new background pause inside
     * startCallIntent can set it again.
     */
    override fun startForeground() {
        super.startForeground()

        // resume a call start that was deferred while the app was in the background
        if (callActivityStartPaused) {
            callActivityStartPaused = false
            Log.d(CLASS_NAME, "startForeground()", "Resuming Call Test after app has returned to foreground.")
            startCallIntent()
        }
    }
}
