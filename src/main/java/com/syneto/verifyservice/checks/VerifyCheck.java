/*
 * Base for the device checks. execute builds a fresh status and handles unsupported devices and
 * missing permissions on the caller's thread; otherwise it starts run on a new thread. Subclasses
 * set CHECK and NEEDED_PERMISSIONS in their constructors and call checkStarted and checkFinished
 * around their work. Those two methods time the check and send status objects, tagged with the
 * operation id, to the listener.
 */
package com.syneto.verifyservice.checks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.helpermodule.constants.VerifyConstants.ErrorCode;
import com.syneto.verifyservice.statuses.VerifyCheckStatus;

import java.util.UUID;

public abstract class VerifyCheck implements Runnable {

    private static final String CLASS_NAME = "VerifyCheck";

    /**
     * Holds the start time in whole seconds between checkStarted and checkFinished, then the
     * elapsed seconds.
     */
    private int mDuration;

    private Thread mExecutor;

    private final VerifyCheckListener mVerifyCheckListener;

    final Context mContext;

    VerifyCheckStatus verifyCheckStatus;

    private UUID mOperationID;

    /**
     * Empty by default, so a check that sets nothing passes permissionsGranted without any lookup.
     */
    String[] NEEDED_PERMISSIONS = new String[0];
    CheckType CHECK = CheckType.UNKNOWN;

    VerifyCheck(Context iContext, VerifyCheckListener iVerifyCheckListener) {
        mContext = iContext;
        mVerifyCheckListener = iVerifyCheckListener;
    }

    /**
     * Returns EVERIFY_OK both when the check is started and when it is reported as unsupported.
     * The status is rebuilt on each call, so results of an earlier run are dropped.
     */
    public ErrorCode execute(UUID iOperationID) {
        verifyCheckStatus = new VerifyCheckStatus(CHECK);

        mOperationID = iOperationID;

        if (!isSupported()) {
            Log.e(CLASS_NAME, "execute()", "Verify check '" + CHECK + "' is not supported by the device");

            // Even a rejected check sends a started and a finished event, here on the caller's
            // thread, so the listener sees the same sequence as for a check that ran.
            checkStarted();

            verifyCheckStatus.setCheckStatus(CheckStatus.NOT_SUPPORTED);

            checkFinished();

            return ErrorCode.EVERIFY_OK;
        }

        if (!permissionsGranted()) {
            Log.e(CLASS_NAME, "execute()", "Required permissions not granted");

            checkStarted();

            verifyCheckStatus.setErrorCode(ErrorCode.toInteger(ErrorCode.EVERIFY_NO_PERMISSIONS));

            checkFinished();

            return ErrorCode.EVERIFY_NO_PERMISSIONS;
        }

        // A new Thread is created per call, so run executes off the caller's thread and execute
        // returns before the check finishes.
        mExecutor = new Thread(this);
        mExecutor.setName("VerifyCheck");

        try {
            mExecutor.start();
        } catch (IllegalThreadStateException e) {
            Log.e(CLASS_NAME, "execute()", "Starting verify check '" + CHECK + "' failed: " + e.toString());
            e.printStackTrace();

            checkStarted();

            verifyCheckStatus.setErrorMessage(e.toString());

            checkFinished();

            Log.e("Error: " + e);

            return ErrorCode.EVERIFY_FAILED;
        }

        return ErrorCode.EVERIFY_OK;
    }

    public String[] getNeededPermissions() {
        return NEEDED_PERMISSIONS;
    }

    /**
     * Stops at the first permission not granted. Apps targeting API 23 or higher use
     * ContextCompat's runtime check, and older targets use PermissionChecker, which also considers
     * app-op state.
     */
    private boolean permissionsGranted() {
        int iTargetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;

        for (String iPermission: getNeededPermissions()) {
            if ((iTargetSdkVersion >= 23 && ContextCompat.checkSelfPermission(mContext, iPermission) != PackageManager.PERMISSION_GRANTED) ||
                    (iTargetSdkVersion < 23 && PermissionChecker.checkSelfPermission(mContext, iPermission) != PermissionChecker.PERMISSION_GRANTED)) {

                Log.e(CLASS_NAME, "permissionsGranted()", "Permission: " + iPermission + " is not granted!");
                return false;
            }
        }

        Log.d(CLASS_NAME, "permissionsGranted()", "All required permissions granted for verify check");
        return true;
    }


    abstract public boolean isSupported();



    abstract public void run();

    void checkStarted() {
        Log.d(CLASS_NAME, "checkStarted()", "Notify check started to the VerifyService");

        // elapsedRealtime is in milliseconds and each end is cut to whole seconds. For example, a
        // start at 12,345,678 ms gives 12345 and a finish at 12,348,900 ms gives 12348, a duration
        // of 3.
        mDuration = (int) (SystemClock.elapsedRealtime() / 1000);
        // The listener gets a new VerifyCheckStatus built from the current one, not the field the
        // check keeps changing.
        mVerifyCheckListener.onCheckStarted(mOperationID, new VerifyCheckStatus(verifyCheckStatus));
    }

    void checkFinished() {
        Log.d(CLASS_NAME, "checkFinished()", "Notify check finished to the VerifyService");

        mDuration = (int) (SystemClock.elapsedRealtime() / 1000) - mDuration;

        verifyCheckStatus.setElapsedTime(mDuration);
        verifyCheckStatus.setProgress(100);

        try {
            // Holds the finished event back by 250 ms on the calling thread; an interrupt only
            // cuts the wait short.
            Thread.sleep(250);
        } catch (InterruptedException ignored) { }

        mVerifyCheckListener.onCheckFinished(mOperationID, new VerifyCheckStatus(verifyCheckStatus));
    }

    public interface VerifyCheckListener {
        void onCheckStarted(UUID operationID, VerifyCheckStatus checkStatus);
        void onCheckProgress(UUID operationID, VerifyCheckStatus checkStatus);
        void onCheckFinished(UUID operationID, VerifyCheckStatus checkStatus);
    }
}
