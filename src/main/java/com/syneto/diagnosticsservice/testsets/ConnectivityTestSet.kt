/*
 * Defines the connectivity test set, an interactive group of radio and network checks covering
 * network, Bluetooth, GPS, SIM, Wi-Fi, mobile data, calls, NFC and eSIM. The companion object
 * supplies the set's name, description, type and case list without an instance, and maps each case
 * constant to a new test object. The init block copies the same name, description and type into
 * the base class fields. start() hands control to the base class's runTestCasesOneByOne.
 */
package com.syneto.diagnosticsservice.testsets

import android.content.Context

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.BluetoothTest
import com.syneto.diagnosticsservice.tests.CallTest
import com.syneto.diagnosticsservice.tests.ESimTest
import com.syneto.diagnosticsservice.tests.GpsTest
import com.syneto.diagnosticsservice.tests.MobileDataTest
import com.syneto.diagnosticsservice.tests.NetworkTest
import com.syneto.diagnosticsservice.tests.NfcTest
import com.syneto.diagnosticsservice.tests.SimCardTest
import com.syneto.diagnosticsservice.tests.WifiTest
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.testsets.common.DiagnosticTestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig

class ConnectivityTestSet(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : DiagnosticTestSet(cx, sessionConfiguration){
    companion object {
        /**
         * Holds the object built by the most recent getInstance call and is replaced on every
         * call; it stays null until getInstance is first called.
         */
        var instance: ConnectivityTestSet? = null

        /**
         * Always constructs a new ConnectivityTestSet rather than reusing the stored one, so any
         * earlier instance is dropped from this field.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): DiagnosticTestSet{
            instance = ConnectivityTestSet(context, sessionConfiguration)
            return instance!!
        }

        fun getLastInstance(): DiagnosticTestSet? = instance

        fun getTestSetName(context: Context): String  = context.getString(R.string.ts_connectivity_name)
        fun getTestSetDescription(context: Context): String  = context.getString(R.string.ts_connectivity_description)
        fun getTestSetExecutionType() = DiagnosticsConstants.TestType.TT_INTERACTIVE
        /**
         * The order here differs from the branch order in getTestCase; callers that need a
         * sequence should take it from this array.
         */
        fun getTestCases() = arrayOf(
            DiagnosticsConstants.TestCase.TC_NETWORK,
            DiagnosticsConstants.TestCase.TC_BLUETOOTH,
            DiagnosticsConstants.TestCase.TC_GPS,
            DiagnosticsConstants.TestCase.TC_SIM,
            DiagnosticsConstants.TestCase.TC_WIFI,
            DiagnosticsConstants.TestCase.TC_MOBILE_DATA,
            DiagnosticsConstants.TestCase.TC_CALL,
            DiagnosticsConstants.TestCase.TC_NFC,
            DiagnosticsConstants.TestCase.TC_ESIM,
        )
        /**
         * Builds a fresh test object on every call, passing the same context and session
         * configuration through. Any case constant not listed in getTestCases falls to else and
         * returns null, so callers must handle null.
         */
        fun getTestCase(context: Context, testCase: DiagnosticsConstants.TestCase, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest? {
            return when(testCase){
                DiagnosticsConstants.TestCase.TC_NETWORK -> NetworkTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_BLUETOOTH -> BluetoothTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_GPS-> GpsTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_NFC -> NfcTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_SIM -> SimCardTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_WIFI -> WifiTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_CALL -> CallTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_MOBILE_DATA -> MobileDataTest(context, sessionConfiguration)
                DiagnosticsConstants.TestCase.TC_ESIM -> ESimTest(context, sessionConfiguration)
                else -> null
            }
        }
    }

    init {
        setCLASS_NAME("ConnectivityTestSet")
        setTEST_SET_ID(DiagnosticsConstants.TestSet.TS_CONNECTIVITY)
        setTEST_SET_TYPE(DiagnosticsConstants.TestType.TT_INTERACTIVE)
        // Reads context from the base class, not the cx parameter, and uses the same string
        // lookups as the companion so both report identical text.
        setTEST_SET_NAME(getTestSetName(context))
        setTEST_SET_DESCRIPTION(getTestSetDescription(context))
    }

    override fun start() {
        this.runTestCasesOneByOne()
    }

    /**
     * Returning true marks this set as running its cases in its own activity.
     */
    override fun useOwnActivity(): Boolean {
        return true
    }
}
