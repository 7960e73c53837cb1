/*
 * Keeps one process-wide service that holds at most one verify session, starts and cancels
 * VerifyOperation objects inside it, builds VerifyCheck objects by CheckType, and relays their
 * callbacks to registered listeners. Calls are expected in the order getInstance, startSession,
 * optionally setReporter, then startOperation for each operation, and finally closeSession;
 * startOperation fails when no session is open. Operation and check callbacks arrive through two
 * inner listener objects and are posted to the main looper. They are then passed out, under a
 * lock, to the listeners kept for that operation ID and then to those kept under the null key,
 * which hear every operation. Finished operations leave the operation map when their finish is
 * delivered, while cancelled ones leave it at once.
 */
package com.syneto.verifyservice;

import android.content.Context;
import android.os.Handler;

import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.helpermodule.constants.VerifyConstants.ErrorCode;
import com.syneto.helpermodule.model.workflowConfig.ManualDeviceIdentifiers;
import com.syneto.helpermodule.model.workflowConfig.operation.OperationConfigurationDetails;
import com.syneto.mmrservice.DeviceInformation;
import com.syneto.reportingservice.Reporter;
import com.syneto.verifyservice.checks.AccountsCheck;
import com.syneto.verifyservice.checks.BatteryGenuinenessCheck;
import com.syneto.verifyservice.checks.CarrierLockCheck;
import com.syneto.verifyservice.checks.DEPCheck;
import com.syneto.verifyservice.checks.ESimCheck;
import com.syneto.verifyservice.checks.FMICheck;
import com.syneto.verifyservice.checks.GenuinenessCheck;
import com.syneto.verifyservice.checks.GoogleAccountCheck;
import com.syneto.verifyservice.checks.GoogleProtectionCheck;
import com.syneto.verifyservice.checks.HuaweiAccountCheck;
import com.syneto.verifyservice.checks.JailbreakCheck;
import com.syneto.verifyservice.checks.MemoryCardCheck;
import com.syneto.verifyservice.checks.RootCheck;
import com.syneto.verifyservice.checks.SamsungAccountCheck;
import com.syneto.verifyservice.checks.SecurityLockCheck;
import com.syneto.verifyservice.checks.SimCardCheck;
import com.syneto.verifyservice.checks.StolenCheck;
import com.syneto.verifyservice.checks.VerifyCheck;
import com.syneto.verifyservice.checks.WarrantyCheck;
import com.syneto.verifyservice.checks.XiaomiAccountCheck;
import com.syneto.verifyservice.configs.VerifySessionConfig;
import com.syneto.verifyservice.statuses.VerifyCheckStatus;
import com.syneto.verifyservice.statuses.VerifyOperationStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

/**
 * Singleton class for SDK verify services.
 * Requires context for initialization.
 */
public final class VerifyService {

    private static final String CLASS_NAME = "VerifyService";

    /**
     * Set once by getInstance; volatile so a thread that skips the lock in the double-checked test
     * still sees a fully built instance.
     */
    private static volatile VerifyService mInstance = null;
    /**
     * Guards only the creation of mInstance.
     */
    private static final Object mInstanceLock = new Object();
    /**
     * Guards mOperationListeners in register, unregister and every notify method.
     */
    private static final Object mOperationListenersLock = new Object();

    /**
     * Application context taken in getInstance and handed to every operation, check and
     * DeviceInformation lookup.
     */
    private final Context mContext;
    /**
     * Bound to the main looper, so every listener notification runs on the main thread in the
     * order it was posted.
     */
    private final Handler mMainThreadHandler;
    /**
     * Passed to each VerifyOperation when startOperation builds it; closeSession sets it to null,
     * so it has to be set again for each new session.
     */
    private Reporter mReporter;
    /**
     * Non-null exactly while a session is open: startSession sets it, closeSession clears it, and
     * startOperation refuses to run while it is null.
     */
    private VerifySessionConfig mVerifySessionConfig;
    /**
     * Stored by startSession from its argument; closeSession does not clear it.
     */
    public String mProductId;
    /**
     * Overwritten only when startSession gets manual identifiers; otherwise the value from an
     * earlier session, or the initial one, stays. mImei2 follows the same rule.
     */
    public String mImei1 = "";
    public String mImei2 = "";

