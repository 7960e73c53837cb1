package com.syneto.verifyservice.statuses;

import android.content.Context;

import com.google.gson.JsonArray;
import com.syneto.helpermodule.constants.VerifyConstants;
import com.syneto.helpermodule.network.data.request.reporter.CheckDetails;
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation;
import com.syneto.helpermodule.network.data.request.reporter.VerifyDetails;
import com.syneto.helpermodule.utils.Utilities;
import com.syneto.reportingservice.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Verify operation status.
 */
public final class VerifyOperationStatus {
    private static final String CLASS_NAME = VerifyOperationStatus.class.getSimpleName();
    private final Context mContext;
    private final UUID mID;
    private VerifyConstants.OperationStatus mOperationStatus = VerifyConstants.OperationStatus.UNKNOWN;
    private final String mTimestamp;
    private final int mUtcOffset;
    /**
     * This nonzero default stays in place until setErrorCode is called, so a report built before
     * then carries it.
     */
    private int mErrorCode = -1342177280;
    private int mElapsedTime = 0;
    private int mProgress = 0;
    private String mTransactionID = "";
    private String mOperatorName = "";
    private String mSupervisorName = "";
    private UUID mSessionID;
    private JsonArray mProperties = new JsonArray();
    /**
     * An array that contains the developer-defined fields.
     */
    private JsonArray mCustomFields = new JsonArray();
    /**
     * Keyed by check type, so at most one result per type is kept and a later result replaces an
     * earlier one.
     */
    private final ConcurrentHashMap<VerifyConstants.CheckType, VerifyCheckStatus> mCheckResults = new ConcurrentHashMap<>();

    /**
     * Creates a new VerifyOperationStatus instance using another VerifyOperationStatus instance.
     *
     * @param status A previously created VerifyOperationStatus instance. Must not be null.
     */
    public VerifyOperationStatus(VerifyOperationStatus status) throws IllegalArgumentException {
        // Check results are copied one by one, but the context, the custom fields and the
        // properties arrays are shared with the source.
        mContext = status.mContext;
        mID = status.mID;
        mOperationStatus = status.mOperationStatus;
        mTimestamp = status.mTimestamp;
        mUtcOffset = status.mUtcOffset;
        mErrorCode = status.mErrorCode;
        mProgress = status.mProgress;
        mElapsedTime = status.mElapsedTime;
        mSupervisorName = status.mSupervisorName;
        mOperatorName = status.mOperatorName;
        mTransactionID = status.mTransactionID;
        mSessionID = status.mSessionID;
        for (VerifyConstants.CheckType checkType : status.mCheckResults.keySet()) {
            VerifyCheckStatus tmpStatus = status.mCheckResults.get(checkType);
            // Guards against an entry removed between reading the key set and the lookup.
            if (tmpStatus != null) {
                mCheckResults.put(checkType, new VerifyCheckStatus(tmpStatus));
            }
        }
        mCustomFields = status.mCustomFields;
        mProperties = status.mProperties;
    }

    /**
     * Creates a new VerifyOperationStatus instance.
     *
     * @param id      A predefined operation ID. Must not be null.
     * @param context A context of the current view controller or activity. Must not be null.
     */
    public VerifyOperationStatus(UUID id, Context context) throws IllegalArgumentException {
        // Neither argument is checked for null; a null id or session ID makes getAsObject throw
        // when it calls toString.
        mContext = context;
        mID = id;
        mTimestamp = Utils.getTimestamp();
        // Start time and UTC offset are captured once, at construction.
        mUtcOffset = Utils.getUTCOffsetInSeconds();
    }

    /**
     * Sets an ID of the current session.
     *
     * @param sessionID A new session ID. Must not be null.
     */
    public void setSessionID(UUID sessionID) {
        mSessionID = sessionID;
    }

    /**
     * Sets a status of the current operation.
     *
     * @param operationStatus A new operation status. Must not be null.
     */
    public void setOperationStatus(VerifyConstants.OperationStatus operationStatus) {
        mOperationStatus = operationStatus;
    }

    /**
     * Sets an error code obtained during verification operation.
     *
     * @param errorCode A new error code.
     */
    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Sets elapsed time of the verification operation.
     *
     * @param elapsedTime A new elapsed time.
     */
    public void setElapsedTime(int elapsedTime) {
        if (elapsedTime < 0) {
            return;
        }

        mElapsedTime = elapsedTime;
    }

    /**
     * Sets progress of the verification operation.
     *
     * @param progress A new progress.
     */
    public void setProgress(int progress) {
        // Values outside 0..100 are dropped silently and the previous progress is kept.
        if (progress < 0 || progress > 100) {
            return;
        }

        mProgress = progress;
    }

    /**
     * Sets the operator name.
     *
     * @param operatorName A new operator name. Must not be null.
     */
    public void setOperatorName(String operatorName) {
        mOperatorName = operatorName;
    }

    /**
     * Sets the supervisor name.
     *
     * @param supervisorName A new supervisor name. Must not be null.
     */
    public void setSupervisorName(String supervisorName) {
        mSupervisorName = supervisorName;
    }

    /**
     * Sets the transaction ID.
     *
     * @param transactionID A new transaction ID. Must not be null.
     */
    public void setTransactionID(String transactionID) {
        mTransactionID = transactionID;
    }

