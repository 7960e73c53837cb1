/*
 * Check of type XIAOMI_ACCOUNT that always reports itself unsupported. execute therefore sends a
 * NOT_SUPPORTED status through the listener and never starts a thread for run.
 */
package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

public final class XiaomiAccountCheck extends VerifyCheck {

    private static final String CLASS_NAME = "XiaomiAccountCheck";

    public XiaomiAccountCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.XIAOMI_ACCOUNT;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void run() {
        // Not implemented...
    }
}
