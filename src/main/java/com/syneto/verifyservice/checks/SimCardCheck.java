/*
 * Decides whether a SIM card is in use. No active subscription gives PASSED. An active one gives
 * SIM_CARD_INSERTED, unless the SIM state is unknown and no phone number can be read. It needs
 * READ_PHONE_STATE and is supported only where the telephony feature exists.
 */
package com.syneto.verifyservice.checks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.mmrservice.DeviceInformation;

public final class SimCardCheck extends VerifyCheck {

    private static final String CLASS_NAME = "SimCardCheck";

    public SimCardCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.SIM_CARD;
        NEEDED_PERMISSIONS = new String[]{
                Manifest.permission.READ_PHONE_STATE
        };
    }

    @Override
    public void run() {
        checkStarted();

        if (DeviceInformation.isSimSubscriptionActive(mContext)) {
            TelephonyManager iTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (iTelephonyManager != null) {
                // With an active subscription but SIM_STATE_UNKNOWN, the line-1 number decides. A
                // readable number counts as an inserted card, and null gives PASSED.
                if (iTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                    String iPhoneNumber = null;
                    // The SecurityException is swallowed and the number stays null, so a missing
                    // permission at this point ends in PASSED.
                    try {
                        iPhoneNumber = iTelephonyManager.getLine1Number();
                    } catch (SecurityException e) { }
                    if (iPhoneNumber == null) {
                        verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
                    } else {
                        verifyCheckStatus.setCheckStatus(CheckStatus.SIM_CARD_INSERTED);
                    }
                } else {
                    verifyCheckStatus.setCheckStatus(CheckStatus.SIM_CARD_INSERTED);
                }
            } else {
                // The subscription is active but the telephony service could not be obtained, so
                // the outcome is UNKNOWN.
                verifyCheckStatus.setCheckStatus(CheckStatus.UNKNOWN);
            }
        } else {
            verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
        }
        checkFinished();
    }

    @Override
    public boolean isSupported() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
