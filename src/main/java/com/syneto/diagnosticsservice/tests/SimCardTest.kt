/*
 * Runs an automatic SIM card diagnostic. During construction it decides whether one or two
 * physical slots should be checked. It then polls the slots on the main looper until a card is
 * present and out of the unknown, PIN or PUK state. The shared fields primarySimState and
 * secondarySimState collect each slot's state as testSlotWithIndex records it, and the one- and
 * two-argument processSimState turn them into a passed, warning or failure result through
 * testCaseFinished. Polling needs run to have set telephonyManager before the activity start
 * callback begins it. Polling stops once isTestFailed is set by handleFail or the fail button, or
 * once the base class reports the test is finishing.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.telephony.euicc.EuiccManager

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.tests.common.SimUtils
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseData
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation
import com.syneto.mmrservice.SystemProperties

import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

/**
 * The class is its own result-button listener, so clicks on the buttons that init enables reach
 * the on...ButtonClicked overrides below.
 */
class SimCardTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {
    companion object{
        /**
         * Holds the last constructed test; init also assigns it, so constructing the class
         * directly replaces the instance that getInstance returns afterwards.
         */
        var instance: SimCardTest? = null

        /**
         * Creates the test only on the first call; later calls return the stored instance and
         * ignore the context and session configuration passed in.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = SimCardTest(context, sessionConfiguration)
            }
            return instance!!
        }

        /**
         * Lists the one runtime permission this test asks for, READ_PHONE_STATE.
         */
        fun getNeededPermissions(): Array<String> {
            return arrayOf<String>(Manifest.permission.READ_PHONE_STATE)
        }
        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_sim_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_sim_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_AUTOMATIC
        }

