/*
 * Reports whether the device is protected by a lock. A secure keyguard, or enrolled fingerprints
 * on devices with fingerprint hardware, sets LOCK_CODE_ENABLED, and an insecure keyguard sets
 * PASSED. It runs on the thread that VerifyCheck.execute starts and wraps its work in checkStarted
 * and checkFinished. It reports itself as supported on every device.
 */
package com.syneto.verifyservice.checks;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.telephony.TelephonyManager;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

public final class SecurityLockCheck extends VerifyCheck {

    private static final String CLASS_NAME = "SecurityLockCheck";

    public SecurityLockCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.SECURITY_LOCK;
    }

    @Override
    public void run() {
        checkStarted();

        KeyguardManager iKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        TelephonyManager iTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // isDeviceSecure tells whether a PIN, pattern or password lock is set. If no keyguard
        // service is returned, neither branch runs and the status keeps whatever the
        // VerifyCheckStatus constructor gave it.
        if (iKeyguardManager != null && iKeyguardManager.isDeviceSecure()) {
            Log.d(CLASS_NAME, "run()", "Security lock is enabled");

            verifyCheckStatus.setCheckStatus(CheckStatus.LOCK_CODE_ENABLED);
        } else if (iKeyguardManager != null && !iKeyguardManager.isDeviceSecure()) {
            Log.d(CLASS_NAME, "run()", "Security lock is not enabled.");

            verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
        }

        // This runs after the keyguard test, so enrolled fingerprints turn a PASSED result into
        // LOCK_CODE_ENABLED. With no enrolment or no hardware, the keyguard result stands
        // unchanged.
        try {
            FingerprintManager fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager != null &&
                    fingerprintManager.isHardwareDetected()) {

                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    Log.d(CLASS_NAME, "run()", "No fingerprints are used for authentication");
                } else {
                    verifyCheckStatus.setCheckStatus(CheckStatus.LOCK_CODE_ENABLED);
                }
            } else {
                Log.d(CLASS_NAME, "run()", "Fingerprint hardware not available");
            }
        } catch (SecurityException e) {
            Log.e(CLASS_NAME, "run()", "Required permissions are not granted");
            e.printStackTrace();
        }

        checkFinished();
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
