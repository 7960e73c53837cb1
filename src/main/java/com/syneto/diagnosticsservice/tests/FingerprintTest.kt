/*
 * Runs the interactive fingerprint test in two stages: run checks the fingerprint service itself
 * and either ends the test with a result or calls startActivity, and the screen named by
 * getTestActivity carries on from there. Construction fills in the test identity and stores the
 * object in the companion, which getInstance reuses. isTestSupported follows the same order as the
 * chip check: an ignore flag, then the system service, then the package manager feature. Unlike
 * the chip check, it treats a SecurityException as supported, and forceRun is overridden to return
 * true.
 */
package com.syneto.diagnosticsservice.tests

import android.Manifest
import android.content.Context
import android.hardware.fingerprint.FingerprintManager

import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.FingerprintTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import com.syneto.mmrservice.DeviceInformation

/**
 * Fails when the fingerprint hardware is reported unavailable, otherwise starts
 * FingerprintTestActivity for the interactive part of the test.
 *
 */
class FingerprintTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) : BaseTest(cx, sessionConfiguration) {
    init {
        // Storing the object here makes later getInstance calls return it, whichever way it was
        // built.
        instance = this
        CLASS_NAME = "FingerprintTest"
        TEST_CASE_ID = DiagnosticsConstants.TestCase.TC_FINGERPRINT
        TEST_CASE_TYPE = DiagnosticsConstants.TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)
        REQUIRED_PERMISSIONS = getNeededPermissions()
        initCastStatus()
    }

    override fun isSupported(): Boolean {
        val isTestSupported: Boolean = isTestSupported(context)
        Log.d(CLASS_NAME, "isSupported: $isTestSupported")
        return isTestSupported
    }

    override fun getTestActivity(): Class<*>? {
        return FingerprintTestActivity::class.java
    }

    override fun run(context: Context) {
        val METHOD_TAG = "run()"
        Log.d(CLASS_NAME, METHOD_TAG, "Start '$TEST_NAME' for device")
        testCaseStarted(-1)

        val system = context.getSystemService(Context.FINGERPRINT_SERVICE)
        // The type check turns a missing service, or one of another type, into null, and a null
        // manager skips the hardware check entirely.
        val fpManager = if (system is FingerprintManager) system else null
        try {
            // Only an explicit false from isHardwareDetected fails the test; a null manager or a
            // thrown SecurityException both fall through to startActivity.
            if (fpManager != null && !fpManager.isHardwareDetected()) {
                Log.e(
                    CLASS_NAME,
                    METHOD_TAG, "TI_BIOMETRIC_AUTHENTICATION_HW_UNAVAILABLE, Test Failed"
                )
                // The critical issue is added before testCaseFinished, so it is recorded ahead of
                // the failure result.
                addIssue(
                    DiagnosticsConstants.TestIssue.TI_BIOMETRIC_AUTHENTICATION_HW_UNAVAILABLE,
                    DiagnosticsConstants.TestIssueSeverity.CRITICAL
                )
                testCaseFinished(
                    DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                    context.getString(R.string.test_case_result_general_TCR_FAILURE, TEST_NAME),
                    DiagnosticsConstants.TestResultSource.SERVICE,
                    DiagnosticsConstants.ErrorCode.EDGS_OK, ""
                )
                // Returning here keeps the activity from starting after a result has already been
                // reported.
                return
            }
        } catch (se: SecurityException) {
            // hardware state could not be read; continue with the interactive test
        }
        // Reached when the hardware is detected, the manager is null or the check threw.
        startActivity()
    }

    /**
     * Always returns true; FingerprintChipTest does not override this method.
     */
    override fun forceRun(): Boolean {
        return true
    }

    /**
     * Information for each TestCase
     */
    companion object {
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest {
            // The first call builds and caches the test; later calls return the cached object and
            // ignore both arguments.
            instance = instance ?: FingerprintTest(context, sessionConfiguration)
            return instance as BaseTest
        }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_fingerprint_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_fingerprint_description)
        }

        fun getTestCaseExecutionType(): DiagnosticsConstants.TestType {
            return DiagnosticsConstants.TestType.TT_INTERACTIVE
        }

        fun getNeededPermissions(): Array<String> {
            return arrayOf(Manifest.permission.USE_FINGERPRINT)
        }

        var instance: FingerprintTest? = null
        fun isTestSupported(context: Context): Boolean {
            // The device-level ignore flag is checked before any service call.
            if (DeviceInformation.shouldIgnoreFingerPrint()) {
                return false
            }
            try {
                val fingerprintManager = context
                    .getSystemService("fingerprint")
                if (fingerprintManager != null) {
                    // A present service without detected hardware falls through to the package
                    // manager feature flag.
                    if ((fingerprintManager as FingerprintManager).isHardwareDetected()) {
                        return true
                    }
                } else {
                    // A null service ends the check as unsupported without consulting the feature
                    // flag.
                    return false
                }

                if (context.getPackageManager()
                        .hasSystemFeature("android.hardware.fingerprint")
                ) {
                    return true
                }
                return false
            } catch (se: SecurityException) {
                Log.e("FingerprintChipTest", "isTestSupported()", "SecurityException: $se")
                se.printStackTrace()
                // Unlike FingerprintChipTest, a SecurityException here reports the test as
                // supported.
                return true
            }
        }
    }
}