        /**
         * Supported only on devices that declare the telephony feature; isSupported delegates here
         * with the instance's context.
         */
        fun isTestSupported(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        }

    }
    private var telephonyManager: TelephonyManager? = null
    /**
     * Number of slots the test checks, 1 or 2; only init changes it, and the two-slot paths in
     * onActivityStarted and testSlotWithIndex depend on it.
     */
    private var physicalSlotAmount = 1
    private var actionId: UUID? = null
    /**
     * Set by handleFail and onFailButtonClicked; once true, waitForSimToBeInserted stops
     * rescheduling itself.
     */
    private var isTestFailed = false
    /**
     * Last recorded SIM state per slot; it starts at 0, the value of
     * TelephonyManager.SIM_STATE_UNKNOWN, until testSlotWithIndex stores a state read for that
     * slot.
     */
    private var primarySimState = 0
    private var secondarySimState = 0
    private var hasDualSim = false
    private var hasEsim = false
    private var hasPhysicalDualSim = false

    init {
        instance = this
        setCLASS_NAME("SimCardTest")
        setTEST_CASE_ID(DiagnosticsConstants.TestCase.TC_SIM)
        setTEST_CASE_TYPE(DiagnosticsConstants.TestType.TT_AUTOMATIC)
        setTEST_NAME(getTestCaseName(context))
        setTEST_DESCRIPTION(getTestCaseDescription(context))
        // The dual-SIM and eSIM flags are read before the slot decision below, which combines them
        // with the supported modem count, the slot-count system property and the dual-SIM value
        // stored by DeviceInformation.
        hasDualSim=hasDualSim()
        hasEsim=hasEsim()
        hasPhysicalDualSim=DeviceInformation.getInstance(context).physicalDualSimFromDatabase
        // Any one clause is enough for two slots. Example: on API 30 with two active modems, no
        // enabled eSIM and a supported modem count of 2, the second clause holds. Below API 30
        // totalSimCount returns 0, so only the property and the stored flag can give two slots.
        if((hasDualSim && hasEsim && totalSimCount() > 1)|| (hasDualSim && !hasEsim && totalSimCount() == 2) || SystemProperties.getInt("ro.multisim.simslotcount", 1) > 1 ||hasPhysicalDualSim){
            physicalSlotAmount = 2
        }
        // This check runs last and overrides every clause above, forcing one slot when the
        // manufacturer string equals either listed value.
        if(DeviceInformation.getManufacturer() == "google" || DeviceInformation.getManufacturer() == "pixel"){
            physicalSlotAmount = 1
        }
        // These lines log every input to the slot decision, plus extra properties, counts and the
        // network country that the decision itself does not use.
        Log.d("SimCardTest", "init() hasDualSim : " + hasDualSim)
        Log.d("SimCardTest", "init() hasPhysicalDualSim : " + hasPhysicalDualSim)
        Log.d("SimCardTest", "init() hasEsim : " + hasEsim)
        Log.d("SimCardTest", "init() checkNetworkCountry : " + checkNetworkCountry())
        Log.d("SimCardTest", "init() simCount : " + checkSimSlotCount())
        Log.d("SimCardTest", "init() physicalSlotAmount : " + physicalSlotAmount)
        Log.d("SimCardTest", "init() totalSimCount : " + totalSimCount())
        Log.d("SimCardTest", "init() getMultiSimConfig : " + getMultiSimConfig())
        Log.d("SimCardTest", "init() ro.multisim.simslotcount : " + SystemProperties.getInt("ro.multisim.simslotcount", 1))
        Log.d("SimCardTest", "init() ro.boot.slotcount : " + SystemProperties.getInt("ro.boot.slotcount", 1))
        Log.d("SimCardTest", "init() persist.radio.multisim.config : " + SystemProperties.getInt("persist.radio.multisim.config",1))
        Log.d("SimCardTest", "init() ro.boot.hwc : " + SystemProperties.get("ro.boot.hwc"))
        Log.d("SimCardTest", "init() ro.product.model : " + SystemProperties.get("ro.product.model"))
        Log.d("SimCardTest", "init() ro.product.device : " + SystemProperties.get("ro.product.device"))
        initCastStatus()
        // Shows insertion instructions up front only when slot 0 already reads as absent, or has
        // no active subscription below API 26.
        if (!isSimSubscriptionActive(0)) setInstructions(context.getString(R.string.tc_sim_insert_sim_instructions))
        // Only the fail button is enabled, so the user can end the test as failed but can never
        // pass or retry it by hand; the pass and retry click handlers are empty anyway.
        setListenToResultButtons(true)
        setRetryButtonEnabled(false)
        setFailureButtonEnabled(true)
        setPassedButtonEnabled(false)
        setResultButtonListener(this)
        setAction(context.getString(R.string.action_fail_if_component_malfunction))
        setHelpViewInstructions(context.getString(R.string.tc_sim_help_instructions))
        setAdditionalInfo(context.getString(R.string.tc_sim_help_additional_information))
        setTips(context.getString(R.string.tc_sim_help_tips))
    }

    override fun isSupported(): Boolean {
        val testSupported = isTestSupported(context)
        Log.d(getCLASS_NAME(), "isSupported: $testSupported")
        return testSupported
    }

    override fun getTestActivity(): Class<*> {
        return TestCaseActivity::class.java
    }

    /**
     * Stores the TelephonyManager that the readiness poll and the slot checks later dereference
     * with !!. If it is null, no activity is started and the test ends as a failure with an API
     * error issue.
     */
    override fun run(context: Context) {
        Log.d(getCLASS_NAME(), "run()", "Start '" + getTEST_NAME() + "' for device")
        testCaseStarted(-1)
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (telephonyManager == null) {
            Log.e(getCLASS_NAME(), "run()", "TI_OPERATING_SYSTEM_API_ERROR, telephonyManager = null, Could not initialize TelephonyManager class.")
            val data: TestCaseData = createInitializationIssueData(TelephonyManager::class.java, "Could not initialize TelephonyManager class.")
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MEDIUM, data)
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
        } else {
            startActivity()
        }
    }

    /**
     * Chooses which slot to examine first. On a two-slot device where only slot 1 holds a card and
     * nothing is recorded yet, slot 1 is tested at once; because slot 0 is still absent, the code
     * then also starts waiting for slot 0. When slot 0 is present, it goes straight to testing
     * slot 0.
     */
    override fun onActivityStarted(activity: TestBaseActivity) {
        super.onActivityStarted(activity)
        val sim0: Boolean = isSimSubscriptionActive(0)
        var sim1: Boolean = false;
        if(physicalSlotAmount == 2){
            sim1 = isSimSubscriptionActive(1)
        }
        if (!sim0 && physicalSlotAmount == 2 && primarySimState == 0 && secondarySimState == 0 && sim1) {
            //user mounted on slot sim 1 only
            Log.d(getCLASS_NAME(), "initially the sim card 1 is active")
            testSlotWithIndex(1)
        }
        if (!sim0) {
            Log.d(getCLASS_NAME(), "initially the sim card 0 is not active")
            waitForSimToBeInserted(0)
        } else {
            Log.d(getCLASS_NAME(), "initially the sim card 0 is active")
            testSlotWithIndex(0)
        }
    }

    /**
     * Polls every 100 ms on the main looper until the slot no longer reads as absent, then
     * switches to the readiness poll with a 60-step budget shown on the progress bar. Insertion
     * has no time limit; only a finishing test or isTestFailed ends this loop.
     */
    private fun waitForSimToBeInserted(simSlotIndex: Int) {
        if (!getTestFinishing() && !isTestFailed) { // Stop polling once the test is finishing or failed
            if (isSimSubscriptionActive(simSlotIndex)) {
                Log.d(getCLASS_NAME(), "the sim card $simSlotIndex is active")
                val timeInSeconds = 60
                getMActivity()?.updateInstruction(context.getString(R.string.tc_sim_test_ongoing))
                getMActivity()?.showTimeProgressBar(timeInSeconds)
                waitForSimCardToBeReady(timeInSeconds, simSlotIndex)
            } else {
                Handler(context.mainLooper).postDelayed({ waitForSimToBeInserted(simSlotIndex) }, 100)
            }
        }
    }

    /**
     * Counts down one step per 500 ms re-post, so from 60 it gives the card about 30 seconds to
     * leave the unknown, PIN or PUK state. When the state leaves them earlier, or the count
     * reaches 0, the slot is tested with whatever state it has.
     */
    private fun waitForSimCardToBeReady(timeLeft: Int, simSlotIndex: Int) {
        getMActivity()?.updateTimeProgress(timeLeft)
        // Below API 26 the per-slot getSimState overload is not called, so every slot index reads
        // the default SIM's state.
        val simState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            telephonyManager!!.getSimState(simSlotIndex)
        } else {
            telephonyManager!!.simState
        }
        val stateNotReady: Boolean = simState == TelephonyManager.SIM_STATE_UNKNOWN ||
                simState == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
        Log.d(getCLASS_NAME(), "testSlotWithIndex $simSlotIndex", "simState : $simState")
        if (timeLeft != 0 && stateNotReady) {
            Handler(context.mainLooper).postDelayed({ waitForSimCardToBeReady(timeLeft - 1, simSlotIndex) },500)
        } else {
            testSlotWithIndex(simSlotIndex)
        }
    }

    /**
     * This records the slot's state and decides whether a result can be reached yet. The pair path
     * only finishes once both stored states fall in 2..11. Otherwise it waits for slot 1.
     */
    private fun testSlotWithIndex(simSlotIndex: Int) {
        try {
            getMActivity()?.hideTimeProgressBar()
            Log.d("SimCardTest", "testSlotWithIndex() secondarySimState : $secondarySimState - primarySimState : $primarySimState")
            // A slot that reads as absent at this point ends the whole test as a failure,
            // whichever slot was being tested.
            if (isSimSubscriptionActive(simSlotIndex)) {
                // SimUtils supplies both the state stored below and the data passed to
                // addSimIssues together with it.
                val simState = SimUtils.getSimCardState(telephonyManager!!, simSlotIndex)
                val data = SimUtils.createSimStateRelatedTestData(context, telephonyManager!!, simSlotIndex, simState)
                addSimIssues(simState, data)
                Log.d(getCLASS_NAME(), "testSlotWithIndex", "simState : $simState")
                if (simSlotIndex == 0) {
                    primarySimState=simState
                    // The pair path needs dual SIM detected and a slot count not forced to 1, so a
                    // device with two modems but one counted slot finishes on slot 0 alone.
                    if (hasDualSim && physicalSlotAmount !=1) {
                        Log.d(getCLASS_NAME(), "testSlotWithIndex", "Device has Dual Sim - primarySimState: $primarySimState secondarySimState: $secondarySimState")
                        // The range 2..11 holds the TelephonyManager constants from PIN_REQUIRED
                        // up to CARD_RESTRICTED. Any lower value (UNKNOWN or ABSENT)
                        // keeps the test waiting on slot 1 rather than giving a result.
                        if ((primarySimState in 2..11) &&
                            (secondarySimState in 2..11)
                        ) {
                            setInstructions(context.getString(R.string.tc_sim_test_ongoing))
                            processSimState(primarySimState, secondarySimState)
                        } else {
                            // Until slot 1 is recorded its state is still 0, so the first pass
                            // through here asks the user to insert the second card before polling
                            // slot 1.
                            if (hasDualSim && secondarySimState == TelephonyManager.SIM_STATE_UNKNOWN) {
                                getMActivity()?.updateInstruction(context.getString(R.string.tc_seconday_sim_insert_sim_instructions))
                            }
                            waitForSimToBeInserted(1)
                        }
                    } else {
                        Log.d(getCLASS_NAME(), "testSlotWithIndex", "Device has one Sim")
                        processSimState(primarySimState)
                    }
                } else {
                    Log.d("SimCardTest", "testSlotWithIndex", "Secondary Sim State : $secondarySimState")
                    secondarySimState = simState
                    // Reached when slot 1 was tested first because slot 0 was absent; the
                    // instruction asks for a card in slot 0 while the slot 0 poll started in
                    // onActivityStarted keeps running.
                    if (primarySimState== TelephonyManager.SIM_STATE_UNKNOWN) {
                        setInstructions(context.getString(R.string.tc_sim_insert_sim_instructions))
                    }
                    // When either state is still outside 2..11, this call ends without a result.
                    if ((primarySimState in 2..11) &&
                        (secondarySimState in 2..11)
                    ) {
                        processSimState(primarySimState, secondarySimState)
                    }
                }
            } else {
                Log.e(getCLASS_NAME(), "testSlotWithIndex()", "TI_SIM_CARD_NOT_PRIMARY, Test Failed")
                addIssue(DiagnosticsConstants.TestIssue.TI_SIM_CARD_NOT_PRIMARY, DiagnosticsConstants.TestIssueSeverity.MEDIUM)
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    context.getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            }
        } catch (e: InterruptedException) {
            Log.e(getCLASS_NAME(), "testSlotWithIndex()", "InterruptedException: $e")
            removeTestSetActivityAction(actionId)
            setInterruptReason(BaseTest.InterruptReason.FAIL)
            interrupt()
        }
    }

    /**
     * Maps one slot's state to a result. Unknown, absent, permanently disabled, I/O error and
     * restricted fail with an API error issue. PIN, PUK and network lock give a warning, and ready
     * and not-ready pass. Any other value fails like the first group. Unlike isStatePassed,
     * NOT_READY passes here on every API level.
     */
    private fun processSimState(simState: Int) {
        when (simState) {
            TelephonyManager.SIM_STATE_UNKNOWN, TelephonyManager.SIM_STATE_ABSENT, TelephonyManager.SIM_STATE_PERM_DISABLED, TelephonyManager.SIM_STATE_CARD_IO_ERROR, TelephonyManager.SIM_STATE_CARD_RESTRICTED -> {
                Log.e(getCLASS_NAME(), "processSimState()", "Sim state: $simState, Test Failed")
                addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MEDIUM)
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    context.getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            }
            TelephonyManager.SIM_STATE_PIN_REQUIRED, TelephonyManager.SIM_STATE_PUK_REQUIRED, TelephonyManager.SIM_STATE_NETWORK_LOCKED -> {
                Log.d(getCLASS_NAME(), "processSimState()", "Sim state: $simState, Test passed with warning")
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_WARNING,
                    context.getString(R.string.test_case_result_general_TCR_WARNING, getTEST_NAME()),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            }
            TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_NOT_READY -> testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, getTEST_NAME()),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
            else -> {
                Log.e(getCLASS_NAME(), "processSimState()", "Sim state: $simState, Test Failed")
                addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MEDIUM)
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    context.getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK,
                    ""
                )
            }
        }
    }

    /**
     * Combines both slots. A pass needs both states passed, and a warning needs each slot passed
     * or warning with at least one warning; every other combination fails. Example: primary READY
     * with secondary PUK_REQUIRED gives a warning, while primary READY with secondary
     * CARD_IO_ERROR fails. Warning and failure both attach the two states as JSON result data with
     * an informative TI_SIM_CARD_NOT_PRIMARY issue.
     */
    private fun processSimState(primarySimState: Int, secondarySimState: Int) {
        val json = JSONObject()
        try {
            json.put("primary_sim_state", primarySimState)
            json.put("secondary_sim_state", secondarySimState)
        } catch (ignored: JSONException) {
        }
        val data: TestCaseData = TestCaseData.constructJsonData(DiagnosticsConstants.TestDataType.RESULT_JSON, json)
        Log.d(getCLASS_NAME(), "processSimState()", "isStatePassed(primarySimState) = " + isStatePassed(primarySimState) + "\nisStatePassed(secondarySimState) = " + isStatePassed(secondarySimState))
        Log.d(getCLASS_NAME(), "processSimState()", "isStateWarning(primarySimState) = " + isStateWarning(primarySimState) + "\nisStateWarning(secondarySimState) = " + isStateWarning(secondarySimState))
        if (isStatePassed(primarySimState) && isStatePassed(secondarySimState)) {
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, getTEST_NAME()),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
        } else if (isStateWarning(primarySimState) && isStatePassed(secondarySimState) ||
            isStateWarning(secondarySimState) && isStatePassed(primarySimState) ||
            isStateWarning(secondarySimState) && isStateWarning(primarySimState)
        ) {
            Log.d(getCLASS_NAME(), "processSimState()", "TI_SIM_CARD_NOT_PRIMARY, Test passed with warning")
            addIssue(DiagnosticsConstants.TestIssue.TI_SIM_CARD_NOT_PRIMARY, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE, data)
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_WARNING,
                context.getString(R.string.test_case_result_general_TCR_WARNING, getTEST_NAME()),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
        } else {
            Log.e(getCLASS_NAME(), "processSimState()", "TI_SIM_CARD_NOT_PRIMARY, Test Failed")
            addIssue(DiagnosticsConstants.TestIssue.TI_SIM_CARD_NOT_PRIMARY, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE, data)
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                context.getString(R.string.test_case_result_general_TCR_FAILURE, getTEST_NAME()),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
        }
    }

    /**
     * From API 26 NOT_READY also counts as passed, but below that only READY does, so on older
     * devices the pair path can fail a card that the single-slot path would pass.
     */
    private fun isStatePassed(state: Int): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            state == TelephonyManager.SIM_STATE_READY || state == TelephonyManager.SIM_STATE_NOT_READY
        } else {
            state == TelephonyManager.SIM_STATE_READY
        }
    }

    /**
     * Before delegating to the base failure handling, adds a medium TI_SIM_CARD_NOT_PRIMARY issue
     * if slot 0 is absent, and another if dual SIM was detected and slot 1 is absent; a device
     * missing both cards gets two issues. Setting isTestFailed also stops a pending insertion poll
     * at its next tick.
     */
    override fun handleFail() {
        if (!isSimSubscriptionActive(0)) {
            Log.e(getCLASS_NAME(), "handleFail()", "TI_SIM_CARD_NOT_PRIMARY, isSimSubscriptionActive(0) = false")
            addIssue(DiagnosticsConstants.TestIssue.TI_SIM_CARD_NOT_PRIMARY, DiagnosticsConstants.TestIssueSeverity.MEDIUM)
        }
        if (hasDualSim && !isSimSubscriptionActive(1)) {
            Log.e(getCLASS_NAME(), "handleFail()", "TI_SIM_CARD_NOT_PRIMARY, isSimSubscriptionActive(1) = false")
            addIssue(DiagnosticsConstants.TestIssue.TI_SIM_CARD_NOT_PRIMARY, DiagnosticsConstants.TestIssueSeverity.MEDIUM)
        }
        isTestFailed = true
        super.handleFail()
    }

    override fun onPermissionGranted() {}
    override fun onRetryButtonClicked() {}
    override fun onPassButtonClicked() {}
    /**
     * Guards against repeated clicks, so the activity result is set and fail() runs only on the
     * first one.
     */
    private var mFailButtonClicked = false
    override fun onFailButtonClicked() {
        Log.e(getCLASS_NAME(), "onFailButtonClicked()", "User clicked on the fail button.")
        if (!mFailButtonClicked) {
            isTestFailed = true
            mFailButtonClicked = true
            if (getMActivity() != null) {
                getMActivity()?.setTestCaseResult(DiagnosticsConstants.TestCaseResult.TCR_FAILURE);
            }
            fail()
        }
    }

    /*
     * check if device has dual sim feature
     */

    private fun hasDualSim():Boolean{
        // Either count above 1 marks the device as dual SIM, whether or not any card is inserted;
        // the supported modem count is only logged here.
        val manager = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // If the device is API Level 30 (android R) then can use
        // getSupportedModemCount and getActiveModemCount otherwise
        // check through getPhoneCount since the other methods won't exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val activeModemCount = manager.getActiveModemCount()

            Log.e(getCLASS_NAME(), "hasDualSim()", "activeModemCount : $activeModemCount")
            Log.e(getCLASS_NAME(), "hasDualSim()", "supportedModemCount : " + manager.getSupportedModemCount())

            return activeModemCount > 1
        } else {
            val phoneCount = manager.getPhoneCount()
            Log.e(getCLASS_NAME(),"hasDualSim()","phoneCount : " + phoneCount)
            return phoneCount > 1
        }
    }

    /**
     * Returns the supported modem count from API 30 and 0 below it, so the init clauses comparing
     * it with 1 and 2 cannot hold on older devices.
     */
    private fun totalSimCount(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val manager = context
                .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return manager.getSupportedModemCount()
        }
        return 0
    }

    /**
     * Used only by the init log; returns the network country code in lower case, or null when the
     * manager gives none.
     */
    private fun checkNetworkCountry(): String? {
        val manager = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return manager.getNetworkCountryIso()?.lowercase()
    }

    /**
     * Reports an eSIM only from API 28, when the eUICC service exists and is enabled. A missing
     * service or an older API gives false, which lets the second two-slot clause in init apply.
     */
    private fun hasEsim(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val manager = context
                .getSystemService(Context.EUICC_SERVICE) as? EuiccManager
                ?: return false
            return manager.isEnabled()
        }
        return false
    }
    /**
     * Only logged: the maximum number of active subscriptions from API 26, and 1 below it.
     */
    private fun checkSimSlotCount(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val simCount = manager.activeSubscriptionInfoCountMax
            Log.d("SimCardTest", "checkSimSlotCount()", "simCount : $simCount")
            return simCount
        } else {
            return 1
        }
    }

    /**
     * Uppercases the product model and returns true when it contains any of the four listed model
     * codes; a null model returns false.
     */
    fun isOnePlusUSModel():Boolean{
        var deviceModel: String? = SystemProperties.get("ro.product.model")
        if(deviceModel != null){
            deviceModel = deviceModel.uppercase()
            if(deviceModel != null){
                val special_models = mutableListOf<String>()
                special_models.add("CPH2451")
                special_models.add("CPH2583")
                special_models.add("CPH2603")
                special_models.add("CPH2417")
                if(special_models.isEmpty()){
                    return false
                }
                for(s in special_models){
                    if(deviceModel.contains(s)){
                        return true
                    }
                }
            }
            return false
        }

        return false
    }

    /**
     * Reads the multi-SIM property through the hidden android.os.SystemProperties.get(String) by
     * reflection. Any failure, including a missing method or a result that is not a String, prints
     * the stack trace and returns null; the value is only logged.
     */
    private fun getMultiSimConfig(): String? {
        val rez: String
        try {
            @SuppressLint("PrivateApi") val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            rez = get.invoke(null, "persist.radio.multisim.config") as String
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return rez
    }
    /**
     * From API 26, any state other than ABSENT counts as active, including UNKNOWN, so a slot
     * whose state is not yet known still ends the insertion poll. Below API 26 the slot counts
     * only if an active subscription reports that slot index, and a null manager or list gives
     * false.
     */
    private fun isSimSubscriptionActive(slotIndex: Int): Boolean {
        if (Build.VERSION.SDK_INT >= 26) {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val sim_state = tm.getSimState(slotIndex)
            return sim_state != TelephonyManager.SIM_STATE_ABSENT
        } else {
            val subscriptionManager: SubscriptionManager? = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager?
            if (subscriptionManager != null) {
                val subInfoList: List<SubscriptionInfo>? = subscriptionManager.getActiveSubscriptionInfoList()
                if (subInfoList != null) {
                    for (info in subInfoList) {
                        if (slotIndex == info.getSimSlotIndex()) {
                            return true
                        }
                    }
                }
            }
            return false
        }
    }


    /**
     * The warning states are exactly PIN, PUK and network lock, the same group the single-slot
     * mapping reports as a warning.
     */
    private fun isStateWarning(state: Int): Boolean {
        return state == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                state == TelephonyManager.SIM_STATE_PUK_REQUIRED ||
                state == TelephonyManager.SIM_STATE_NETWORK_LOCKED
    }

    /**
     * The answer does not depend on any SIM or device state.
     */
    override fun forceRun(): Boolean {
        return true
    }
}
