/*
 * Sets its status between checkStarted and checkFinished from a single DeviceInformation query.
 * The check declares READ_PHONE_STATE and is supported for any eSIM support state other than
 * UNSUPPORTED.
 */
package com.syneto.verifyservice.checks;

import android.Manifest;
import android.content.Context;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.mmrservice.DeviceInformation;

/**
 * Reports DEVICE_ESIM_ACTIVATED when an eSIM subscription is active, and PASSED when none is.
 * Supported where the device has an eUICC, as in the diagnostics ESimTest.
 */
public final class ESimCheck extends VerifyCheck {

    private static final String CLASS_NAME = "ESimCheck";

    public ESimCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.ESIM;
        // Reading the subscription state needs READ_PHONE_STATE, so the check declares it as
        // needed.
        NEEDED_PERMISSIONS = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
    }

    @Override
    public void run() {
        checkStarted();

        // An active eSIM subscription fails the check with DEVICE_ESIM_ACTIVATED; no active
        // subscription passes it.
        if (DeviceInformation.isESimSubscriptionActive(mContext)) {
            Log.d(CLASS_NAME, "run()", "eSIM subscription is active");

            verifyCheckStatus.setCheckStatus(CheckStatus.DEVICE_ESIM_ACTIVATED);
        } else {
            verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
        }

        checkFinished();
    }

    @Override
    public boolean isSupported() {
        // Every support state except UNSUPPORTED counts as supported.
        return DeviceInformation.getESimSupportState(mContext) != DeviceInformation.ESimSupportState.UNSUPPORTED;
    }
}
