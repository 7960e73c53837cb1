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
 * Reports HUAWEI_ACCOUNT_ENABLED when a Huawei ID is on the device, and PASSED when none is.
 * Supported on Huawei devices only.
 */
public final class HuaweiAccountCheck extends VerifyCheck {

    private static final String CLASS_NAME = "HuaweiAccountCheck";

    public HuaweiAccountCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.HUAWEI_ACCOUNT;
        NEEDED_PERMISSIONS = new String[]{
                Manifest.permission.GET_ACCOUNTS
        };
    }

    @Override
    public void run() {
        checkStarted();

        Account[] iAccounts = AccountManager.get(mContext).getAccountsByType("com.huawei.hwid");
        Log.d(CLASS_NAME, "run()", "Accounts found: " + iAccounts.length);

        // Any count above zero, for example 1, gives HUAWEI_ACCOUNT_ENABLED; only 0 gives PASSED.
        if (iAccounts.length > 0) {
            verifyCheckStatus.setCheckStatus(CheckStatus.HUAWEI_ACCOUNT_ENABLED);
        } else {
            verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
        }

        checkFinished();
    }

    @Override
    public boolean isSupported() {
        // Lower-casing first lets "HUAWEI" or "Huawei" match. equals still needs the whole string
        // to match, so a value with extra words or spaces is not supported.
        return Utils.localeSafeLowerCase(Build.MANUFACTURER).equals("huawei");
    }
}
