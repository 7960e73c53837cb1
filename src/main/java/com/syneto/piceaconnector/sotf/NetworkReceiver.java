/*
 * Forwards each broadcast it gets to SotfManager.onNetworkChanged on API 11 or later.
 */
package com.syneto.piceaconnector.sotf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NetworkReceiver extends BroadcastReceiver {

    public static String START_SOFT_SERVICE_ACTION = "com.syneto.piceaconnector.conf.STARTSOFTSERVICE";

    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is not checked, so any broadcast this receiver gets is treated as a
        // network change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SotfManager.onNetworkChanged(context);
        }
    }
}