    /**
     * Running operations keyed by their configuration ID; entries are added in startOperation and
     * removed by cancelOperation, notifyOperationFinished or closeSession.
     */
    private final HashMap<UUID, VerifyOperation> mOperations = new HashMap<>();
    /**
     * Listener lists keyed by operation ID; the null key, which HashMap allows, holds listeners
     * for all operations. Lists emptied by unregistering stay in the map.
     */
    private final HashMap<UUID, ArrayList<VerifyOperationListener>> mOperationListeners = new HashMap<>();

    /**
     * The listener that is set to listen to VerifyCheck callback.
     */
    private final VerifyCheck.VerifyCheckListener mVerifyCheckListener = new VerifyCheck.VerifyCheckListener() {
        @Override
        public void onCheckStarted(UUID operationID, VerifyCheckStatus resultStatus) {
            // Each check callback is only posted here, so the calling thread returns at once and
            // the fan-out to listeners happens later on the main thread; a notification posted
            // just before cancelOperation can still be delivered after it.
            runOnMainThread(() -> notifyCheckStarted(operationID, resultStatus));
        }

        @Override
        public void onCheckProgress(UUID operationID, VerifyCheckStatus resultStatus) {
            runOnMainThread(() -> notifyCheckProgress(operationID, resultStatus));
        }

        @Override
        public void onCheckFinished(UUID operationID, VerifyCheckStatus resultStatus) {
            runOnMainThread(() -> notifyCheckFinished(operationID, resultStatus));
        }
    };

    /**
     * The listener that is set to listen to VerifyOperation callback.
     */
    private final VerifyOperation.OperationListener mVerifyOperationListener = new VerifyOperation.OperationListener() {
        @Override
        public void onOperationStarted(VerifyOperationStatus resultStatus) {
            // Operation callbacks carry no separate ID; the notify methods read it from the status
            // with getID.
            runOnMainThread(() -> notifyOperationStarted(resultStatus));
        }

        @Override
        public void onOperationProgress(VerifyOperationStatus resultStatus) {
            runOnMainThread(() -> notifyOperationProgress(resultStatus));
        }

        @Override
        public void onOperationFinished(VerifyOperationStatus resultStatus) {
            runOnMainThread(() -> notifyOperationFinished(resultStatus));
        }

        @Override
        public void onPermissionsNeeded(UUID operationID, String[] permissions, PermissionsCallback callback) {
            // Only this callback carries the operation ID separately, and it selects the listener
            // list; the callback object is passed on unchanged.
            runOnMainThread(() -> notifyPermissionsNeeded(operationID, permissions, callback));
        }
    };

    /**
     * Private, so instances come only from getInstance, which passes the application context.
     */
    private VerifyService(Context context) {
        mContext = context;
        // The main looper is taken once here, so posting works from whatever thread later calls
        // into the service.
        mMainThreadHandler = new Handler(context.getMainLooper());
    }

    /**
     * Get singleton instance of VerifyService.
     */
    public static VerifyService getInstance(Context context) {
        Log.d(CLASS_NAME, "getInstance()", "Getting singleton instance of VerifyService");
        // A null context fails even when an instance already exists; later non-null contexts are
        // only checked, never stored, because the first one is kept.
        if (context == null) {
            Log.e(CLASS_NAME, "getInstance()", "VerifyService cannot be initialized with null context.");
            throw new IllegalArgumentException("Context is not allowed to be null.");
        }
        // Double-checked locking: the unlocked test keeps the common path free of the lock, and
        // the second test inside the lock stops two threads that both saw null from building two
        // instances.
        if (mInstance == null) {
            synchronized (mInstanceLock) {
                if (mInstance == null) {
                    // The application context outlives any Activity, so the singleton does not
                    // keep a screen's context.
                    mInstance = new VerifyService(context.getApplicationContext());
                    Log.d(CLASS_NAME, "getInstance()", "New instance of VerifyService created");
                }
            }
        }
        return mInstance;
    }

    /**
     * Starts new verify session
     *
     * @param verifySessionConfig Configuration for new verify session.
     */
    public ErrorCode startSession(VerifySessionConfig verifySessionConfig, String productId) {
        // Delegates with no manual identifiers, so the IMEI fields keep their earlier values.
        return startSession(verifySessionConfig, productId, null);
    }

