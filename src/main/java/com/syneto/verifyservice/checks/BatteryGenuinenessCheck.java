package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

/**
 * Android gives apps no way to read whether the battery is genuine.
 * isSupported() returns false, so execute() reports NOT_SUPPORTED and does not start the empty
 * run().
 */
public final class BatteryGenuinenessCheck extends VerifyCheck {

    private static final String CLASS_NAME = "BatteryGenuinenessCheck";

    public BatteryGenuinenessCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        // The check type is set even though the check never runs.
        CHECK = CheckType.BATTERY_GENUINENESS;
    }

    @Override
    public boolean isSupported() {
        // This is always false, so the check is reported as not supported on every device.
        return false;
    }

    @Override
    public void run() {
    }
}
