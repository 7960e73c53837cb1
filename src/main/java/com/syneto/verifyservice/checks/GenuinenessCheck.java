package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

/**
 * Android gives apps no local way to prove the device is genuine.
 * isSupported() returns false, so execute() reports NOT_SUPPORTED and does not start the empty
 * run().
 */
public final class GenuinenessCheck extends VerifyCheck {

    private static final String CLASS_NAME = "GenuinenessCheck";

    public GenuinenessCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        // CHECK is set after super() so the NOT_SUPPORTED result is reported under GENUINENESS; no
        // permissions are listed because run() does nothing.
        CHECK = CheckType.GENUINENESS;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void run() {
    }
}