    /**
     * Starts new verify session
     * @param verifySessionConfig Configuration for new verify session.
     * @param productId product id string
     * @param manualDeviceIdentifiers additional provided device identifiers
     */
    public ErrorCode startSession(VerifySessionConfig verifySessionConfig, String productId, ManualDeviceIdentifiers manualDeviceIdentifiers) {
        // Only one session at a time, compared by session ID. For example, with session S open,
        // startSession(S) returns EVERIFY_OK and startSession(T) returns EVERIFY_SESSION_ONGOING;
        // in both cases productId and the identifiers are left as they were.
        if (mVerifySessionConfig != null) {
            Log.e(CLASS_NAME, "startSession()", "Verify session already ongoing.");
            if (mVerifySessionConfig.getSessionID().equals(verifySessionConfig.getSessionID()))
                return ErrorCode.EVERIFY_OK;
            else
                return ErrorCode.EVERIFY_SESSION_ONGOING;
        }

        // With no session open, a null configuration fails without changing any state.
        if (verifySessionConfig == null) {
            Log.e(CLASS_NAME, "startSession()", "verifySessionConfig is null.");
            return ErrorCode.EVERIFY_FAILED;
        }

        Log.d(CLASS_NAME, "startSession()", "Starting new session: " + verifySessionConfig.getSessionID());
        // From here the service holds its own VerifySessionConfig built from the argument; its
        // session ID is what later operations receive.
        mVerifySessionConfig = new VerifySessionConfig(verifySessionConfig);
        mProductId = productId;
        // Both IMEIs are taken together from the identifiers as given; startOperation validates
        // IMEIs separately before handing them to DeviceInformation.
        if (manualDeviceIdentifiers != null) {
            mImei1 = manualDeviceIdentifiers.getImei();
            mImei2 = manualDeviceIdentifiers.getImei2();
        }

        return ErrorCode.EVERIFY_OK;
    }

    /**
     * Closes current verify session.
     */
    public void closeSession() {
        // When no session is open this only logs a warning, so a second call changes nothing.
        if (mVerifySessionConfig != null) {
            Log.d(CLASS_NAME, "closeSession()", "Closing current session: " + mVerifySessionConfig.getSessionID());
            // Cancel all currently running operations.
            for (VerifyOperation operation : mOperations.values()) {
                // Each stored operation is cancelled before the map is cleared; listener
                // registrations are not touched and carry over into the next session.
                if (operation != null) {
                    operation.cancel();
                }
            }
            mOperations.clear();
            mVerifySessionConfig = null;
            // The reporter is dropped with the session, so setReporter must be called again before
            // operations of the next session.
            mReporter = null;
        } else {
            Log.w(CLASS_NAME, "closeSession()", "No session to be closed");
        }
    }

    /**
     * Sets interface for reporting operation events.
     * Do not forget to remove the reference when it is not needed anymore (e.g. screen close).
     *
     * @param reporter interface for reporting results and exceptions from library while running
     */
    public void setReporter(Reporter reporter) {
        // Only operations created by later startOperation calls receive this reference; null is
        // accepted and is then what those operations get.
        mReporter = reporter;
    }

    /**
     * Starts new verify operation with given configuration.
     *
     * @param verifyOperationConfig Configuration for new Operation.
     */
    public ErrorCode startOperation(OperationConfigurationDetails verifyOperationConfig) {
        // A session must exist because its session ID is passed to every operation.
        if (mVerifySessionConfig == null) {
            Log.e(CLASS_NAME, "startOperation()", "Session must be started before starting verify operation.");
            return ErrorCode.EVERIFY_FAILED;
        }

        if (verifyOperationConfig == null) {
            Log.e(CLASS_NAME, "startOperation()", "verifyOperationConfig is null.");
            return ErrorCode.EVERIFY_FAILED;
        }

        // getConfiguration() and its identifiers are used without a null test, so the
        // configuration is expected to carry a ManualDeviceIdentifiers object.
        ManualDeviceIdentifiers deviceIdentifiers = verifyOperationConfig.getConfiguration().getManualDeviceIdentifiers();
        // IMEIs are pushed into DeviceInformation before the operation is built and executed.
        setManualDeviceIdentifiers(deviceIdentifiers);

        Log.d(CLASS_NAME, "startOperation()", "Starting new verifyOperation: " + verifyOperationConfig.getId());
        // The operation gets the internal operation listener, so its callbacks go through
        // runOnMainThread and the notify methods; it also gets the current reporter, which may be
        // null.
        VerifyOperation verifyOperation = new VerifyOperation(mContext, mVerifyOperationListener, mVerifySessionConfig.getSessionID(), verifyOperationConfig, mReporter);
        // Stored under the configuration ID before execute, so the entry exists whatever execute
        // returns and cancelOperation can find it by that ID; starting again with the same ID
        // replaces the earlier map entry.
        mOperations.put(verifyOperationConfig.getId(), verifyOperation);
        // The result of execute is returned unchanged; a value other than EVERIFY_OK is only
        // logged here.
        ErrorCode retVal = verifyOperation.execute();
        if (retVal == ErrorCode.EVERIFY_OK) {
            Log.d(CLASS_NAME, "startOperation()", "Started verifyOperation: " + verifyOperationConfig.getId());
        } else {
            Log.e(CLASS_NAME, "startOperation()", "Error starting verifyOperation: " + verifyOperationConfig.getId() + "(" + retVal + ")");
        }
        return retVal;
    }

