/*
 * Infers factory reset protection from the presence of an account of the queried type, using the
 * same account query as GoogleAccountCheck. Only the check type and the status for a non-empty
 * result differ. The constructor lists GET_ACCOUNTS as the needed permission. run() places one
 * status between checkStarted() and checkFinished(), and isSupported() returns true
 * unconditionally.
 */
package com.syneto.verifyservice.checks;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

/**
 * Factory reset protection is on while a Google account is on the device: reports
 * GOOGLE_PROTECTION_ENABLED then, and PASSED when no Google account is found.
 */
public final class GoogleProtectionCheck extends VerifyCheck {

    private static final String CLASS_NAME = "GoogleProtectionCheck";

    public GoogleProtectionCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.GOOGLE_PROTECTION;
        NEEDED_PERMISSIONS = new String[]{
                Manifest.permission.GET_ACCOUNTS
        };
    }

    @Override
    public void run() {
        checkStarted();

        Account[] iAccounts = AccountManager.get(mContext).getAccountsByType("com.google");
        Log.d(CLASS_NAME, "run()", "Accounts found: " + iAccounts.length);

        // A single account is taken as protection being on, so a count of 0 is the only path to
        // PASSED.
        if (iAccounts.length > 0) {
            verifyCheckStatus.setCheckStatus(CheckStatus.GOOGLE_PROTECTION_ENABLED);
        } else {
            verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
        }

        checkFinished();
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
