/*
 * Reports whether the device holds any account of the queried type. The constructor sets the check
 * type and lists GET_ACCOUNTS as the needed permission. run() sets exactly one status between
 * checkStarted() and checkFinished(), and isSupported() returns true with no condition.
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
 * Reports GOOGLE_ACCOUNT_FOUND when a Google account is on the device, and PASSED when none is.
 */
public final class GoogleAccountCheck extends VerifyCheck {

    private static final String CLASS_NAME = "GoogleAccountCheck";

    public GoogleAccountCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.GOOGLE_ACCOUNT;
        NEEDED_PERMISSIONS = new String[]{
                Manifest.permission.GET_ACCOUNTS
        };
    }

    @Override
    public void run() {
        checkStarted();

        Account[] iAccounts = AccountManager.get(mContext).getAccountsByType("com.google");
        Log.d(CLASS_NAME, "run()", "Accounts found: " + iAccounts.length);

        // One matching account is enough: a count of 1 or 3 gives GOOGLE_ACCOUNT_FOUND, and only a
        // count of 0 gives PASSED.
        if (iAccounts.length > 0) {
            verifyCheckStatus.setCheckStatus(CheckStatus.GOOGLE_ACCOUNT_FOUND);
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