    /**
     * Cancels Operation if it exists.
     *
     * @param operationID ID of operation to be cancelled
     */
    public ErrorCode cancelOperation(UUID operationID) {
        Log.d(CLASS_NAME, "cancelOperation()", "Cancelling operation: " + operationID);
        if (operationID == null) {
            Log.e(CLASS_NAME, "cancelOperation()", "OperationID is null.");
            return ErrorCode.EVERIFY_FAILED;
        }

        // An operation that already finished was removed by notifyOperationFinished, so cancelling
        // it afterwards returns EVERIFY_FAILED, as for an unknown ID.
        VerifyOperation operation = mOperations.get(operationID);
        if (operation != null) {
            // Removed before cancel so the map no longer lists it while it winds down; a later
            // removal in notifyOperationFinished then finds nothing.
            mOperations.remove(operationID);
            operation.cancel();
        } else {
            Log.e(CLASS_NAME, "cancelOperation()", "Operation does not exist.");
            return ErrorCode.EVERIFY_FAILED;
        }

        return ErrorCode.EVERIFY_OK;
    }

    private void setManualDeviceIdentifiers(ManualDeviceIdentifiers manualDeviceIdentifiers) {
        Log.d("------- Setting the received manual device identifiers -------");
        // Each IMEI is checked on its own with DeviceInformation.isValidIMEI: a valid IMEI1 is
        // stored even when IMEI2 is invalid, and an invalid value leaves the stored one as it was.
        if (DeviceInformation.isValidIMEI(manualDeviceIdentifiers.getImei())){
            DeviceInformation.getInstance(mContext).setIMEI(manualDeviceIdentifiers.getImei());
            Log.d("Passed IMEI was set successfully.");
        }else {
            Log.d("Not a valid IMEI to set.");
        }
        if (DeviceInformation.isValidIMEI(manualDeviceIdentifiers.getImei2())) {
            DeviceInformation.getInstance(mContext).setIMEI2(manualDeviceIdentifiers.getImei2());
            Log.d("Passed IMEI2 was set successfully.");
        }else {
            Log.d("Not a valid IMEI2 to set.");
        }
    }

    /**
     * Interface for notifying listeners about verify operation status.
     */
    public interface VerifyOperationListener {
        /**
         * Each event carries the operation ID so one listener registered under the null key can
         * tell operations apart.
         */
        void onOperationStarted(UUID operationID, VerifyOperationStatus verifyOperationStatus);

        void onOperationProgress(UUID operationID, VerifyOperationStatus verifyOperationStatus);

        void onOperationFinished(UUID operationID, VerifyOperationStatus verifyOperationStatus);

        /**
         * Unlike the other methods this one gets no operation ID; every listener of that operation
         * and every all-operations listener receives the same callback object.
         */
        void onPermissionsNeeded(String[] permissions, PermissionsCallback callback);

        void onCheckStarted(UUID uuid, VerifyCheckStatus verifyCheckStatus);

        void onCheckProgress(UUID uuid, VerifyCheckStatus verifyCheckStatus);

        void onCheckFinished(UUID uuid, VerifyCheckStatus verifyCheckStatus);
    }

