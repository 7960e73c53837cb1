package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.mmrservice.DeviceInformation;

/**
 * Reports MEMORY_CARD_INSERTED when a removable storage volume is mounted, and PASSED when none is.
 * Not supported when the device information says that the model has no memory card slot.
 */
public final class MemoryCardCheck extends VerifyCheck {

    private static final String CLASS_NAME = "MemoryCardCheck";

    public MemoryCardCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        // No permissions are listed, so run() starts without a permission request.
        CHECK = CheckType.MEMORY_CARD;
    }

    @Override
    public void run() {
        checkStarted();

        // The status comes from DeviceInformation.hasSDCardSlot; true is reported as
        // MEMORY_CARD_INSERTED, and false as PASSED.
        if (DeviceInformation.hasSDCardSlot(mContext)) {
            Log.d(CLASS_NAME, "run()", "Memory card is inserted");

            verifyCheckStatus.setCheckStatus(CheckStatus.MEMORY_CARD_INSERTED);
        } else {
            verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
        }

        checkFinished();
    }

    @Override
    public boolean isSupported() {
        // Only an explicit "false" from the server rules the check out; an unknown value keeps it.
        return !"false".equalsIgnoreCase(DeviceInformation.getInstance(mContext).isSDCardSupported());
    }
}
