/*
 * Implements the interactive NFC chip check, which passes when the device's default NfcAdapter is
 * present and enabled. run() resolves the adapter and caches it in nfcAdapter. A missing adapter
 * fails at once, an enabled one passes at once, and a disabled one hands over to startActivity()
 * and waits for a result button. The init block configures that screen so only the fail button is
 * enabled. Its handler re-reads the adapter state, so a user who turns NFC on before pressing it
 * still gets a pass.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.view.View

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.TestBaseActivity
import com.syneto.diagnosticsservice.ui.TestCaseActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class NfcChipTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration), TestBaseActivity.ResultButtonListener {
    /**
     * Null until run() sets it. handleResult() reads this cached value, so it reports
     * TI_NFC_DISABLED if it is called before run() has found an adapter.
     */
    private var nfcAdapter: NfcAdapter? = null

    init {
        instance = this
        CLASS_NAME = "NfcChipTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_CHIPSET_NFC
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
        setInstructions(context.getString(R.string.tc_nfc_enable_action))
        setAction(context.getString(R.string.action_fail_if_component_malfunction))
        setHelpViewInstructions(context.getString(R.string.tc_chipset_nfc_help_instructions))
        setAdditionalInfo(context.getString(R.string.tc_chipset_nfc_help_additional_information))
        setTips(context.getString(R.string.tc_chipset_nfc_help_tips))
        setProgressBarVisibility(View.INVISIBLE)
        // Together with setResultButtonListener(this) below, this routes button clicks to the
        // overrides in this class. With retry and pass disabled, onFailButtonClicked() is the only
        // path back from the screen.
        setListenToResultButtons(true)
        setRetryButtonEnabled(false)
        setFailureButtonEnabled(true)
        setPassedButtonEnabled(false)
        setResultButtonListener(this)
    }

    /**
     * Support is decided in two steps: the FEATURE_NFC system feature wins if present, and
     * otherwise the answer falls back to whether a default adapter exists. For example, a device
     * without the feature flag but with an adapter is still supported.
     */
    override fun isSupported(): Boolean {
        val testSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $testSupported")
        val hasNFCHardware = hasNFC(context);
        Log.d("NfcChipTest", "nfcAdapter: $nfcAdapter hasNFCHardware: $hasNFCHardware")
        if (hasNFCHardware){
            return true
        }
        return testSupported
    }

    private fun hasNFC(context: Context): Boolean {
        val packageManager = context.packageManager
        return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
    }

    override fun getTestActivity(): Class<*>? {
        return TestCaseActivity::class.java
    }

    override fun run(context: Context) {
        Log.d(CLASS_NAME, "run()", "Start '" + TEST_NAME + "' for device")
        testCaseStarted(-1)

        // The as? cast leaves nfcManager null if the service is absent, so a missing service and a
        // missing default adapter both end in the same failure below.
        val nfcManager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
        if (nfcManager != null) {
            nfcAdapter = nfcManager.defaultAdapter
        }

        // A missing adapter is recorded as an OS API error of MAJOR severity rather than as a
        // disabled radio, and run() returns without showing any screen.
        if (nfcAdapter == null) {
            Log.e(CLASS_NAME, "run()", "TI_OPERATING_SYSTEM_API_ERROR, Could not initialize NfcAdapter class, nfcAdapter = null")
            val issueData = this.createInitializationIssueData(NfcAdapter::class.java, "Could not initialize NfcAdapter class.")
            addIssue(DiagnosticsConstants.TestIssue.TI_OPERATING_SYSTEM_API_ERROR, DiagnosticsConstants.TestIssueSeverity.MAJOR, issueData)
            testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME), DiagnosticsConstants.TestResultSource.SERVICE, DiagnosticsConstants.ErrorCode.EDGS_OK, "")
            return
        }

        else {
            // A disabled adapter is the only case that shows the interactive screen; an enabled
            // one is judged immediately by handleResult().
            if (!nfcAdapter!!.isEnabled) {
                Log.d(CLASS_NAME, "run()", "nfcAdapter is not enabled")
                startActivity()
            }else {
                handleResult()
            }
        }
    }

    override fun onRetryButtonClicked() {
        // do nothing, this test case does not have this button
    }

    override fun onFailButtonClicked() {
        Log.e(CLASS_NAME, "onFailButtonClicked()", "User clicked on the fail button")
        // Although this is the fail button, the result comes from the adapter's current state, so
        // pressing it after enabling NFC passes the case.
        handleResult()
    }

    /**
     * Both the enabled-adapter path of run() and the fail button end here. The adapter state at
     * that moment alone decides between a pass and a failure carrying an INFORMATIVE
     * TI_NFC_DISABLED issue.
     */
    private fun handleResult() {
        if (nfcAdapter != null && nfcAdapter!!.isEnabled) {
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
        } else {
            Log.e(
                CLASS_NAME,
                "handleResult()",
                "TI_NFC_DISABLED, nfcAdapter is disabled"
            )
            addIssue(
                DiagnosticsConstants.TestIssue.TI_NFC_DISABLED,
                DiagnosticsConstants.TestIssueSeverity.INFORMATIVE
            )
            testCaseFinished(
                DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                context.getString(
                    R.string.test_case_result_general_TCR_FAILURE,
                    TEST_NAME
                ),
                DiagnosticsConstants.TestResultSource.SERVICE,
                DiagnosticsConstants.ErrorCode.EDGS_OK,
                ""
            )
        }
    }

    override fun onPermissionGranted() {
        // do nothing
    }

    override fun onPassButtonClicked() {
        // do nothing, this test case does not have this button
    }

    override fun forceRun(): Boolean {
        return true
    }

    companion object {
        var instance: NfcChipTest? = null
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (NfcChipTest.instance == null) {
                NfcChipTest.instance = NfcChipTest(context, sessionConfiguration)
            }
            return NfcChipTest.instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_chipset_nfc_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_chipset_nfc_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * Reports support only from the presence of a default adapter; isSupported() consults this
         * only when the FEATURE_NFC check is false.
         */
        fun isTestSupported(context: Context): Boolean {
            val nfcManager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager

            // if NFC is not supported, the adapter will be null
            return nfcManager?.defaultAdapter != null
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }
}