    /**
     * Register listener to listen given Operation status changes. If operationID is null, then it listens to all operations.
     *
     * @param operationID               operationID to listen, null to listen all operations
     * @param verifyOperationListener VerifyOperation to listen for changes in returned values.
     */
    public void registerOperationListener(UUID operationID, VerifyOperationListener verifyOperationListener) {
        Log.d(CLASS_NAME, "registerServiceOperationListener()", "Registering new VerifyServiceOperationListener: " + verifyOperationListener);
        synchronized (mOperationListenersLock) {
            // A missing list is created on demand and put into the map after the add.
            ArrayList<VerifyOperationListener> verifyOperationListenerList = mOperationListeners.get(operationID);
            if (verifyOperationListenerList == null) {
                verifyOperationListenerList = new ArrayList<>();
                Log.d(CLASS_NAME, "registerServiceOperationListener()", "Created new list for listeners of " + (operationID == null ? "all operations" : "operation: " + operationID));
            }

            // No duplicate test: a listener added twice is stored twice and so receives each event
            // twice.
            verifyOperationListenerList.add(verifyOperationListener);
            Log.d(CLASS_NAME, "registerServiceOperationListener()", "Added listener: " + verifyOperationListener + " to listeners of " + (operationID == null ? "all operations" : "operation: " + operationID));
            mOperationListeners.put(operationID, verifyOperationListenerList);
        }
    }

    /**
     * Unregister listener to listen given Operation
     *
     * @param operationID operation ID target of the unregister call, null for all operations
     * @param listener    to unregister.
     */
    public void unregisterOperationListener(UUID operationID, VerifyOperationListener listener) {
        Log.d(CLASS_NAME, "unregisterServiceOperationListener()", "Unregistering VerifyServiceOperationListener: " + listener);
        synchronized (mOperationListenersLock) {
            // A null ID removes the listener from every list, not only from the null-key list; for
            // example, a listener registered under X and under null is gone from both.
            if (operationID == null) {
                Collection<ArrayList<VerifyOperationListener>> listenerArrays = mOperationListeners.values();
                for (ArrayList<VerifyOperationListener> verifyOperationListeners : listenerArrays) {
                    if (verifyOperationListeners != null && !verifyOperationListeners.isEmpty()) {
                        // ArrayList.remove drops only the first matching entry, so a listener
                        // added twice remains once after one call.
                        verifyOperationListeners.remove(listener);
                    }
                }
                Log.d(CLASS_NAME, "unregisterServiceOperationListener()", "Removed listener: " + listener + "from all listeners");
            } else {
                ArrayList<VerifyOperationListener> verifyOperationListenerList = mOperationListeners.get(operationID);

                // An unknown ID only logs; a list that becomes empty stays in the map.
                if (verifyOperationListenerList != null) {
                    verifyOperationListenerList.remove(listener);
                    Log.d(CLASS_NAME, "unregisterServiceOperationListener()", "Removed listener: " + listener + "from listeners of operation: " + operationID);
                    Log.d(CLASS_NAME, "unregisterServiceOperationListener()", "Operation: " + operationID + " listeners left: " + verifyOperationListenerList.size());
                } else {
                    Log.d(CLASS_NAME, "unregisterServiceOperationListener()", "Listener: " + listener + " not found from listeners of operation: " + operationID);
                }
            }
        }
    }

    /**
     * Get Supported check types.
     */
    public ArrayList<CheckType> getSupportedChecks() {
        // Builds a throwaway check for each enum value only to ask isSupported; types for which
        // getVerifyCheck has no case return null and are left out.
        ArrayList<CheckType> supportedChecks = new ArrayList<>();
        for (CheckType checkType : CheckType.values()) {
            VerifyCheck verifyCheck = getVerifyCheck(checkType);
            if (verifyCheck != null) {
                if (verifyCheck.isSupported()) {
                    supportedChecks.add(checkType);
                }
            }
        }
        return supportedChecks;
    }

    /**
     * Get permissions required by the check of given type.
     */
    public String[] getVerifyCheckRequiredPermissions(CheckType checkType) {
        // An unknown or null type yields an empty array rather than null.
        VerifyCheck verifyCheck = getVerifyCheck(checkType);
        if (verifyCheck != null) {
            return verifyCheck.getNeededPermissions();
        }

        return new String[]{};
    }