    /**
     * Sets the information to describe the device, app, or any other context from which an event is reported.
     *
     * @param properties An internal array that contains the developer-defined context. Must not be null.
     */
    public synchronized void setProperties(JsonArray properties) {
        mProperties = properties;
    }

    /**
     * Sets the developer-defined fields.
     *
     * @param customFields An internal array that contains the developer-defined fields. Must not be null.
     */
    public synchronized void setCustomFields(JsonArray customFields) {
        mCustomFields = customFields;
    }

    /**
     * Adds a result of a verification check, replacing an earlier result of the same check type.
     *
     * @param checkResult A result of the verification check. Null is ignored.
     */
    public synchronized void addCheckResult(VerifyCheckStatus checkResult) {
        if (checkResult != null) {
            // Stores a copy, so later setter calls on the caller's status do not reach this
            // operation. The copy still shares its data array with the caller's status.
            mCheckResults.put(checkResult.getCheckType(), new VerifyCheckStatus(checkResult));
        }
    }

    /**
     * Provides the operation ID.
     *
     * @return A UUID of the operation.
     */
    public UUID getID() {
        return mID;
    }

    /**
     * Provides the session ID.
     *
     * @return A UUID of the session.
     */
    public UUID getSessionID() {
        return mSessionID;
    }

    /**
     * Provides the operation status.
     *
     * @return An operation status.
     */
    public VerifyConstants.OperationStatus getOperationStatus() {
        return mOperationStatus;
    }

    /**
     * Provides an error code.
     *
     * @return An error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Provides elapsed time of the operation.
     *
     * @return An elapsed time.
     */
    public int getElapsedTime() {
        return mElapsedTime;
    }

    /**
     * Provides progress of the operation.
     *
     * @return Progress as an integer.
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Provides a time zone offset from Coordinated Universal Time. Example: -07:00 UTC
     *
     * @return The number of seconds in UTC offset.
     */
    public int getUtcOffset() {
        return mUtcOffset;
    }

    /**
     * Provides the operator name.
     *
     * @return An operator name.
     */
    public String getOperatorName() {
        return mOperatorName;
    }

    /**
     * Provides the supervisor name.
     *
     * @return A supervisor name.
     */
    public String getSupervisorName() {
        return mSupervisorName;
    }

    /**
     * Provides a timestamp of the operation start.
     *
     * @return A timestamp of the operation start.
     */
    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * Provides a transaction ID.
     *
     * @return A transaction ID.
     */
    public String getTransactionID() {
        return mTransactionID;
    }

    /**
     * Provides the information to describe the device, app, or any other context from which an
     * event is reported.
     * <p>This method is synchronized to protect against concurrent writes from
     * the developers' app code.</p>
     *
     * @return A JsonArray that contains the developer-defined context.
     */
    public synchronized JsonArray getProperties() {
        // Returns the stored array itself; synchronization covers only the swap of the reference,
        // not later changes to the array.
        return mProperties;
    }

    /**
     * Provides the developer-defined fields.
     * <p>This method is synchronized to protect against concurrent writes from
     * the developers' app code.</p>
     *
     * @return A JsonArray that contains the developer-defined fields.
     */
    public synchronized JsonArray getCustomFields() {
        return mCustomFields;
    }

    /**
     * Provides information log entry in the JSON format.
     *
     * @return A JSONObject instance with the data.
     */
    public JSONObject getAsJSON() {
        ReportOperation operation = getAsObject();
        return Utilities.INSTANCE.toJsonObject(operation);
    }

    /**
     * Provides information log entry as a Java object.
     *
     * @return A Java object with the data.
     */
    public synchronized ReportOperation getAsObject() {
        // Requires the session ID to be set first, otherwise mSessionID.toString() throws
        // NullPointerException. The literal 4 and "Verify" go into the report unchanged for every
        // verify operation.
        return new ReportOperation(mID.toString(),
                                   4,
                                   "Verify",
                                   mTimestamp,
                                   mUtcOffset,
                                   VerifyConstants.OperationStatus.toInteger(mOperationStatus),
                                   mErrorCode,
                                   mElapsedTime,
                                   mSessionID.toString(),
                                   Utils.getDeviceObject(mContext),
                                   null,
                                   null,
                                   null,
                                   mOperatorName,
                                   mSupervisorName,
                                   mTransactionID,
                                   getVerifyDetails(),
                                   mCustomFields,
                                   mProperties,
                                   null,
                                   null,
                                   null,
                                   null,
                                   null);
    }

    private VerifyDetails getVerifyDetails() {
        List<CheckDetails> checks = new ArrayList<>();
        // Takes a snapshot of the values, so results added while sorting do not disturb the loop.
        VerifyCheckStatus[] statuses = mCheckResults.values().toArray(new VerifyCheckStatus[0]);
        // Checks are ordered by the integer code of their type, lowest first, so report order does
        // not depend on the order they were added. Subtraction is fine while the codes are small.
        Arrays.sort(statuses, (first, second) -> VerifyConstants.CheckType.toInteger(first.getCheckType()) - VerifyConstants.CheckType.toInteger(second.getCheckType()));
        for (VerifyCheckStatus status : statuses) {
            if (status != null) {
                checks.add(status.getAsObject());
            }
        }

        // The verify type is always OTF here.
        return new VerifyDetails(VerifyConstants.VerifyType.toInteger(VerifyConstants.VerifyType.OTF), checks);
    }
}
