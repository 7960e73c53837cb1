package com.syneto.helpermodule;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities, oldest first, for code that needs the current one (dialogs,
 * the foldable display tests). Registered by the application.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

    public static final List<Activity> activityStack = new ArrayList<>();

    /**
     * This returns the live list itself, not a copy, so callers see every change and can cause
     * changes themselves.
     */
    public static List<Activity> getActivityStack() {
        return activityStack;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Activities are added at creation, so the last entry is the newest live activity, not
        // necessarily the one in front.
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }
}
