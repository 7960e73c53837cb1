/*
 * Looks for a file named "su" in a fixed list of folders and reports the device as rooted on the
 * first hit. run() sets PASSED before the search and overwrites it only when a file is found, so a
 * status is set whichever way the loop ends. isSupported() returns true unconditionally.
 */
package com.syneto.verifyservice.checks;

import android.content.Context;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;

import java.io.File;

/**
 * Reports DEVICE_ROOTED when an "su" binary is found in one of the folders that the diagnostics
 * RootedCheckTest searches, and PASSED when none is.
 */
public final class RootCheck extends VerifyCheck {

    private static final String CLASS_NAME = "RootCheck";

    /**
     * Every entry ends with "/" because run() appends "su" directly: "/system/xbin/" becomes
     * "/system/xbin/su". An entry without the slash would name a different file.
     */
    private static final String[] SU_BINARY_FOLDERS = new String[]{
            "/sbin/",
            "/system/bin/",
            "/system/xbin/",
            "/data/local/xbin/",
            "/data/local/bin/",
            "/system/sd/xbin/",
            "/system/bin/failsafe/",
            "/data/local/"
    };

    public RootCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        super(iContext, iVerifyCheckListener);

        CHECK = CheckType.ROOTED;
    }

    @Override
    public void run() {
        checkStarted();

        verifyCheckStatus.setCheckStatus(CheckStatus.PASSED);
        // Folders are tried in array order. The break stops at the first hit, because one found
        // file already decides DEVICE_ROOTED.
        for (String iFolder : SU_BINARY_FOLDERS) {
            if (new File(iFolder + "su").exists()) {
                Log.d(CLASS_NAME, "run()", "Found su binary in: " + iFolder);

                verifyCheckStatus.setCheckStatus(CheckStatus.DEVICE_ROOTED);
                break;
            }
        }

        checkFinished();
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
