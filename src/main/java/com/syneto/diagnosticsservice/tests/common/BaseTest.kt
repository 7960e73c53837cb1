/*
 * Runs one diagnostic test case and reports its lifecycle (start, progress, finish) to a
 * DiagnosticTestCaseListenerNew, optionally through a test activity. start() reads the options,
 * creates a fresh TestCaseStatus, rejects unsupported or unpermitted tests, and then either opens
 * the activity class from getTestActivity() or calls the subclass's run() directly. Subclasses
 * report through testCaseStarted, testCaseProgress and testCaseFinished, and collect issues and
 * data along the way. Only the first testCaseFinished after start() is recorded. cancel, fail,
 * skip and finish set an InterruptReason and end the test only while its result is still
 * TCR_UNEXECUTED; the activity reads its first UI state back through the getInitial* overrides.
 */
package com.syneto.diagnosticsservice.tests.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker

import com.google.gson.JsonParser
import com.syneto.diagnosticsservice.DiagnosticsService
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.diagnosticsservice.util.Utils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.ErrorCode
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestDataType
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.status.ExtraInfo
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.status.TestCaseIssueData
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.network.common.NetworkUtils
import com.syneto.helpermodule.utils.Utilities

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Base class for test cases
 */
abstract class BaseTest(@JvmField val context: Context, @JvmField val sessionConfiguration: DiagnosticsSessionConfig?) :
  TestActivityListener {
  fun getContext() = context
  fun getSessionConfiguration() = sessionConfiguration
  /**
   * Used with TEST_NAME_IN_ENGLISH as the log tag in every log call here; the JvmName annotations
   * give Java callers className() accessors next to the getCLASS_NAME/setCLASS_NAME pair below.
   */
  var CLASS_NAME: String = "BaseTest"
    @JvmName("className") get
    @JvmName("className") protected set
  fun getCLASS_NAME() = CLASS_NAME
  protected fun setCLASS_NAME(name: String) { CLASS_NAME = name }
  /**
   * TEST_NAME is the display name put into localized result messages and into the activity intent;
   * the log tags use TEST_NAME_IN_ENGLISH instead.
   */
  @JvmField var TEST_NAME: String = ""
  fun getTEST_NAME() = TEST_NAME
  fun setTEST_NAME(name: String) { TEST_NAME = name }
  @JvmField var TEST_DESCRIPTION: String = ""
  fun setTEST_DESCRIPTION(description: String) { TEST_DESCRIPTION = description }
  @JvmField var TEST_CASE_ID: TestCase = TestCase.TC_GENERAL
  fun setTEST_CASE_ID(id: TestCase) { TEST_CASE_ID = id }
  /**
   * Checked by arePermissionsGranted during start(); an empty array means no permission check
   * blocks the test.
   */
  var REQUIRED_PERMISSIONS: Array<String> = arrayOf()
  @JvmField var TEST_CASE_TYPE: TestType = TestType.TT_UNDEFINED
  fun setTEST_CASE_TYPE(type: TestType) { TEST_CASE_TYPE = type }

  /**
   * Derived from the enum constant name of TEST_CASE_ID, so it stays the same whatever the device
   * language is.
   */
  internal val TEST_NAME_IN_ENGLISH: String
    get() = TEST_CASE_ID.name

  /**
   * Test case execution type
   */
  enum class ExecutionType {
    UNKNOWN,
    AUTOMATIC,
    MANUAL;

    companion object {
      @JvmStatic
      fun fromString(executionType: String): ExecutionType {
        // Matching is exact and case sensitive: "manual" gives MANUAL, while "Manual" or "" fall
        // through to UNKNOWN.
        return when (executionType) {
          "automatic" -> AUTOMATIC
          "manual" -> MANUAL
          else -> UNKNOWN
        }
      }
    }
  }

  /**
   * Enum for reason for test interruption
   */
  enum class InterruptReason {
    FINISH,
    CANCEL,
    SKIP,
    FAIL,
    NONE
  }

  /**
   * lateinit, so getResult, addData or any status write before initCastStatus() or start() throws
   * UninitializedPropertyAccessException; start() replaces the object on every run.
   */
  private lateinit var testCaseStatus: TestCaseStatus
  /**
   * Device uptime in whole seconds, taken at testCaseStarted; elapsedTime subtracts it from the
   * current uptime.
   */
  private var startTime = 0
  /**
   * Receives every lifecycle callback; stop() sets it to null, so later notifications are silently
   * dropped.
   */
  var testCaseListener: DiagnosticTestCaseListenerNew? = null
  /**
   * Set by the first testCaseFinished() call after start(). Later calls only log and never overwrite the
   * recorded result.
   */
  @JvmField protected var testFinishing: Boolean = false
  protected fun getTestFinishing() = testFinishing
  /**
   * These flags and the instruction fields below hold the first UI state of the test activity; the
   * activity reads them through the getInitial* overrides, usually after
   * initializeActivityInstructions() has filled them.
   */
  @JvmField var listenToResultButtons: Boolean = false
  fun setListenToResultButtons(listen: Boolean) { listenToResultButtons = listen }
  /**
   * When true, testCaseFinished leaves the activity open so a shared activity can go on to later
   * tests of the group.
   */
  @JvmField var isTestInAGroup: Boolean = false
  fun setTestInAGroup(inGroup: Boolean) { isTestInAGroup = inGroup }


  // Test case options
  @JvmField protected var mOptions: Options? = null
  protected fun getMOptions() = mOptions
  /**
   * Copied from mOptions by parseOptions at start and stamped onto the final status in
   * testCaseFinished.
   */
  private var stopOnFailure: Boolean = false


  // Activity instructions
  @JvmField var mActivity: TestBaseActivity? = null
  fun getMActivity() = mActivity
  @JvmField var instructions: String? = null
  fun setInstructions(text: String?) { instructions = text }
  @JvmField var action: String? = null
  fun setAction(text: String?) { action = text }
  /**
   * -1 is the value returned by getInitialInstructionsVisibility until a subclass assigns one;
   * progressBarVisibility starts the same way.
   */
  var instructionsVisibility: Int = -1
  @JvmField var helpViewInstructions: String? = null
  fun setHelpViewInstructions(text: String?) { helpViewInstructions = text }
  @JvmField var additionalInfo: String? = null
  fun setAdditionalInfo(text: String?) { additionalInfo = text }
  @JvmField var tips: String? = null
  fun setTips(text: String?) { tips = text }
  @JvmField var progressBarVisibility: Int = -1
  fun setProgressBarVisibility(visibility: Int) { progressBarVisibility = visibility }
  @JvmField var retryButtonEnabled: Boolean? = null
  fun setRetryButtonEnabled(enabled: Boolean?) { retryButtonEnabled = enabled }
  @JvmField var failureButtonEnabled: Boolean? = null
  fun setFailureButtonEnabled(enabled: Boolean?) { failureButtonEnabled = enabled }
  @JvmField var passedButtonEnabled: Boolean? = null
  fun setPassedButtonEnabled(enabled: Boolean?) { passedButtonEnabled = enabled }
  @JvmField var resultButtonListener: TestBaseActivity.ResultButtonListener? = null
  fun setResultButtonListener(listener: TestBaseActivity.ResultButtonListener?) { resultButtonListener = listener }

  // Test case activity
  protected var mStartActivity: Boolean = true
  /**
   * Set when startActivity finds the app in the background; startForeground() clears it and tries
   * to open the activity again.
   */
  protected var testCaseActivityStartPaused: Boolean = false

  // DGS Helper
  var mDgsHelperResultData: JSONObject? = null

  /**
   * Chosen by cancel/fail/skip/finish just before interrupt(); NONE is handled like CANCEL.
   */
  @JvmField protected var interruptReason: InterruptReason = InterruptReason.NONE
  protected fun setInterruptReason(reason: InterruptReason) { interruptReason = reason }

  companion object {
    const val HTTP_TEST_URL = "http://www.google.com"
    const val HTTPS_TEST_URL = "https://www.google.com"
  }

  /**
   * Gives testCaseStatus a first value outside start(), so getResult and the status setters can be
   * used before the test runs.
   */
  fun initCastStatus() {
    testCaseStatus = TestCaseStatus(TEST_CASE_ID)
  }

  val testCaseId: TestCase
    get() = TEST_CASE_ID

  /**
   * Force test case to run without activity
   *
   * @return shall force run
   */
  protected open fun forceRun(): Boolean {
    // Without an activity class there is nothing to open, so start() calls run() directly.
    return null == getTestActivity()
  }

  /**
   * Test case activity started, register for result
   *
   * @param testBaseActivity started test case activity
   */
  override fun onActivityStarted(testBaseActivity: TestBaseActivity) {
    mActivity = testBaseActivity
    initializeActivityInstructions()
  }

  override fun onActivityFinished() {
    mActivity = null
  }

  /**
   * Refreshes the elapsed time on this object's own status, then forwards the status that was
   * passed in, not the one held here.
   */
  override fun onTestCaseProgress(caseStatus: TestCaseStatus) {
    testCaseStatus.elapsedTime = elapsedTime
    testCaseListener?.onTestCaseProgress(caseStatus)
  }

  /**
   * Adopts the status reported from outside as this test's status, so getResult() returns its
   * result from now on.
   */
  override fun onTestCaseFinished(caseStatus: TestCaseStatus) {
    testCaseStatus = caseStatus
    testCaseListener?.onTestCaseFinished(caseStatus)
  }

  override fun getResult(): TestCaseResult = testCaseStatus.testCaseResult

  override fun stopOnFailure(): Boolean {
    return this.stopOnFailure
  }

  override fun getInitialInstructions(): String? = instructions
  override fun getInitialAction(): String? = action
  override fun getInitialInstructionsVisibility(): Int = instructionsVisibility
  override fun getInitialHelpViewInstructions(): String? = helpViewInstructions
  override fun getInitialAdditionalInfo(): String? = additionalInfo
  override fun getInitialTips(): String? = tips
  override fun getInitialProgressBarVisibility(): Int = progressBarVisibility
  override fun getInitialListenToResultButtons(): Boolean = listenToResultButtons
  override fun getInitialResultButtonListener(): TestBaseActivity.ResultButtonListener? = resultButtonListener
  override fun getInitialRetryButtonEnabled(): Boolean? = retryButtonEnabled
  override fun getInitialFailureButtonEnabled(): Boolean? = failureButtonEnabled
  override fun getInitialPassedButtonEnabled(): Boolean? = passedButtonEnabled

  override fun getSessionConfig(): DiagnosticsSessionConfig? {
    return sessionConfiguration
  }

  /**
   * Initialize activity instructions
   */
  protected open fun initializeActivityInstructions() {}

  /**
   * Cancel any ongoing test sets
   */
  override fun cancelOngoingTestSet() {
    testCaseListener?.cancelOngoingTestSet()
  }

  /**
   * Set test case options
   *
   * @param options options for test case
   */
  fun setOptions(options: Options?) {
    // A null argument is ignored and any earlier options are kept, not cleared.
    if (options != null) {
      this.mOptions = options
    }
  }

  /**
   * Set test case extra info
   *
   * @param extraInfo extra info for test case
   */
  protected fun setTestCaseExtraInfo(extraInfo: ExtraInfo) {
    // Writes into the current status, so a call before start() is lost when start() replaces the
    // status.
    testCaseStatus.extraInfo = extraInfo
  }

  /**
   * Finish test case activity
   */
  private fun finishActivity() {
    // isFinishing guards against calling finish() twice on an activity that is already closing.
    if (mActivity != null && !mActivity!!.isFinishing) {
      Log.d(CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "finishActivity()")
      mActivity?.finish()
    }
  }

  /**
   * Start test case
   */
  fun start(activity: TestBaseActivity?, openActivity: Boolean, context: Context) {
    // parseOptions must run first so that stopOnFailure is current before any path below can call
    // testCaseFinished.
    parseOptions()
    testCaseStatus = TestCaseStatus(TEST_CASE_ID)
    // Reset so the first testCaseFinished of this run is recorded even if the object ran before.
    testFinishing = false
    if (activity != null) {
      this.mStartActivity = false
      mActivity = activity
    }
    // Rejection order is support check first, then permissions; in either case testCaseStarted(-1)
    // runs first so startTime and the TCR_UNEXECUTED state exist before the immediate finish.
    if (!isSupported()) {
      Log.d(
        CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "execute()",
        "Test case is not supported",
        true
      )
      testCaseStarted(-1)
      val result = TestCaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE
      val resultMsg = context.getString(R.string.test_case_result_general_TCR_NOT_SUPPORTED_BY_THE_DEVICE, TEST_NAME)
      testCaseFinished(
        result,
        resultMsg,
        TestResultSource.SERVICE,
        ErrorCode.EDGS_OK,
        ""
      )
    } else if (!arePermissionsGranted(context)) {
      Log.d(
        CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "execute()",
        "All required permissions are not granted",
        true
      )
      testCaseStarted(-1)
      // Recorded before testCaseFinished because testCaseFinished copies the collected issues into
      // the status only once.
      addIssue(TestIssue.TI_PERMISSION_NOT_GRANTED, TestIssueSeverity.INFORMATIVE)
      val result = TestCaseResult.TCR_SKIPPED
      val resultMsg = context.getString(R.string.error_message_general_no_permissions)
      testCaseFinished(
        result,
        resultMsg,
        TestResultSource.SERVICE,
        ErrorCode.EDGS_NO_PERMISSIONS_GRANTED,
        ""
      )
    } else {
      Log.d(
        CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "execute()",
        "Start to run test case: $TEST_NAME_IN_ENGLISH",
        true
      )
      // Opens the activity only when no activity was passed in, the caller asks for one, and
      // getTestActivity() names a class; otherwise the subclass's run() does the work on this
      // thread.
      if (this.mStartActivity && openActivity && !forceRun()) {
        Log.d(
          CLASS_NAME + " " + TEST_NAME_IN_ENGLISH,
          "start",
          "Start '$TEST_NAME_IN_ENGLISH' for device"
        )
        // The activity path reports the start itself, with no estimate (-1); on the run() path the
        // subclass is left to call testCaseStarted.
        testCaseStarted(-1)
        startActivity()
      } else {
        run(context)
      }
    }
  }

  /**
   * Start test case activity
   */
  protected fun startActivity() {
    // Waits 50 ms on Android 8.0 and later and 500 ms on older versions before building the intent
    // on the main thread.
    val delay = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 50L else 500L
    Handler(Looper.getMainLooper()).postDelayed({
      Log.d(
        "$CLASS_NAME $TEST_NAME_IN_ENGLISH",
        "startActivity()",
        "Starting activity isAppForeground: ${DiagnosticsService.getInstance().appLifecycleObserver.isAppForeground}"
      )
      // FLAG_ACTIVITY_NEW_TASK is needed because context can be a non-activity context such as a
      // service; options travel as a JSON string under "OPTIONS".
      val activityIntent = Intent(context, getTestActivity()).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra("TEST_CASE_NAME", TEST_NAME)
        putExtra("TEST_CASE_DESCRIPTION", TEST_DESCRIPTION)
        putExtra("TEST_CASE_ID", TEST_CASE_ID)
        mOptions?.let {
          putExtra("OPTIONS", Utilities.toJsonString(it))
        }
      }

      // While the app is in the background the intent is dropped and only the paused flag is kept;
      // startForeground() later rebuilds and posts it again.
      if (!DiagnosticsService.getInstance()
          .appLifecycleObserver.isAppForeground
      ) {
        testCaseActivityStartPaused = true
        Log.d(
          CLASS_NAME,
          "startGroupActivity()",
          "Pause open test case activity as the app is in the background"
        )
      } else {
        context.startActivity(activityIntent)
      }
    }, delay)
  }

  /**
   * Does nothing unless an earlier startActivity was paused; it clears the flag before retrying,
   * so a second call cannot open a second activity.
   */
  open fun startForeground() {
    if (testCaseActivityStartPaused) {
      testCaseActivityStartPaused = false
      startActivity()
    }
  }

  /**
   * Update test set activity
   *
   * @param action activity action
   * @return action ID or null if failed to register
   */
  fun setTestSetActivityAction(action: String): UUID? {
    // Returns null when no activity is attached, and the change/remove calls below then do nothing
    // for that null ID.
    if (mActivity != null) {
      return mActivity!!.setAction(action)
    }
    return null
  }

  /**
   * Update test set activity action
   *
   * @param actionID action ID
   * @param action   action
   */
  fun changeTestSetActivityAction(actionID: UUID?, action: String) {
    if (actionID != null && mActivity != null) {
      mActivity!!.changeAction(actionID, action)
    }
  }

  /**
   * Remove test set activity action
   *
   * @param actionID action ID
   */
  fun removeTestSetActivityAction(actionID: UUID?) {
    if (actionID != null && mActivity != null) {
      mActivity!!.removeAction(actionID)
    }
  }

  /**
   * Notify test case execution started
   */
  fun testCaseStarted(estimate: Int) {
    Log.d(
      CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "testCaseStarted()",
      "Notify test case started, estimate = $estimate",
      true
    )
    // Whole-second uptime: an elapsedRealtime of 1 234 567 ms stores 1234.
    startTime = (SystemClock.elapsedRealtime() / 1000).toInt()
    testCaseStatus.estimatedDuration = estimate
    // Marks the test as running; interrupt() acts only while the result is still this value.
    testCaseStatus.testCaseResult = TestCaseResult.TCR_UNEXECUTED
    testCaseListener?.onTestCaseStarted(testCaseStatus)
  }

  /**
   * Notify test case progress
   *
   * @param progress progress percentage
   */
  fun testCaseProgress(progress: Int) {
    Log.d(
      CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "testCaseProgress()",
      "Notify test case progress, progress = $progress",
      true
    )
    // Progress 0 is always accepted as a reset; otherwise a value must rise above the stored one
    // and be at most 100. With 40 stored, 30 and 120 are ignored, while 0 and 55 are applied.
    if (progress == 0 || testCaseStatus.progress < progress) {
      if (progress <= 100) {
        testCaseStatus.progress = progress
        testCaseStatus.elapsedTime = elapsedTime
        testCaseListener?.onTestCaseProgress(testCaseStatus)
      }
    }
  }

  /**
   * Whole seconds since testCaseStarted: started at 1000 s uptime, read at 1012.7 s gives 1012 −
   * 1000 = 12.
   */
  private val elapsedTime: Int
    get() = (SystemClock.elapsedRealtime() / 1000).toInt() - startTime

  /**
   * Notify test case execution finished
   *
   * @param result       test case execution result
   * @param resultMsg    test case execution result message
   * @param resultSource test case execution result source
   * @param errorCode    test case execution error code
   * @param errorMessage test case execution error message
   */
  fun testCaseFinished(
    result: TestCaseResult, resultMsg: String, resultSource: TestResultSource,
    errorCode: ErrorCode, errorMessage: String
  ) {
    Log.d(
      CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "testCaseFinished()",
      "Notify test case finished, result = " + result.name +
          ", resultMsg = " + resultMsg +
          ", errorCode = " + errorCode.name +
          ", errorMsg = " + errorMessage,
      true
    )
    // Only the first call after start() fills the status and notifies the listener; later calls
    // stop after the log line above.
    if (!testFinishing) {
      testFinishing = true
      testCaseStatus.testCaseResult = result
      testCaseStatus.resultMessage = resultMsg
      testCaseStatus.resultSource = resultSource
      testCaseStatus.errorCode = errorCode
      testCaseStatus.errorMessage = errorMessage
      // Progress is forced to 100 whatever result is reported, including skipped, canceled or
      // unsupported.
      testCaseStatus.progress = 100
      testCaseStatus.elapsedTime = elapsedTime

      // Append test case issues to an execution status
      for (testCaseIssueData: TestCaseIssueData in testCaseIssues.values) {
        testCaseStatus.addTestCaseIssue(testCaseIssueData)
      }
      testCaseStatus.stopOnFailure = stopOnFailure

      // Add test case options
      if (mOptions != null) {
        testCaseStatus.options = mOptions!!
      }
      testCaseListener?.onTestCaseFinished(testCaseStatus)
      // A grouped test keeps its activity open for the group; a single test closes its own.
      if (!isTestInAGroup) {
        finishActivity()
      }
    }
  }

  /**
   * Finish test case with current status
   *
   * @param testCaseStatus test case status
   */
  fun finishTestCase(testCaseStatus: TestCaseStatus) {
    // Unlike testCaseFinished this ignores testFinishing, does not stamp issues, options or time,
    // and leaves the activity open.
    this.testCaseStatus = testCaseStatus
    testCaseListener?.onTestCaseFinished(testCaseStatus)
  }

  /**
   * Overrides can read more fields from mOptions; without options stopOnFailure keeps its earlier
   * value.
   */
  protected open fun parseOptions() {
    if (mOptions != null) {
      Log.d(
        CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "parseOptions()",
        "Parse test case options"
      )
      this.stopOnFailure = mOptions!!.stopOnFailure
    } else {
      Log.d(
        CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "parseOptions()",
        "No options provided to test case"
      )
    }
  }

  private val neededPermissions: Array<String>
    get() = REQUIRED_PERMISSIONS

  /**
   * Check if all permissions are granted
   *
   * @param context application context
   * @return true if all required permissions are granted, false otherwise
   */
  private fun arePermissionsGranted(context: Context): Boolean {
    // Returns false at the first denied permission and true when every entry passes, including
    // when the array is empty.
    var allPermissionsGranted: Boolean
    val targetSdkVersion = context.applicationInfo.targetSdkVersion
    for (permission: String in neededPermissions) {
      allPermissionsGranted = true
      // Apps targeting Android 6.0 (M) or later are checked with ContextCompat; older targets go
      // through PermissionChecker, which also reflects app-op state.
      if ((targetSdkVersion >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(context, permission) !=
            PackageManager.PERMISSION_GRANTED) ||
        (targetSdkVersion < Build.VERSION_CODES.M &&
            PermissionChecker.checkSelfPermission(context, permission) !=
            PermissionChecker.PERMISSION_GRANTED)
      ) {
        allPermissionsGranted = false
      }
      if (!allPermissionsGranted) {
        Log.e(
          CLASS_NAME + " " + TEST_NAME_IN_ENGLISH,
          "arePermissionsGranted()",
          "Permission: $permission is not granted!"
        )
        return false
      }
    }
    Log.d(
      CLASS_NAME + " " + TEST_NAME_IN_ENGLISH,
      "arePermissionsGranted()",
      "All required permissions are granted for test case"
    )
    return true
  }

  /**
   * Stop test execution
   */
  @Synchronized
  fun stop() {
    Log.d(CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "stop testCase()")
    testCaseListener = null
    mActivity?.finish()
  }

  /**
   * Cancel test case execution
   */
  @Synchronized
  fun cancel() {
    interruptReason = InterruptReason.CANCEL
    // Synchronized so that the reason set here is the one interrupt() reads, even if another of
    // these methods runs at the same time.
    interrupt()
  }

  /**
   * Fails test case execution
   */
  @Synchronized
  fun fail() {
    interruptReason = InterruptReason.FAIL
    interrupt()
  }

  /**
   * Skip test case execution
   */
  @Synchronized
  fun skip() {
    interruptReason = InterruptReason.SKIP
    interrupt()
  }

  @Synchronized
  fun finish(dgsHelperResultData: JSONObject?) {
    interruptReason = InterruptReason.FINISH
    mDgsHelperResultData = dgsHelperResultData
    interrupt()
  }

  /**
   * Interrupt unfinished test case execution according to the interrupt reason
   */
  protected open fun interrupt() {
    Log.d(CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "interrupt()")
    // Acts only while the test is running: before testCaseStarted, or after a result has been
    // recorded, the interrupt is ignored.
    if (testCaseStatus.testCaseResult === TestCaseResult.TCR_UNEXECUTED) {
      handleInterrupt()
    }
  }

  private fun handleInterrupt() {
    when (interruptReason) {
      InterruptReason.FAIL -> {
        handleFail()
      }

      InterruptReason.SKIP -> {
        handleSkip()
      }

      InterruptReason.CANCEL -> {
        handleCancel()
      }

      InterruptReason.FINISH -> {
        handleFinish()
      }

      // An interrupt without a chosen reason ends the test as canceled by the user.
      InterruptReason.NONE -> {
        handleCancel()
      }
    }
  }

  /**
   * Only logs; a subclass that wants FINISH to record a result must override this and call
   * testCaseFinished, for example with mDgsHelperResultData.
   */
  protected open fun handleFinish() {
    Log.d(
      CLASS_NAME + " " + TEST_NAME_IN_ENGLISH,
      "handleFinish()",
      "Finishing test case: $TEST_NAME_IN_ENGLISH",
      true
    )
  }

  private fun handleCancel() {
    Log.d(
      CLASS_NAME + " " + TEST_NAME_IN_ENGLISH,
      "handleCancel()",
      "Canceling test case: $TEST_NAME_IN_ENGLISH",
      true
    )
    val result = TestCaseResult.TCR_CANCELED
    val resultMsg = context.getString(R.string.test_case_result_general_TCR_CANCELED, TEST_NAME)
    testCaseFinished(
      result,
      resultMsg,
      TestResultSource.SERVICE,
      ErrorCode.EDGS_CANCELED_BY_USER,
      ""
    )
  }

  private fun handleSkip() {
    Log.d(
      CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "handleSkip()",
      "Skipping test case: $TEST_NAME_IN_ENGLISH",
      true
    )
    val result = TestCaseResult.TCR_SKIPPED
    val resultMsg = context.getString(R.string.test_case_result_general_TCR_SKIPPED, TEST_NAME)
    testCaseFinished(
      result,
      resultMsg,
      TestResultSource.SERVICE,
      ErrorCode.EDGS_SKIPPED_BY_USER,
      ""
    )
  }

  protected open fun handleFail() {
    Log.d(
      CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "handleFail()",
      "Failing test case: $TEST_NAME_IN_ENGLISH",
      true
    )
    val result = TestCaseResult.TCR_FAILURE
    val resultMsg = context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME)
    // The failure result is reported with EDGS_OK, while cancel and skip report their own user
    // error codes.
    testCaseFinished(
      result,
      resultMsg,
      TestResultSource.SERVICE,
      ErrorCode.EDGS_OK,
      ""
    )
  }

  /**
   * Create Json object describing method call failure
   *
   * @param methodCall method call
   * @param description failure description
   * @return test case data with failure information
   */
  fun createMethodCallIssueData(methodCall: String, description: String): TestCaseData {
    // A JSONException is ignored, so the returned data can lack the keys that failed to insert.
    val jsonData = JSONObject()
    try {
      jsonData.put("method_call", methodCall)
      jsonData.put("description", description)
    } catch (_: JSONException) {
    }
    return TestCaseData.constructJsonData(TestDataType.RESULT_JSON, jsonData)
  }

  /**
   * Create Json object describing exception data
   *
   * @param exception exception that has been thrown
   * @return test case data with exception information
   */
  fun createExceptionIssueData(exception: Exception): TestCaseData {
    val jsonData = JSONObject()
    try {
      jsonData.put("error_type", exception.javaClass.name)
      jsonData.put("description", exception.toString())
      // The full stack trace is rendered to a string and stored next to the class name and
      // toString() text.
      val sw = StringWriter()
      val pw = PrintWriter(sw)
      exception.printStackTrace(pw)
      jsonData.put("stack_trace", sw.toString())
    } catch (_: JSONException) {
    }
    return TestCaseData.constructJsonData(TestDataType.RESULT_JSON, jsonData)
  }

  /**
   * Create json object describing test case initialization failure
   *
   * @param instance test case class
   * @param description failure description
   * @return test case data with initialization failure information
   */
  fun createInitializationIssueData(instance: Class<*>, description: String): TestCaseData {
    val jsonData = JSONObject()
    try {
      jsonData.put("instance_type", instance.name)
      jsonData.put("description", description)
    } catch (e: JSONException) {
      Log.e(CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "JSONException: $e")
    }
    return TestCaseData.constructJsonData(TestDataType.RESULT_JSON, jsonData)
  }

  /**
   * Add new test case issue
   *
   * @param issue issue type
   * @param issueSeverity issue severity
   */
  fun addIssue(issue: TestIssue, issueSeverity: TestIssueSeverity) {
    addIssue(issue, issueSeverity, null)
  }

  /**
   * Keyed by issue type, so at most one entry per TestIssue is kept; a later add with a different
   * severity or data replaces the earlier one.
   */
  private val testCaseIssues: HashMap<TestIssue, TestCaseIssueData> =
    HashMap<TestIssue, TestCaseIssueData>()

  /**
   * Add new test case issue
   *
   * @param issue     issue type
   * @param severity  issue severity
   * @param data      issue data
   */
  fun addIssue(issue: TestIssue, severity: TestIssueSeverity, data: TestCaseData?) {
    // The !! throws NullPointerException if no description is found for the issue.
    val testIssuesDescription = Utils.getTestIssueDescription(context, issue)!!
    // Skips the write when an entry equal to a data-less issue with this severity and description
    // already exists; the result depends on how TestCaseIssueData defines equality.
    if (!testCaseIssues.containsValue(
        TestCaseIssueData(
          issue,
          severity,
          testIssuesDescription
        )
      )
    ) {
      if (data != null) {
        testCaseIssues[issue] = TestCaseIssueData(
          issue, severity, testIssuesDescription, data
        )
      } else {
        testCaseIssues[issue] = TestCaseIssueData(
          issue, severity, testIssuesDescription
        )
      }
    }
  }

  /**
   * Clear list of issues
   */
  fun clearIssues() {
    // Issues are kept across start() calls, so a re-run keeps the issues of a previous run unless
    // this is called.
    testCaseIssues.clear()
  }

  /**
   * Check if test case contains any issues
   *
   * @return true if test include any issues, false otherwise
   */
  fun hasIssues(): Boolean {
    return !testCaseIssues.isEmpty()
  }

  /**
   * Add test case data
   *
   * @param testData test case data
   */
  fun addData(testData: TestCaseData) {
    // Writes straight into the current status, unlike issues, which are held until
    // testCaseFinished.
    testCaseStatus.addTestData(testData)
  }

  /**
   * Add test case data (string data)
   *
   * @param testDataType test case data type
   * @param format       data format
   * @param data         test case data
   */
  fun addData(testDataType: TestDataType, format: String, data: String) {
    addData(
      TestCaseData(testDataType, format, data)
    )
  }

  /**
   * Add test case data (file or json object data)
   *
   * @param testDataType test case data type
   * @param data         json data object
   */
  fun addData(testDataType: TestDataType, data: JSONObject) {
    val testCaseData: TestCaseData
    // The JSON text is then parsed again into a Gson JsonObject and stored as "application/json"
    // data.
    val dataObject: Any = data
    if (dataObject is File) {
      testCaseData = TestCaseData.constructFileData(
        context, testDataType, dataObject
      )
    } else {
      val jsonObject = JsonParser.parseString(data.toString()).asJsonObject
      testCaseData = TestCaseData(testDataType, "application/json", jsonObject)
    }
    addData(testCaseData)
  }

  /**
   * Test method to determine if connection with certain URL is available
   *
   * @param urlString    URL as string to test connection with
   * @param retryCount   Retry count
   * @param onTagResult  Completion handler with boolean result
   */

  fun testConnectionToURL(urlString: String, retryCount: Int, onTagResult: (Boolean) -> Unit) {
    Log.d("$CLASS_NAME $TEST_NAME", "testConnectionToURL()", "Testing connection using url: $urlString")

    // Runs on the IO dispatcher, so pingUrl and the sleeps do not block the caller; the result is
    // posted to the main looper once.
    CoroutineScope(Dispatchers.IO).launch {
      var count = 1
      // With zero or fewer retries nothing is pinged and onTagResult is never called.
      if (retryCount <= 0) {
        return@launch
      }

      var isSuccess = NetworkUtils.getGeneralRepository(context).pingUrl(urlString)

      while (true) {
        Log.d(CLASS_NAME + " " + TEST_NAME_IN_ENGLISH, "testConnectionToURL()", "isSuccess: $isSuccess")
        var resultSent = false

        // Example with retryCount 3 and every ping failing: attempts 1, 2 and 3 each sleep 500 ms,
        // then false is posted after attempt 3; a success at any attempt posts true and ends the
        // loop at once.
        if (isSuccess) {
          Handler(Looper.getMainLooper()).post {
            onTagResult(true)
          }
          resultSent = true
        } else {
          Thread.sleep(500)
        }

        // Report failure only after the last attempt
        if (!resultSent && retryCount <= count) {
          Handler(Looper.getMainLooper()).post {
            onTagResult(false)
          }
        }

        // Stops once a result has been posted or the attempt count reaches retryCount; otherwise
        // it counts up and pings again.
        if (retryCount <= count || resultSent) break
        count++
        isSuccess = NetworkUtils.getGeneralRepository(context).pingUrl(urlString)
      }
    }
  }

  /**
   * Test if a network connection is available
   *
   * @param networkType network type, not used
   * @return true if the active network uses cellular, Wi-Fi or ethernet transport, false otherwise
   */
  fun isNetworkConnectionAvailable(networkType: Int = 0): Boolean {
    // networkType is not read; the check only asks whether the active network has cellular, Wi-Fi
    // or Ethernet transport.
    val connectivityManager =
      context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
    // The capabilities are null when no network is active, which gives false.
    networkCapabilities?.run {
      return hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
          hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
          hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }
    return false
  }

  /**
   * Reset test case activity's results and status
   */
  fun resetTestCaseActivity() {
    // Only a TestCaseActivity supports reset; any other attached activity, or none, leaves this a
    // no-op.
    val testCaseRootActivity: TestCaseActivity? = if (mActivity is TestCaseActivity) mActivity as TestCaseActivity? else null
    testCaseRootActivity?.reset()
  }

  /**
   * Test case activity
   *
   * @return test case activity class
   */
  protected abstract fun getTestActivity(): Class<*>?

  /**
   * Check if test case is supported by the device
   */
  abstract fun isSupported(): Boolean

  /**
   * Set visibility of run test, failure and pass buttons
   *
   * @param isVisible visibility of the buttons layout
   */
  fun setTestCaseActivityResultButtonsVisibility(isVisible: Int) {
    // Forwards the visibility value unchanged to the attached activity and does nothing when no
    // activity is attached.
    if (mActivity != null) {
      mActivity!!.setButtonsLayoutVisibility(isVisible)
    }
  }

  override fun onPermissionGranted() {}

  /**
   * Run test case
   */
  protected abstract fun run(context: Context)

  /**
   * The SIM data is always stored, and each state that maps to an issue also attaches it to a
   * MEDIUM severity issue.
   */
  fun addSimIssues(simState: Int, simStateTestData: TestCaseData) {
    addData(simStateTestData)
    when (simState) {
      TelephonyManager.SIM_STATE_ABSENT -> {
        addIssue(
          TestIssue.TI_SIM_CARD_NOT_INSERTED,
          TestIssueSeverity.MEDIUM,
          simStateTestData
        )
      }

      TelephonyManager.SIM_STATE_CARD_IO_ERROR -> {
        addIssue(
          TestIssue.TI_SIM_CARD_IO_ERROR,
          TestIssueSeverity.MEDIUM,
          simStateTestData
        )
      }

      TelephonyManager.SIM_STATE_CARD_RESTRICTED -> {
        addIssue(
          TestIssue.TI_SIM_CARD_CARRIER_RESTRICTED,
          TestIssueSeverity.MEDIUM,
          simStateTestData
        )
      }

      TelephonyManager.SIM_STATE_NETWORK_LOCKED -> {
        addIssue(
          TestIssue.TI_SIM_CARD_NETWORK_LOCKED,
          TestIssueSeverity.MEDIUM,
          simStateTestData
        )
      }

      // A SIM that is not ready yet, like a ready one below, adds no issue; states not listed here
      // add none either.
      TelephonyManager.SIM_STATE_NOT_READY -> {}
      TelephonyManager.SIM_STATE_PERM_DISABLED -> {
        addIssue(
          TestIssue.TI_SIM_CARD_PERMANENTLY_DISABLED,
          TestIssueSeverity.MEDIUM,
          simStateTestData
        )
      }

      TelephonyManager.SIM_STATE_PIN_REQUIRED -> {
        addIssue(
          TestIssue.TI_SIM_CARD_PIN_LOCKED,
          TestIssueSeverity.MEDIUM,
          simStateTestData
        )
      }

      TelephonyManager.SIM_STATE_PUK_REQUIRED -> {
        addIssue(
          TestIssue.TI_SIM_CARD_PUK_LOCKED,
          TestIssueSeverity.MEDIUM,
          simStateTestData
        )
      }

      TelephonyManager.SIM_STATE_READY -> {}
      TelephonyManager.SIM_STATE_UNKNOWN -> {
        addIssue(
          TestIssue.TI_SIM_CARD_STATE_UNKNOWN,
          TestIssueSeverity.MEDIUM,
          simStateTestData
        )
      }
    }
  }

  /**
   * Returns false here; subclasses can override it to opt in.
   */
  protected open fun canNotifyInstanceDataListeners(): Boolean {
    return false
  }

  /**
   * These hooks are empty in the base class and take effect only when a subclass overrides them.
   */
  override fun setUserReady(isReady: Boolean) {}
  fun stopForeground() {}
}
