/*
 * Reports whether the device holds an account of one manufacturer's account type. The check is
 * offered only when Build.MANUFACTURER names that manufacturer. The constructor lists GET_ACCOUNTS
 * as the needed permission. run() sets one status between checkStarted() and checkFinished(),
 * choosing by the number of accounts the query returns.
 */
package com.syneto.verifyservice.checks;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.verifyservice.Utils;

/**
 * Reports SAMSUNG_ACCOUNT_ENABLED when a Samsung account is on the device, and PASSED when none is.
 * Supported on Samsung devices only.
 */
public final class SamsungAccountCheck extends VerifyCheck {

    private static final String CLASS_NAME = "SamsungAccountCheck";

    public SamsungAccountCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.SAMSUNG_ACCOUNT;
        NEEDED_PERMISSIONS = new String[]{
                Manifest.permission.GET_ACCOUNTS
        };
    }

    @Override
    public void run() {
        checkStarted();

        Account[] iAccounts = AccountManager.get(mContext).getAccountsByType("com.osp.app.signin");
        Log.d(CLASS_NAME, "run()", "Accounts found: " + iAccounts.length);

        // A count of 1 or more gives SAMSUNG_ACCOUNT_ENABLED; only 0 gives PASSED.
        if (iAccounts.length > 0) {
            verifyCheckStatus.setCheckStatus(CheckStatus.SAMSUNG_ACCOUNT_ENABLED);
        } else {
            verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
        }

        checkFinished();
    }

    @Override
    public boolean isSupported() {
        // Lower-casing first lets "SAMSUNG" or "Samsung" match. equals needs the whole string to
        // match, so a manufacturer value with extra text is not supported.
        return Utils.localeSafeLowerCase(Build.MANUFACTURER).equals("samsung");
    }
}
