package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

/**
 * Jailbreak detection applies only to iOS devices; RootCheck covers Android.
 * isSupported() returns false, so execute() reports NOT_SUPPORTED and does not start the empty
 * run().
 */
public final class JailbreakCheck extends VerifyCheck {

    private static final String CLASS_NAME = "JailbreakCheck";

    public JailbreakCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        // CHECK is set after super() so the NOT_SUPPORTED result is reported under JAILBREAK; no
        // permissions are needed.
        CHECK = CheckType.JAILBREAK;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void run() {
    }
}