    /**
     * Get check for given type.
     *
     * @return VerifyCheck for given type. Null If no existing case for given type.
     */
    VerifyCheck getVerifyCheck(CheckType checkType) {
        // Returns a new check on each call, wired to mVerifyCheckListener so its callbacks reach
        // the service listeners; a null type, or an enum value with no case below, gives null.
        if (checkType != null) {
            switch (checkType) {
                case SECURITY_LOCK:
                    return new SecurityLockCheck(mContext, mVerifyCheckListener);
                case MEMORY_CARD:
                    return new MemoryCardCheck(mContext, mVerifyCheckListener);
                case SIM_CARD:
                    return new SimCardCheck(mContext, mVerifyCheckListener);
                case GOOGLE_PROTECTION:
                    return new GoogleProtectionCheck(mContext, mVerifyCheckListener);
                case ACCOUNTS:
                    return new AccountsCheck(mContext, mVerifyCheckListener);
                case ROOTED:
                    return new RootCheck(mContext, mVerifyCheckListener);
                case STOLEN_CHECK:
                    return new StolenCheck(mContext, mVerifyCheckListener);
                case FIND_MY:
                    return new FMICheck(mContext, mVerifyCheckListener);
                case CARRIER_LOCK:
                    return new CarrierLockCheck(mContext, mVerifyCheckListener);
                case GENUINENESS:
                    return new GenuinenessCheck(mContext, mVerifyCheckListener);
                case BATTERY_GENUINENESS:
                    return new BatteryGenuinenessCheck(mContext, mVerifyCheckListener);
                case ESIM:
                    return new ESimCheck(mContext, mVerifyCheckListener);
                case WARRANTY:
                    return new WarrantyCheck(mContext, mVerifyCheckListener);
                case DEP:
                    return new DEPCheck(mContext, mVerifyCheckListener);
                case JAILBREAK:
                    return new JailbreakCheck(mContext, mVerifyCheckListener);
                case GOOGLE_ACCOUNT:
                    return new GoogleAccountCheck(mContext, mVerifyCheckListener);
                case SAMSUNG_ACCOUNT:
                    return new SamsungAccountCheck(mContext, mVerifyCheckListener);
                case HUAWEI_ACCOUNT:
                    return new HuaweiAccountCheck(mContext, mVerifyCheckListener);
                case XIAOMI_ACCOUNT:
                    return new XiaomiAccountCheck(mContext, mVerifyCheckListener);
            }
        }
        return null;
    }

    /**
     * Notifies listeners about a new check have been started.
     *
     * @param verifyCheckStatus result from started check
     */
    private void notifyCheckStarted(UUID operationID, VerifyCheckStatus verifyCheckStatus) {
        Log.d(CLASS_NAME, "notifyCheckStarted()", "Started check: " + verifyCheckStatus.getCheckType());
        synchronized (mOperationListenersLock) {
            // Listeners of this operation are called first, then those under the null key, and a
            // listener registered both ways hears the event twice. For example, with A under X and
            // B under null, a check of X reaches A then B, while a check of Y reaches only B.
            ArrayList<VerifyOperationListener> verifyOperationListenerArrayList = mOperationListeners.get(operationID);
            if (verifyOperationListenerArrayList != null && !verifyOperationListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyCheckStarted()", "Notifying check start for listeners (" + verifyOperationListenerArrayList.size() + ") of operation: " + operationID);
                for (VerifyOperationListener verifyOperationListener : verifyOperationListenerArrayList) {
                    verifyOperationListener.onCheckStarted(operationID, verifyCheckStatus);
                }
            }

            // get(null) reads the list of listeners for all operations.
            ArrayList<VerifyOperationListener> allServicesListenerArrayList = mOperationListeners.get(null);
            if (allServicesListenerArrayList != null && !allServicesListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyCheckStarted()", "Notifying check start for listeners (" + allServicesListenerArrayList.size() + ") listening all operations");
                for (VerifyOperationListener verifyOperationListener : allServicesListenerArrayList) {
                    verifyOperationListener.onCheckStarted(operationID, verifyCheckStatus);
                }
            }
        }
    }

    /**
     * Notifies listeners about a check progress update
     *
     * @param verifyCheckStatus result for in progress check
     */
    private void notifyCheckProgress(UUID operationID, VerifyCheckStatus verifyCheckStatus) {
        // Progress uses the same order as notifyCheckStarted: listeners of the operation, then
        // all-operations listeners.
        Log.d(CLASS_NAME, "notifyCheckProgress()", "Check: " + verifyCheckStatus.getCheckType() + " progress: " + verifyCheckStatus.getProgress());
        synchronized (mOperationListenersLock) {
            ArrayList<VerifyOperationListener> verifyOperationListenerArrayList = mOperationListeners.get(operationID);
            if (verifyOperationListenerArrayList != null && !verifyOperationListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyCheckProgress()", "Notifying check progress for listeners (" + verifyOperationListenerArrayList.size() + ") of operation: " + operationID);
                for (VerifyOperationListener verifyOperationListener : verifyOperationListenerArrayList) {
                    verifyOperationListener.onCheckProgress(operationID, verifyCheckStatus);
                }
            }

            ArrayList<VerifyOperationListener> allServicesListenerArrayList = mOperationListeners.get(null);
            if (allServicesListenerArrayList != null && !allServicesListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyCheckProgress()", "Notifying check progress for listeners (" + allServicesListenerArrayList.size() + ") listening all operations");
                for (VerifyOperationListener verifyOperationListener : allServicesListenerArrayList) {
                    verifyOperationListener.onCheckProgress(operationID, verifyCheckStatus);
                }
            }
        }
    }

