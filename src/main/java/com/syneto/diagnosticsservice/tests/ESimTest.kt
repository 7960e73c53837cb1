/*
 * Runs an automatic diagnostic of the device's eSIM. run() gets the TelephonyManager and opens the
 * test activity, or fails at once with an operating-system API issue when it can't. When the
 * activity starts, onActivityStarted either judges the eSIM right away or polls every 100 ms on
 * the main looper until an eSIM subscription becomes active, the test is finishing, or a failure
 * is recorded. The verdict comes from the SIM state of the embedded subscription's slot, mapped to
 * failure, warning or pass. The user's fail button and handleFail share the isTestFailed flag,
 * which halts the polling.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.View
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.common.SimUtils
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

public class ESimTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {

    companion object {
        /**
         * Holds the most recent ESimTest; the init block also assigns it, so constructing one
         * directly replaces what getInstance returns.
         */
        var instance: ESimTest? = null

        public fun getInstance(
            context: Context, sessionConfiguration: DiagnosticsSessionConfig?
        ): BaseTest {
            // An object is created only on the first call; later calls return the existing one and
            // ignore the context and session configuration they are given.
            if (instance === null) {
                this.instance = ESimTest(
                    context,
                    sessionConfiguration
                )
            }
            return instance!!
        }

        fun getNeededPermissions(): Array<String> {
            // READ_PHONE_STATE covers the subscription list and SIM state reads this test makes.
            return arrayOf(Manifest.permission.READ_PHONE_STATE)
        }

        public fun getTestCaseName(context: Context): String = context.getString(R.string.tc_esim_name)
        public fun getTestCaseDescription(context: Context): String =
            context.getString(R.string.tc_esim_description)

        public fun getTestCaseExecutionType() = DiagnosticsConstants.TestType.TT_AUTOMATIC
        public fun isTestSupported(context: Context): Boolean {
            // Every support state other than UNSUPPORTED counts as supported.
            return DeviceInformation.getESimSupportState(context) != DeviceInformation.ESimSupportState.UNSUPPORTED
        }
    }

    init {
        instance = this
        this.CLASS_NAME = "ESimTest"
        this.TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_ESIM
        this.TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_AUTOMATIC
        this.TEST_NAME = getTestCaseName(this.context)
        this.TEST_DESCRIPTION = getTestCaseDescription(this.context)
        this.initCastStatus()

        // Activation instructions are set only if no eSIM subscription is active at construction;
        // because the singleton is reused, this reflects the state when it was built, not at each
        // run.
        if (!DeviceInformation.isESimSubscriptionActive(this.context)) {
            this.instructions =
                this.context.getString(R.string.tc_esim_activate_esim_instructions_android)
        }
        this.action = this.context.getString(R.string.action_fail_if_component_malfunction)
        // Only the fail button is enabled for the user, so a pass can come only from the automatic
        // verdict in testActiveEsim.
        this.setListenToResultButtons(true)
        this.setRetryButtonEnabled(false)
        this.setFailureButtonEnabled(true)
        this.setPassedButtonEnabled(false)
        this.setResultButtonListener(this)

        this.helpViewInstructions =
            this.context.getString(R.string.tc_esim_help_instructions)
        this.additionalInfo = this.context.getString(R.string.tc_esim_help_additional_information)
        this.tips = this.context.getString(R.string.tc_esim_help_tips)
    }

    /**
     * Set on each run(); testActiveEsim dereferences it with !!, relying on run() having obtained
     * it before the activity started.
     */
    private var telephonyManager: TelephonyManager? = null
    /**
     * True once the user or handleFail fails the test; waitForSimToBeActive reads it to stop
     * rescheduling itself.
     */
    private var isTestFailed = false
    /**
     * Guards onFailButtonClicked so fail() is called at most once per run.
     */
    private var mFailButtonClicked = false

    override fun isSupported(): Boolean {
        val testSupported = isTestSupported(this.context)

        Log.d(CLASS_NAME, "isSupported: $testSupported")

        return testSupported
    }

    override fun forceRun(): Boolean {
        return true
    }

    override fun getTestActivity(): Class<*>? {
        return TestCaseActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '${this.TEST_NAME}' for device")

        // Both flags are reset because the singleton may run repeatedly; a value left from an
        // earlier failure would stop the polling at once and make the fail button do nothing.
        isTestFailed = false
        mFailButtonClicked = false

        this.testCaseStarted(-1)

        // The as? cast yields null instead of throwing when the service is missing or of another
        // type, which leads to the failure branch below.
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        telephonyManager?.let {
            // Only the activity is opened here; the check itself begins in onActivityStarted.
            this.startActivity()
        } ?: run {
            val issueData = this.createInitializationIssueData(
                TelephonyManager::class.java,
                "Could not initialize TelephonyManager class."
            )
            Log.e(
                CLASS_NAME, "run()", "TI_OPERATING_SYSTEM_API_ERROR, Test Failed"
            )
            this.addIssue(
                DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR,
                DiagnosticsConstants.TestIssueSeverity.MEDIUM,
                issueData
            )
            val friendlyMessage =
                context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    this.TEST_NAME
                )
            // The test ends as a failure without the activity ever being opened.
            this.testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                friendlyMessage,
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
        }
    }

    override fun onPassButtonClicked() {}

    override fun onFailButtonClicked() {
        Log.d(CLASS_NAME, "onFailButtonClicked()", "User. clicked on the fail button")
        if (!mFailButtonClicked) {
            isTestFailed = true
            mFailButtonClicked = true
            fail()
        }
    }

    override fun onRetryButtonClicked() {}

    override fun onPermissionGranted() {}

    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)

        // An already active eSIM is judged immediately; otherwise polling waits for the user to
        // activate one.
        if (DeviceInformation.isESimSubscriptionActive(this.context)) {
            Log.d(CLASS_NAME, "the esim is active")
            testActiveEsim()
        } else {
            waitForSimToBeActive()
        }
    }

    private fun waitForSimToBeActive() {
        // Each pass either ends the wait or posts itself again 100 ms later. For example, after
        // the user presses fail, the next scheduled call sees isTestFailed, does nothing and posts
        // no further check.
        if (!this.testFinishing && !isTestFailed) {
            if (DeviceInformation.isESimSubscriptionActive(this.context)) {
                Log.d(CLASS_NAME, "the esim is active")
                testActiveEsim()
            } else {
                // The Handler is bound to the context's main looper, so every check runs on the
                // main thread.
                Handler(context.mainLooper).postDelayed({
                    waitForSimToBeActive()
                }, 100)
            }
        }
    }

    private fun testActiveEsim() {

        while (!DeviceInformation.isESimSubscriptionActive(this.context)) {
            Thread.sleep(50);
        }

        // Replaces the activation instructions with an ongoing-test message and shows the progress
        // bar; with mActivity null, the ?. calls are skipped.
        this.mActivity?.updateInstruction(this.context.getString(R.string.tc_esim_test_ongoing))

        this.mActivity?.updateProgressBarVisibility(View.VISIBLE)

        // Checked again; if the subscription is no longer active here, the else branch below fails
        // the test.
        if (DeviceInformation.isESimSubscriptionActive(this.context)) {
            // Example: with active subscriptions for a physical card in slot 0 and an embedded one
            // in slot 1 on Android 10, the index is 1.
            val eSimSlotIndex = getESimSlotIndex()
            val simCardState = SimUtils.getSimCardState(this.telephonyManager!!, eSimSlotIndex)

            // Issues and test data about the SIM state are recorded before the verdict, so they
            // accompany whichever result follows.
            this.addSimIssues(
                simCardState,
                SimUtils.createSimStateRelatedTestData(
                    this.context,
                    this.telephonyManager!!,
                    eSimSlotIndex,
                    simCardState
                )
            )

            // The verdict uses the eSIM slot's state, the same one the issues above were taken from.
            when (simCardState) {
                // States in which no usable card is available end the test as failed.
                TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_UNKNOWN, TelephonyManager.SIM_STATE_CARD_IO_ERROR, TelephonyManager.SIM_STATE_CARD_RESTRICTED, TelephonyManager.SIM_STATE_PERM_DISABLED -> {
                    Log.d(CLASS_NAME, "", "Test Failed")
                    val friendlyMessage =
                        this.context.getString(
                            R.string.test_case_result_general_TCR_FAILURE,
                            this.TEST_NAME
                        )
                    this.testCaseFinished(
                        DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                        friendlyMessage,
                        DiagnosticsConstants.TestResultSource.SERVICE,
                        DiagnosticsConstants.ErrorCode.EDGS_OK,
                        ""
                    )
                    return
                }

                // A card that is present but locked produces a warning rather than a failure.
                TelephonyManager.SIM_STATE_NETWORK_LOCKED, TelephonyManager.SIM_STATE_PUK_REQUIRED, TelephonyManager.SIM_STATE_PIN_REQUIRED -> {
                    Log.d(CLASS_NAME, "", "Test Passed with issues")
                    val friendlyMessage = this.context.getString(
                        R.string.test_case_result_general_TCR_WARNING,
                        this.TEST_NAME
                    )
                    this.testCaseFinished(
                        DiagnosticsConstants.TestCaseResult.TCR_WARNING,
                        friendlyMessage,
                        DiagnosticsConstants.TestResultSource.SERVICE,
                        DiagnosticsConstants.ErrorCode.EDGS_OK,
                        ""
                    )
                    return
                }

                // NOT_READY is grouped with READY and also passes.
                TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_NOT_READY -> {
                    val friendlyMessage = this.context.getString(
                        R.string.test_case_result_general_TCR_PASSED,
                        this.TEST_NAME
                    )
                    this.testCaseFinished(
                        DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                        friendlyMessage,
                        DiagnosticsConstants.TestResultSource.SERVICE,
                        DiagnosticsConstants.ErrorCode.EDGS_OK,
                        ""
                    )
                    return
                }

                else -> {
                    // Any state not listed above is treated as a failure.
                    Log.d(CLASS_NAME, "", "Test Failed")
                    val friendlyMessage =
                        this.context.getString(
                            R.string.test_case_result_general_TCR_FAILURE,
                            this.TEST_NAME
                        )
                    this.testCaseFinished(
                        DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                        friendlyMessage,
                        DiagnosticsConstants.TestResultSource.SERVICE,
                        DiagnosticsConstants.ErrorCode.EDGS_OK,
                        ""
                    )
                }
            }
        } else {
            // Reached only when the subscription was inactive at the second check.
            Log.d(CLASS_NAME, "", "Test Failed")
            val friendlyMessage = this.context.getString(
                R.string.test_case_result_general_TCR_FAILURE,
                this.TEST_NAME
            )
            this.testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                friendlyMessage,
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
        }
    }

    override fun handleFail() {
        // The not-configured issue is added only when no eSIM subscription is active at the moment
        // of failure; failing with an active eSIM records no such issue.
        if (!DeviceInformation.isESimSubscriptionActive(this.context)) {
            Log.e(
                CLASS_NAME,
                "handleFail()",
                "TI_ESIM_NOT_CONFIGURED"
            )

            this.addIssue(
                DiagnosticsConstants.TestIssue.TI_ESIM_NOT_CONFIGURED,
                DiagnosticsConstants.TestIssueSeverity.MAJOR
            )
        }

        // Stops the polling for an active eSIM
        isTestFailed = true

        super.handleFail()
    }

    /**
     * NewApi is suppressed because the isEmbedded read is guarded by the SDK_INT check inside the
     * loop.
     */
    @SuppressLint("NewApi")
    private fun getESimSlotIndex(): Int {
        val subscriptionManager = context.getSystemService(
            Context.TELEPHONY_SUBSCRIPTION_SERVICE
        ) as SubscriptionManager

        val subscriptionInfoList: List<SubscriptionInfo>? =
            subscriptionManager.getActiveSubscriptionInfoList()
        subscriptionInfoList?.let {
            for (subscriptionInfo in it) {
                // Below Android 10 this condition is never true, so every subscription is skipped;
                // otherwise the first embedded subscription in list order wins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && subscriptionInfo.isEmbedded) {
                    return subscriptionInfo.simSlotIndex
                }
            }
        }
        // 0 is also returned when the list is null or holds no embedded subscription, so the SIM
        // state is then read from slot 0.
        return 0

    }
}
