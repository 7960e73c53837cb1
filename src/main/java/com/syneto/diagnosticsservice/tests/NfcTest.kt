/*
 * Declares the interactive NFC test case: its identity fields, its NfcTestActivity screen, and the
 * support decision made in the companion. isSupported() delegates to isTestSupported(), which
 * prefers the device information flag. It probes the platform only when that flag is absent or is
 * neither true nor false. The companion also holds the singleton registered by the constructor.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcManager

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.NfcTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

import java.util.Locale

class NfcTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {

    init {
        instance = this
        CLASS_NAME = "NfcTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_NFC
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val testSupported = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $testSupported")
        return testSupported
    }
    override fun getTestActivity(): Class<*>? {
        return NfcTestActivity::class.java
    }

    companion object {
        var instance: NfcTest? = null
        /**
         * Returns the first instance created; arguments passed to later calls are ignored.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            if (instance == null) {
                instance = NfcTest(context, sessionConfiguration)
            }
            return instance!!
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_nfc_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_nfc_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        /**
         * An isNFCSupported value of true or false, in any letter case, decides the answer
         * outright. For example, "TRUE" returns true without touching the platform. Null, or any
         * other text such as "unknown", falls through to the FEATURE_NFC check and then to the
         * adapter check. The adapter is fetched first so it can be logged, but it is consulted
         * last.
         */
        fun isTestSupported(context: Context): Boolean {
            val nfcManager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
            val nfcAdapter = nfcManager?.defaultAdapter

            val nfc = DeviceInformation.getInstance(context).isNFCSupported
            if (nfc != null) {
                val nfcBool = nfc.lowercase(Locale.ROOT)
                if (nfcBool == "true") {
                    return true
                }
                if (nfcBool == "false") {
                    return false
                }
            }
            val hasNFCHardware = hasNFC(context);
            Log.d("NfcTest", "nfcAdapter: $nfcAdapter hasNFCHardware: $hasNFCHardware")
            if (hasNFCHardware){
                return true;
            }
            if (nfcAdapter != null){
                return true;
            }
            return false
        }

        private fun hasNFC(context: Context): Boolean {
            val packageManager = context.packageManager
            return packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }
    }
    override fun run(context: Context) {
    }
}
