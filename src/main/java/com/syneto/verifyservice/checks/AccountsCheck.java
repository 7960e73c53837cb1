/*
 * Counts the accounts AccountManager returns; any count above zero is reported as found. The run
 * is bracketed by checkStarted and checkFinished, and the check is always supported.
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
 * Reports ACCOUNTS_FOUND when any account that the app can see is on the device, and PASSED when
 * none is.
 */
public final class AccountsCheck extends VerifyCheck {

    private static final String CLASS_NAME = "AccountsCheck";

    public AccountsCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.ACCOUNTS;
        // GET_ACCOUNTS is the permission this check declares before the account list is read.
        NEEDED_PERMISSIONS = new String[]{
                Manifest.permission.GET_ACCOUNTS
        };
    }

    @Override
    public void run() {
        checkStarted();

        // Only accounts visible to this app are returned, so the count can be lower than the
        // number of accounts on the device.
        Account[] iAccounts = AccountManager.get(mContext).getAccounts();
        Log.d(CLASS_NAME, "run()", "Accounts found: " + iAccounts.length);

        // For example, one account gives ACCOUNTS_FOUND and zero gives PASSED.
        if (iAccounts.length > 0) {
            verifyCheckStatus.setCheckStatus(CheckStatus.ACCOUNTS_FOUND);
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
