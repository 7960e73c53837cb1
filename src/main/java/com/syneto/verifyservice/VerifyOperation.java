/*
 * Runs one verify operation's checks on a dedicated thread and reports its lifecycle to an
 * OperationListener. execute() must be called first: it builds the shared status object and starts
 * the thread, which then enters run(). run() registers this object with VerifyService, asks the
 * listener for any missing permissions and blocks on one latch, then starts every check and blocks
 * on a second latch that onCheckFinished counts down. operationFinished() computes the elapsed
 * time, unregisters, notifies the listener, then allocates the operation with the license service
 * and sends the report. cancel() interrupts the thread, which turns either wait into a FAILED
 * result.
 */
package com.syneto.verifyservice;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants;
import com.syneto.helpermodule.model.workflowConfig.CheckConfig;
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails;
import com.syneto.licenseservice.LICService;
import com.syneto.licenseservice.statuses.AllocationStatus;
import com.syneto.reportingservice.Reporter;
import com.syneto.verifyservice.checks.VerifyCheck;
import com.syneto.verifyservice.statuses.VerifyCheckStatus;
import com.syneto.verifyservice.statuses.VerifyOperationStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

class VerifyOperation implements Runnable, VerifyService.VerifyOperationListener,
        VerifyService.PermissionsCallback {

    private static final String CLASS_NAME = "VerifyOperation";

    private final Context mContext;
    private final UUID mSessionID;
    private final OperationConfigurationDetails mVerifyOperationConfig;
    private final OperationListener mOperationListener;
    private final List<CheckConfig> mVerifyChecks;
    private final VerifyService mVerifyService;
    private final Reporter mReporter;
    /**
     * Created by execute() and filled in as checks finish; listeners receive new status objects
     * built from it rather than this instance.
     */
    private VerifyOperationStatus mVerifyOperationStatus;
    /**
     * Sized to the number of checks; counted down once per onCheckFinished call.
     */
    private CountDownLatch mVerifyCheckLatch;
    /**
     * Created only when a permission is missing; otherwise it stays null.
     */
    private CountDownLatch mPermissionsLatch;
    /**
     * Holds the start time in epoch seconds until operationFinished() replaces it with the elapsed
     * seconds.
     */
    private int mDuration;
    private Thread mExecutor;

    VerifyOperation(Context context, OperationListener operationListener, UUID sessionID,
                    OperationConfigurationDetails verifyOperationConfig, Reporter reporter) {
        mContext = context;
        mSessionID = sessionID;
        mVerifyOperationConfig = verifyOperationConfig;
        mVerifyService = VerifyService.getInstance(context);
        mOperationListener = operationListener;
        mReporter = reporter;
        mVerifyChecks = verifyOperationConfig.getChecks();

        // Removals are collected first and applied with removeAll, because removing inside the
        // for-each loop would throw ConcurrentModificationException.
        List<CheckConfig> toRemove = new ArrayList<>();
        for (CheckConfig checkConfig : mVerifyChecks) {
            // A check is dropped when the service has no VerifyCheck for its type; ESIM checks are
            // dropped even when one exists.
            if (mVerifyService.getVerifyCheck(checkConfig.getCheckType()) == null) {
                toRemove.add(checkConfig);
            } else {
                if (checkConfig.getCheckType() == VerifyConstants.CheckType.ESIM) {
                    toRemove.add(checkConfig);
                }
            }
        }
        mVerifyChecks.removeAll(toRemove);
    }

    @Override
    public void run() {
        // notify service  VerifyOperation has started
        operationStarted();

        // With nothing to run, the operation skips the permission request and both latches, and
        // ends as EMPTY_RUN with error code 0.
        if (mVerifyChecks.isEmpty()) {
            Log.d(CLASS_NAME, "run()", "VerifyOperation configuration does not contain any" +
                    " checks to run, finishing operation with status: "
                    + VerifyConstants.OperationStatus.EMPTY_RUN);
            mVerifyOperationStatus.setErrorCode(0);
            mVerifyOperationStatus.setOperationStatus(VerifyConstants.OperationStatus.EMPTY_RUN);
            operationFinished();
            return;
        }

        // Either await can throw InterruptedException once cancel() has interrupted the thread;
        // the operation then ends as FAILED with EVERIFY_CANCELLED.
        try {
            checkVerifyChecksPermissions();
            runVerifyChecks();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.d(CLASS_NAME, "run()", "Operation cancelled");
            mVerifyOperationStatus.setErrorCode(VerifyConstants.ErrorCode.toInteger(VerifyConstants.ErrorCode.EVERIFY_CANCELLED));
            mVerifyOperationStatus.setOperationStatus(VerifyConstants.OperationStatus.FAILED);
            operationFinished();
            return;
        }

        // SUCCEEDED means every check reported back; the outcome of each check is in the results
        // added by onCheckFinished, not in this status.
        Log.d(CLASS_NAME, "run()", "All checks has finished. Finishing operation with status: "
                + VerifyConstants.OperationStatus.SUCCEEDED);
        mVerifyOperationStatus.setErrorCode(0);
        mVerifyOperationStatus.setOperationStatus(VerifyConstants.OperationStatus.SUCCEEDED);

        // notify service VerifyOperation finished
        operationFinished();
    }

    @Override
    public void onPermissionsNeeded(String[] permissions, VerifyService.PermissionsCallback callback) {
    }

    @Override
    public void permissionsRequestHandled() {
        // The latch is null when no permission was requested, so a stray call does nothing.
        if (mPermissionsLatch != null) {
            mPermissionsLatch.countDown();
        }
    }

    /**
     * Operation-level and progress callbacks from the service are ignored; only onCheckFinished
     * affects this operation.
     */
    @Override
    public void onOperationStarted(UUID id, VerifyOperationStatus verifyOperationStatus) {
    }

    @Override
    public void onOperationProgress(UUID id, VerifyOperationStatus verifyOperationStatus) {
    }

    @Override
    public void onOperationFinished(UUID id, VerifyOperationStatus verifyOperationStatus) {
    }

    @Override
    public void onCheckStarted(UUID id, VerifyCheckStatus verifyCheckStatus) {
    }

    @Override
    public void onCheckFinished(UUID id, VerifyCheckStatus verifyCheckStatus) {
        Log.d(CLASS_NAME, "onCheckFinished()", "Check: "
                + verifyCheckStatus.getCheckType() + " has finished with status: "
                + verifyCheckStatus.getCheckStatus());

        // The result is stored before the count drops, so when run() resumes from await every
        // result is already in the status.
        mVerifyOperationStatus.addCheckResult(verifyCheckStatus);

        // The null test covers a callback that arrives before runVerifyChecks() creates the latch;
        // the count test leaves a latch that has already reached zero alone.
        if (mVerifyCheckLatch != null && mVerifyCheckLatch.getCount() > 0) {
            mVerifyCheckLatch.countDown();
            if (mVerifyCheckLatch.getCount() > 0) {
                Log.d(CLASS_NAME, "onCheckFinished()",
                        "VerifyOperation waiting for " + mVerifyCheckLatch.getCount()
                                + " checks to finish");
            }
        }
    }

    @Override
    public void onCheckProgress(UUID id, VerifyCheckStatus verifyCheckStatus) {
    }

    /**
     * Returns EVERIFY_OK as soon as the thread starts, not when the operation ends; the final
     * result reaches the caller only through OperationListener.
     */
    VerifyConstants.ErrorCode execute() {

        mVerifyOperationStatus = initializeOperationStatus();

        mExecutor = new Thread(this);
        mExecutor.setName(CLASS_NAME);

        // starting the operation thread, in case it fails starting we log the error
        // and notify the operation finished with the corresponding error code and status
        try {
            mExecutor.start();
        } catch (IllegalThreadStateException e) {
            // On failure the listener still receives both the started and the finished
            // notification, with a FAILED status, so it sees a full lifecycle.
            Log.e(CLASS_NAME, "execute()", "Starting operation failed!", e);
            operationStarted();
            mVerifyOperationStatus.setErrorCode(VerifyConstants.ErrorCode.toInteger(VerifyConstants.ErrorCode.EVERIFY_FAILED));
            mVerifyOperationStatus.setOperationStatus(VerifyConstants.OperationStatus.FAILED);
            operationFinished();
            return VerifyConstants.ErrorCode.EVERIFY_FAILED;
        }
        return VerifyConstants.ErrorCode.EVERIFY_OK;
    }

    /**
     * If the thread is not waiting yet, the interrupt flag stays set and the next await throws at
     * once.
     */
    void cancel() {
        if (mExecutor != null) {
            mExecutor.interrupt();
        }
    }

    private VerifyOperationStatus initializeOperationStatus() {
        // Copies the supervisor, operator, transaction ID, properties and custom fields from the
        // configuration, keyed by the configuration's ID.
        VerifyOperationStatus operationStatus = new VerifyOperationStatus(
                mVerifyOperationConfig.getId(), mContext);
        operationStatus.setSupervisorName(mVerifyOperationConfig.getConfiguration().getSupervisorName());
        operationStatus.setOperatorName(mVerifyOperationConfig.getConfiguration().getOperatorName());
        operationStatus.setTransactionID(mVerifyOperationConfig.getConfiguration().getTransactionId());
        operationStatus.setSessionID(mSessionID);
        operationStatus.setProperties(mVerifyOperationConfig.getConfiguration().getProperties());
        operationStatus.setCustomFields(mVerifyOperationConfig.getConfiguration().getCustomFields());

        return operationStatus;
    }

    private void checkVerifyChecksPermissions() throws InterruptedException {
        Log.d(CLASS_NAME, "checkVerifyChecksPermissions()", "Checking permissions");

        // The contains test keeps each permission once; if two checks both need the same ungranted
        // permission, it is requested a single time.
        List<String> permissionsNeeded = new ArrayList<>();
        for (CheckConfig check : mVerifyChecks) {
            VerifyCheck toTest = mVerifyService.getVerifyCheck(check.getCheckType());
            if (toTest != null) {
                for (String permission : toTest.getNeededPermissions()) {
                    if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED &&
                            !permissionsNeeded.contains(permission)) {
                        permissionsNeeded.add(permission);
                    }
                }
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            // The latch exists before the listener is asked, so a permissionsRequestHandled() that
            // comes at once still releases it. The thread blocks below until that call or until
            // the thread is interrupted.
            mPermissionsLatch = new CountDownLatch(1);
            mOperationListener.onPermissionsNeeded(mVerifyOperationStatus.getID(),
                    permissionsNeeded.toArray(new String[0]), this);
            // Permissions are not checked again after the wait, so checks start whatever the user
            // answered.
            mPermissionsLatch.await();
        }
    }

    private void runVerifyChecks() throws InterruptedException {
        Log.d(CLASS_NAME, "runVerifyChecks()", "Starting checks (" + mVerifyChecks.size() + ")");
        // The latch is created before any check starts, so a check that finishes immediately is
        // still counted. With three checks it starts at 3, and await returns after the third
        // onCheckFinished.
        mVerifyCheckLatch = new CountDownLatch(mVerifyChecks.size());

        for (CheckConfig checkType : mVerifyChecks) {
            VerifyCheck toRun = mVerifyService.getVerifyCheck(checkType.getCheckType());
            if (toRun != null) {
                // Checks run asynchronously; each reports back through onCheckFinished, keyed by
                // the operation ID.
                toRun.execute(mVerifyOperationStatus.getID());
            }
        }
        mVerifyCheckLatch.await();
    }

    private void operationStarted() {
        Log.d(CLASS_NAME, "operationStarted()", "Notify operation started to the VerifyService");
        // Whole seconds only; a start at 1000 s and an end at 1042 s give an elapsed time of 42.
        mDuration = (int) (System.currentTimeMillis() / 1000L);
        // Registration must happen before any check starts, or onCheckFinished would never reach
        // this object and the check latch would not release.
        mVerifyService.registerOperationListener(mVerifyOperationConfig.getId(), this);
        mOperationListener.onOperationStarted(new VerifyOperationStatus(mVerifyOperationStatus));
    }

    private void operationFinished() {
        Log.d(CLASS_NAME, "operationFinished()",
                "Notify operation finished to the VerifyService");

        mDuration = ((int) (System.currentTimeMillis() / 1000L)) - mDuration;
        mVerifyOperationStatus.setElapsedTime(mDuration);
        // Progress is set to 100 whether the operation succeeded, failed or was empty.
        mVerifyOperationStatus.setProgress(100);

        // Unregistering before the finish notification stops further check callbacks from changing
        // the status after it has been reported.
        mVerifyService.unregisterOperationListener(mVerifyOperationConfig.getId(), this);
        mOperationListener.onOperationFinished(new VerifyOperationStatus(mVerifyOperationStatus));

        // The report is sent only inside the allocation callback, whatever that callback reports
        // about the license, and is skipped when no Reporter was given.
        allocateOperation((isLicensed, statusCode, allocationStatus) -> {
            if (mReporter != null) {
                mReporter.sendReport(mVerifyOperationStatus.getAsObject());
            }
            return null;
        });
    }

    private void allocateOperation(Function3<Boolean, Integer, AllocationStatus, Unit> callback) {
        // Passes the operation ID as a string and the final operation status as its integer code.
        LICService.allocateOperation(mContext, 4,
                mVerifyOperationStatus.getID().toString(),
                VerifyConstants.OperationStatus.toInteger(mVerifyOperationStatus.getOperationStatus()), callback);
    }


    public interface OperationListener {
        void onOperationStarted(VerifyOperationStatus verifyOperationStatus);

        void onOperationProgress(VerifyOperationStatus verifyOperationStatus);

        void onOperationFinished(VerifyOperationStatus verifyOperationStatus);

        /**
         * The implementer must call permissionsRequestHandled() on the given callback; until it
         * does, the operation thread stays blocked unless it is cancelled.
         */
        void onPermissionsNeeded(UUID sessionID, String[] permissions, VerifyService.PermissionsCallback permissionsCallback);
    }
}
