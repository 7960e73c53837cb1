package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

/**
 * Find My (iPhone) exists only on iOS devices, as in the diagnostics FMITest.
 * isSupported() returns false, so execute() reports NOT_SUPPORTED and does not start the empty
 * run().
 */
public final class FMICheck extends VerifyCheck {

    private static final String CLASS_NAME = "FMICheck";

    public FMICheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        // CHECK is set after super() so the NOT_SUPPORTED result is reported under FIND_MY; no
        // permissions are listed because run() does nothing.
        CHECK = CheckType.FIND_MY;
    }

    @Override
    public boolean isSupported() {
        // A constant false means this check never runs on any Android device.
        return false;
    }

    @Override
    public void run() {
    }
}
