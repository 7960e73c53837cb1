package com.syneto.verifyservice.statuses;

import com.google.gson.JsonParser;
import com.syneto.helpermodule.constants.VerifyConstants;
import com.syneto.helpermodule.network.data.request.reporter.CheckData;
import com.syneto.helpermodule.network.data.request.reporter.CheckDetails;
import com.syneto.helpermodule.utils.Utilities;
import com.syneto.reportingservice.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verify check status.
 */
public final class VerifyCheckStatus {
    private static final String CLASS_NAME = VerifyCheckStatus.class.getSimpleName();
    private VerifyConstants.CheckType mCheckType = VerifyConstants.CheckType.UNKNOWN;
    private int mErrorCode = 0;
    private int mElapsedTime = 0;
    private int mProgress = 0;
    private VerifyConstants.CheckStatus mCheckStatus = VerifyConstants.CheckStatus.UNKNOWN;
    private final String mTimestamp;
    private String mErrorMessage = "";
    private String mInfo = "";
    private JSONArray mData = new JSONArray();

    private VerifyCheckStatus() {
        // The timestamp is fixed at construction; later setters never change it.
        mTimestamp = Utils.getTimestamp();
    }

    /**
     * Creates a new VerifyCheckStatus instance using another VerifyCheckStatus instance.
     *
     * @param status A previously created VerifyCheckStatus instance. Must not be null.
     */
    public VerifyCheckStatus(VerifyCheckStatus status) {
        // Copies every field, but mData is shared, not duplicated: entries added through setData
        // on either instance appear in both.
        mCheckType = status.mCheckType;
        mCheckStatus = status.mCheckStatus;
        mElapsedTime = status.mElapsedTime;
        mProgress = status.mProgress;
        mErrorCode = status.mErrorCode;
        mTimestamp = status.mTimestamp;
        mErrorMessage = status.mErrorMessage;
        mInfo = status.mInfo;
        mData = status.mData;
    }

    /**
     * Creates a new VerifyCheckStatus instance for the specified verification check.
     *
     * @param checkType The verification check that should be executed. Must not be null.
     * @throws IllegalArgumentException If the verification check is not specified.
     */
    public VerifyCheckStatus(VerifyConstants.CheckType checkType) throws IllegalArgumentException {
        // Runs the private constructor first so the timestamp is set even though the argument is
        // checked afterwards.
        this();

        if (checkType == null) {
            throw new IllegalArgumentException();
        }

        mCheckType = checkType;
    }

    /**
     * Sets a check status.
     *
     * @param status A new check status. Must not be null.
     */
    public void setCheckStatus(VerifyConstants.CheckStatus status) {
        // A null status is silently ignored and the previous value is kept.
        if (status != null) {
            mCheckStatus = status;
        }
    }

    /**
     * Sets an error code.
     *
     * @param errorCode A new error code.
     */
    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Sets an error message.
     *
     * @param errorMessage A new error message. Must not be null.
     */
    public void setErrorMessage(String errorMessage) {
        if (errorMessage != null) {
            mErrorMessage = errorMessage;
        }
    }

    /**
     * Sets progress of the verification check.
     *
     * @param progress A new progress.
     */
    public void setProgress(int progress) {
        // Values outside 0..100 are dropped silently, so the last in-range value stays; for
        // example setProgress(150) after setProgress(40) leaves 40.
        if (progress < 0 || progress > 100) {
            return;
        }

        mProgress = progress;
    }

    /**
     * Sets elapsed time of the verification check.
     *
     * @param elapsedTime A new elapsed time.
     */
    public void setElapsedTime(int elapsedTime) {
        // A negative time is ignored and the previous value is kept.
        if (elapsedTime < 0) {
            return;
        }

        mElapsedTime = elapsedTime;
    }

    /**
     * Sets an information message.
     *
     * @param info A new information message. Must not be null.
     */
    public void setInfo(String info) {
        if (info != null) {
            mInfo = info;
        }
    }

    /**
     * Adds a data entry with the JSON format, the given type, and value.
     *
     * @param value A new data value. Must not be null or empty.
     * @param type  A new data type. Must not be negative.
     */
    public void setData(JSONArray value, int type) {
        // An empty array or a negative type adds nothing. Each call appends a new entry rather
        // than replacing one, so calling it twice with the same type gives two entries.
        if (value == null || value.length() <= 0 || type < 0) {
            return;
        }

        try {
            // Each entry has the keys "format", "type" and "value"; getAsObject reads back exactly
            // these keys, so renaming one here breaks conversion there.
            JSONObject dataObject = new JSONObject();
            dataObject.put("format", "json");
            dataObject.put("type", type);
            dataObject.put("value", value);
            mData.put(dataObject);
        } catch (JSONException e) {
            // A failure while building an entry is printed and the entry is skipped; the caller
            // gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Provides a timestamp of the verification check.
     *
     * @return A timestamp.
     */
    public String getTimestamp() {
        return mTimestamp;
    }

    /**
     * Provides a verification check that was started.
     *
     * @return A check type.
     */
    public VerifyConstants.CheckType getCheckType() {
        return mCheckType;
    }

    /**
     * Provides status of the verification check.
     *
     * @return A check status.
     */
    public VerifyConstants.CheckStatus getCheckStatus() {
        return mCheckStatus;
    }

    /**
     * Provides an error code obtained during verification.
     *
     * @return An error code.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Provides an error message obtained during verification.
     *
     * @return An error message.
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Provides progress of the verification check.
     *
     * @return A progress.
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Provides elapsed time of the verification check.
     *
     * @return An elapsed time.
     */
    public int getElapsedTime() {
        return mElapsedTime;
    }

    /**
     * Provides an information message obtained during the verification check.
     *
     * @return An information message.
     */
    public String getInfo() {
        return mInfo;
    }

    /**
     * Provides data available after the verification check.
     *
     * @return Data.
     */
    public JSONArray getData() {
        // Returns the internal array itself, so changes made by the caller change this status.
        return mData;
    }

    /**
     * Provides information log entry in the JSON format.
     *
     * @return A JSONObject instance with the data.
     */
    public JSONObject getAsJSON() {
        CheckDetails logEntry = getAsObject();
        return Utilities.INSTANCE.toJsonObject(logEntry);
    }

    /**
     * Provides information log entry as a Java object.
     *
     * @return A Java object with the data.
     */
    public CheckDetails getAsObject() {
        List<CheckData> data = new ArrayList<>();
        // Entries keep the order in which they were added.
        for (int i = 0; i < mData.length(); i++) {
            try {
                JSONObject current = mData.getJSONObject(i);
                CheckData checkData = new CheckData();
                checkData.format = current.getString("format");
                checkData.type = current.getInt("type");
                // The value is carried from org.json to Gson by serializing it to text and parsing
                // it again.
                checkData.value = JsonParser.parseString(current.getJSONArray("value").toString()).getAsJsonArray();
                data.add(checkData);
            } catch (JSONException e) {
                // A malformed entry aborts the whole conversion with an unchecked exception
                // instead of being skipped.
                throw new RuntimeException(e);
            }
        }

        return new CheckDetails(VerifyConstants.CheckType.toInteger(mCheckType),
                                VerifyConstants.CheckStatus.toInteger(mCheckStatus),
                                mTimestamp,
                                mElapsedTime,
                                mErrorCode,
                                mErrorMessage,
                                mInfo,
                                data);
    }
}
