/*
 * Registers the fingerprint chip check as a diagnostics test case whose run reports a pass
 * straight away, so the outcome rests entirely on the support query. Construction sets the test's
 * identity, type and permission list and stores the object in the companion, and getInstance hands
 * back that stored object. isTestSupported decides in a fixed order: a device-level ignore flag
 * first, then the fingerprint system service, then the package manager feature flag.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.Context
import android.hardware.fingerprint.FingerprintManager

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

/**
 * Check if the device has a fingerprint chip by checking if the hardware is available
 *
 */
class FingerprintChipTest(
    cx: Context,
    sessionConfiguration: DiagnosticsSessionConfig?
) :
    BaseTest(cx, sessionConfiguration) {
    init {
        // Storing the new object here means later getInstance calls return it, even when it was
        // built with the constructor directly.
        instance = this
        CLASS_NAME = "FingerprintChipTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_CHIPSET_FINGERPRINT
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        REQUIRED_PERMISSIONS = getNeededPermissions()
        // Called after the fields above, so it runs with the ID, type, name, description and
        // permissions already assigned.
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val isTestSupported: Boolean = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isTestSupported")
        return isTestSupported
    }

    override fun getTestActivity(): Class<*>? {
        return null
    }

    override fun run(context: Context) {
        val METHOD_TAG = "run()"
        Log.d(CLASS_NAME, METHOD_TAG, "Start '$TEST_NAME' for device")
        testCaseStarted(-1)
        // No hardware is probed here: every call reports a pass with an OK error code and an empty
        // trailing string.
        testCaseFinished(
            DiagnosticsConstants.TestCaseResult.TCR_PASSED,
            context.getString(R.string.test_case_result_general_TCR_PASSED, TEST_NAME),
            DiagnosticsConstants.TestResultSource.SERVICE,
            DiagnosticsConstants.ErrorCode.EDGS_OK, ""
        )
    }

    /**
     * Information for each TestCase
     */
    companion object {
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // The first call builds and caches the test; later calls return the cached object and
            // ignore both arguments.
            instance = instance ?: FingerprintChipTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_chipset_fingerprint_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_chipset_fingerprint_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.USE_FINGERPRINT)
        }

        var instance: FingerprintChipTest? = null
        fun isTestSupported(context: Context): Boolean {

            // The DeviceInformation override wins over any hardware query.
            if (DeviceInformation.shouldIgnoreFingerPrint()) {
                return false
            }

            try {
                val fingerprintManager = context
                    .getSystemService("fingerprint")
                if (fingerprintManager != null) {
                    // A present service that reports no hardware does not return false yet;
                    // control falls through to the feature flag check below.
                    if ((fingerprintManager as FingerprintManager).isHardwareDetected()) {
                        return true
                    }
                } else {
                    return false
                }

                // Example: the service is present, isHardwareDetected is false and the feature is
                // declared, so the result is true; without the feature it is false.
                if (context.getPackageManager()
                        .hasSystemFeature("android.hardware.fingerprint")
                ) {
                    return true
                }
                return false
            } catch (se: SecurityException) {
                Log.e("FingerprintChipTest", "isTestSupported()", "SecurityException: $se")
                se.printStackTrace()
                return false
            }
        }
    }
}
