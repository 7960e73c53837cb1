package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

/**
 * Device Enrollment Program enrollment exists only on iOS devices.
 * isSupported() returns false, so execute() reports NOT_SUPPORTED and does not start the empty
 * run().
 */
public final class DEPCheck extends VerifyCheck {

    private static final String CLASS_NAME = "DEPCheck";

    public DEPCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        // The check type is set even though run() never does anything.
        CHECK = CheckType.DEP;
    }

    @Override
    public boolean isSupported() {
        // This is always false, so the check is not supported on any device.
        return false;
    }

    @Override
    public void run() {
    }
}
