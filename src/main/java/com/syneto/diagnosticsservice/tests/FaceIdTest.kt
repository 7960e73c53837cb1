/*
 * Declares an interactive face-biometric test whose user-facing part is hosted by
 * FaceIdTestActivity, while run() has no body. Support is decided in the companion, which asks
 * BiometricManagerCompat about a single face request built once. If that request is not ready for
 * use, a fixed chain of checks logs the first failing reason and the answer is false. The instance
 * is shared through the companion in the same way as the other tests.
 */
package com.syneto.diagnosticsservice.tests

import android.content.Context
import com.syneto.diagnosticsservice.R
import com.syneto.diagnosticsservice.tests.common.BaseTest
import com.syneto.diagnosticsservice.ui.FaceIdTestActivity
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestType
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig
import dev.skomlach.biometric.compat.BiometricApi
import dev.skomlach.biometric.compat.BiometricAuthRequest
import dev.skomlach.biometric.compat.BiometricConfirmation
import dev.skomlach.biometric.compat.BiometricManagerCompat
import dev.skomlach.biometric.compat.BiometricType

class FaceIdTest(cx: Context, sessionConfiguration: DiagnosticsSessionConfig?) :
    BaseTest(cx, sessionConfiguration) {

    init {
        instance = this

        CLASS_NAME = "FaceIdTest"
        TEST_CASE_ID = TestCase.TC_FACE_ID
        TEST_CASE_TYPE = TestType.TT_INTERACTIVE
        TEST_NAME = getTestCaseName(context)
        TEST_DESCRIPTION = getTestCaseDescription(context)

        initCastStatus()
    }

    override fun isSupported(): Boolean {
        // Delegates to the companion check, so the biometric state is queried again on each call
        // rather than cached in a field.
        return isTestSupported()
    }

    override fun getTestActivity(): Class<*>? {
        // Unlike the automatic tests, which return null, this returns an activity class.
        return FaceIdTestActivity::class.java
    }

    override fun run(context: Context) {
    }

    companion object {
        var instance: FaceIdTest? = null
        /**
         * Kept separately because the companion's isTestSupported() cannot read the instance's
         * CLASS_NAME field.
         */
        private val CLASS_NAME: String = "FaceIdTest"

        /**
         * A stored instance is returned regardless of the arguments; only the first call
         * constructs one.
         */
        fun getInstance(context: Context, sessionConfiguration: DiagnosticsSessionConfig?): BaseTest =
            instance ?: FaceIdTest(context, sessionConfiguration).also { instance = it }

        fun getTestCaseName(context: Context): String {
            return context.getString(R.string.tc_face_id_name)
        }

        fun getTestCaseDescription(context: Context): String {
            return context.getString(R.string.tc_face_id_description)
        }

        fun getTestCaseExecutionType(): TestType {
            return TestType.TT_INTERACTIVE
        }

        /**
         * One request object is reused by every check in isTestSupported(), so all of them ask
         * about the same face biometric.
         */
        private val faceId = BiometricAuthRequest(
            BiometricApi.AUTO,
            BiometricType.BIOMETRIC_FACE,
            BiometricConfirmation.ANY
        )

        fun getNeededPermissions(): Array<String> {
            return arrayOf()
        }

        fun isTestSupported(): Boolean {
            // Readiness alone decides the result; the branches below only choose a log message.
            if (BiometricManagerCompat.isBiometricReadyForUsage(faceId)) {
                Log.d(CLASS_NAME, "isSupported", "FaceId Test is supported")
                return true
            }

            // The checks run in order: permissions, hardware or app, enrolment, temporary lock,
            // permanent lock. Only the first failing one is logged; with no permission and nothing
            // enrolled, only the permission message appears.
            if (!BiometricManagerCompat.hasPermissionsGranted(faceId)) {
                Log.d(CLASS_NAME, "isSupported", "No permissions for faceId")
            } else if (!BiometricManagerCompat.isHardwareDetected(faceId) || !BiometricManagerCompat.isBiometricAppEnabled()) {
                Log.d(CLASS_NAME, "isSupported", "No hardware for faceId")
            } else if (!BiometricManagerCompat.hasEnrolled(faceId)) {
                Log.d(CLASS_NAME, "isSupported", "No enrolled biometric for faceId")
            } else if (BiometricManagerCompat.isLockOut(faceId, false)) {
                Log.d(CLASS_NAME, "isSupported", "Biometric sensor temporary locked for faceId")
            } else if (BiometricManagerCompat.isBiometricSensorPermanentlyLocked(faceId, false)) {
                Log.d(CLASS_NAME, "isSupported", "Biometric sensor permanently locked for faceId")
            } else {
                // Reached when every specific check passes but the request was still not ready.
                Log.d(CLASS_NAME, "isSupported", "Unexpected error state for faceId")
            }

            // Every path that is not ready ends here.
            Log.d(CLASS_NAME, "isSupported", "FaceId Test is not supported")
            return false
        }
    }
}
