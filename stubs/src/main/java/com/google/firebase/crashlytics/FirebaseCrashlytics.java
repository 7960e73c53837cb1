// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served): keeps the user id, custom
// keys and log lines, records exceptions as reports and, when collection is enabled, writes the unsent ones to logcat.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    /**
     * Off until set here; Crashlytics defaults to on.
     */
    private boolean collectionEnabled;
    private String userId = "";
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private final List<String> logLines = new ArrayList<>();
    private final List<String> unsentReports = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void log(String message) {
        logLines.add(message);
    }

    public void recordException(Throwable throwable) {
        recordException(throwable, new LinkedHashMap<>());
    }

    /** A report holds the exception, the user id, the custom keys (those of this report last) and the log so far. */
    synchronized void recordException(Throwable throwable, Map<String, String> reportKeys) {
        Map<String, String> keys = new LinkedHashMap<>(customKeys);
        keys.putAll(reportKeys);
        unsentReports.add("user=" + userId + " keys=" + keys + " log=" + logLines + "\n" + Log.getStackTraceString(throwable));
    }

    /** Unsent reports go out (to logcat) only while collection is enabled; otherwise they wait. */
    public synchronized void sendUnsentReports() {
        // Disabled collection holds reports here; Crashlytics's sendUnsentReports sends them
        // regardless.
        if (!collectionEnabled) {
            return;
        }
        for (String report : unsentReports) {
            Log.w(TAG, report);
        }
        unsentReports.clear();
    }
}