    /**
     * Notify listeners about returned values from finished check.
     *
     * @param verifyCheckStatus result from finished check
     */
    private void notifyCheckFinished(UUID operationID, VerifyCheckStatus verifyCheckStatus) {
        Log.d(CLASS_NAME, "notifyCheckFinished()", "Finished check: " + verifyCheckStatus.getCheckType() + " with status: " + verifyCheckStatus.getCheckStatus());
        synchronized (mOperationListenersLock) {
            ArrayList<VerifyOperationListener> verifyOperationListenerArrayList = mOperationListeners.get(operationID);
            if (verifyOperationListenerArrayList != null && !verifyOperationListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyCheckFinished()", "Notifying check finish for listeners (" + verifyOperationListenerArrayList.size() + ") of operation: " + operationID);
                for (VerifyOperationListener verifyOperationListener : verifyOperationListenerArrayList) {
                    verifyOperationListener.onCheckFinished(operationID, verifyCheckStatus);
                }
            }

            ArrayList<VerifyOperationListener> allServicesListenerArrayList = mOperationListeners.get(null);
            if (allServicesListenerArrayList != null && !allServicesListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyCheckFinished()", "Notifying check finish for listeners (" + allServicesListenerArrayList.size() + ") listening all operations");
                for (VerifyOperationListener verifyOperationListener : allServicesListenerArrayList) {
                    verifyOperationListener.onCheckFinished(operationID, verifyCheckStatus);
                }
            }
        }
    }

    /**
     * Notifies listeners about operation started status
     *
     * @param resultStatus result for UI changes.
     */
    private void notifyOperationStarted(VerifyOperationStatus resultStatus) {
        Log.d(CLASS_NAME, "notifyOperationStarted()", "Started operation: " + resultStatus.getID());
        synchronized (mOperationListenersLock) {
            // The operation ID is read from the status, and the same two-list order as for check
            // events applies.
            ArrayList<VerifyOperationListener> verifyOperationListenerArrayList = mOperationListeners.get(resultStatus.getID());
            if (verifyOperationListenerArrayList != null && !verifyOperationListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyOperationStarted()", "Notifying operation start for listeners (" + verifyOperationListenerArrayList.size() + ") of operation: " + resultStatus.getID());
                for (VerifyOperationListener verifyOperationListener : verifyOperationListenerArrayList) {
                    verifyOperationListener.onOperationStarted(resultStatus.getID(), resultStatus);
                }
            }

            ArrayList<VerifyOperationListener> allServicesListenerArrayList = mOperationListeners.get(null);
            if (allServicesListenerArrayList != null && !allServicesListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyOperationStarted()", "Notifying operation start for listeners (" + allServicesListenerArrayList.size() + ") listening all operations");
                for (VerifyOperationListener verifyOperationListener : allServicesListenerArrayList) {
                    verifyOperationListener.onOperationStarted(resultStatus.getID(), resultStatus);
                }
            }
        }
    }

    /**
     * Notifies listeners about operation progress status
     */
    private void notifyOperationProgress(VerifyOperationStatus verifyOperationStatus) {
        Log.d(CLASS_NAME, "notifyOperationProgress()", "VerifyOperation: " + verifyOperationStatus.getID() + " progress: " + verifyOperationStatus.getProgress());
        synchronized (mOperationListenersLock) {
            ArrayList<VerifyOperationListener> verifyOperationListenerArrayList = mOperationListeners.get(verifyOperationStatus.getID());
            if (verifyOperationListenerArrayList != null && !verifyOperationListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyOperationProgress()", "Notifying operation progress for listeners (" + verifyOperationListenerArrayList.size() + ") of operation: " + verifyOperationStatus.getID());
                for (VerifyOperationListener verifyOperationListener : verifyOperationListenerArrayList) {
                    verifyOperationListener.onOperationProgress(verifyOperationStatus.getID(), verifyOperationStatus);
                }
            }

            ArrayList<VerifyOperationListener> allServicesListenerArrayList = mOperationListeners.get(null);
            if (allServicesListenerArrayList != null && !allServicesListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyOperationProgress()", "Notifying operation progress for listeners (" + allServicesListenerArrayList.size() + ") listening all operations");
                for (VerifyOperationListener verifyOperationListener : allServicesListenerArrayList) {
                    verifyOperationListener.onOperationProgress(verifyOperationStatus.getID(), verifyOperationStatus);
                }
            }
        }
    }

