package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

/**
 * Android gives apps no way to read the carrier (network) lock state.
 * isSupported() returns false, so execute() reports NOT_SUPPORTED and does not start the empty
 * run().
 */
public final class CarrierLockCheck extends VerifyCheck {

    private static final String CLASS_NAME = "CarrierLockCheck";

    public CarrierLockCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        // The check type is set even though the check never runs.
        CHECK = CheckType.CARRIER_LOCK;
    }

    @Override
    public boolean isSupported() {
        // This is always false, so every device reports the check as not supported.
        return false;
    }

    @Override
    public void run() {
    }
}
