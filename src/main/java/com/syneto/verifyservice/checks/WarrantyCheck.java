/*
 * Check of type WARRANTY whose isSupported always returns false, so execute reports NOT_SUPPORTED
 * through the listener and never starts a thread for the empty run.
 */
package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

public final class WarrantyCheck extends VerifyCheck {

    private static final String CLASS_NAME = "WarrantyCheck";

    public WarrantyCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.WARRANTY;
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void run() {
    }
}