    /**
     * Notifies listeners about results from operation and forgets the finished operation.
     *
     * @param resultStatus status of the finished operation
     */
    private void notifyOperationFinished(VerifyOperationStatus resultStatus) {
        Log.d(CLASS_NAME, "notifyOperationFinished()", "Finished operation: " + resultStatus.getID() + " with status: " + resultStatus.getOperationStatus());
        synchronized (mOperationListenersLock) {
            ArrayList<VerifyOperationListener> verifyOperationListenerArrayList = mOperationListeners.get(resultStatus.getID());
            if (verifyOperationListenerArrayList != null && !verifyOperationListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyOperationFinished()", "Notifying operation finish for listeners (" + verifyOperationListenerArrayList.size() + ") of operation: " + resultStatus.getID());
                // Iterates over a copy, so a listener that unregisters itself inside
                // onOperationFinished does not change the list being walked; the lock is
                // reentrant, so that call on the same thread does not block.
                for (VerifyOperationListener verifyOperationListener : new ArrayList<>(verifyOperationListenerArrayList)) {
                    verifyOperationListener.onOperationFinished(resultStatus.getID(), resultStatus);
                }
            }

            ArrayList<VerifyOperationListener> allServicesListenerArrayList = mOperationListeners.get(null);
            if (allServicesListenerArrayList != null && !allServicesListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyOperationFinished()", "Notifying operation finish for listeners (" + allServicesListenerArrayList.size() + ") listening all operations");
                for (VerifyOperationListener verifyOperationListener : new ArrayList<>(allServicesListenerArrayList)) {
                    verifyOperationListener.onOperationFinished(resultStatus.getID(), resultStatus);
                }
            }
        }

        // Runs after all listeners were called and outside the listener lock; from then on
        // cancelOperation for this ID returns EVERIFY_FAILED.
        mOperations.remove(resultStatus.getID());
    }

    /**
     * Notify listeners that permissions are needed
     *
     * @param operationID  operation ID
     * @param permissions  array of permissions
     * @param callback on the status of the permissions request
     */
    private void notifyPermissionsNeeded(UUID operationID, String[] permissions, PermissionsCallback callback) {
        Log.d(CLASS_NAME, "notifyPermissionsNeeded()", "Permissions needed");
        synchronized (mOperationListenersLock) {
            // Each listener in both lists receives the same callback object for the one request.
            ArrayList<VerifyOperationListener> verifyOperationListenerArrayList = mOperationListeners.get(operationID);
            if (verifyOperationListenerArrayList != null && !verifyOperationListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyPermissionsNeeded()", "Notifying permissions needed for listeners (" + verifyOperationListenerArrayList.size() + ") of operation: " + operationID);
                for (VerifyOperationListener verifyOperationListener : verifyOperationListenerArrayList) {
                    verifyOperationListener.onPermissionsNeeded(permissions, callback);
                }
            }

            ArrayList<VerifyOperationListener> allServicesListenerArrayList = mOperationListeners.get(null);
            if (allServicesListenerArrayList != null && !allServicesListenerArrayList.isEmpty()) {
                Log.d(CLASS_NAME, "notifyPermissionsNeeded()", "Notifying permissions needed for listeners (" + allServicesListenerArrayList.size() + ") listening all operations");
                for (VerifyOperationListener verifyOperationListener : allServicesListenerArrayList) {
                    verifyOperationListener.onPermissionsNeeded(permissions, callback);
                }
            }
        }
    }

    /**
     * Posts and returns at once; the runnable runs later on the main thread even when the caller
     * is already on it.
     */
    private void runOnMainThread(Runnable r) {
        mMainThreadHandler.post(r);
    }

    /**
     * Single-method callback that VerifyOperation supplies with onPermissionsNeeded and that
     * notifyPermissionsNeeded passes unchanged to each listener.
     */
    public interface PermissionsCallback {
        void permissionsRequestHandled();
    }
}
