package com.syneto.piceaconnector.wifihotspotutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syneto.piceaconnector.PiceaConnectorService;

/**
 * WifiApStateChangedReceiver
 * implements a broadcast receiver which receives Wi-Fi Hotspot's status changes
 * and notifies them to a passed <code>IWifiApStateObserver</code>, if there's one.
 * Without an observer it starts <code>PiceaConnectorService</code> once the hotspot is enabled.
 */
public class WifiApStateChangedReceiver extends BroadcastReceiver {

    /**
     * Stays null when built with the no-argument constructor, which selects the start-service
     * behaviour.
     */
    private IWifiApStateObserver observer = null;

    /**
     * Constructor WifiApStateChangedReceiver
     */
    public WifiApStateChangedReceiver () {
    }

    /**
     * Constructor WifiApStateChangedReceiver
     *
     * @param observer
     */
    public WifiApStateChangedReceiver (IWifiApStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing "wifi_state" extra falls back to 4, which is below 10 and is passed through
        // unchanged.
        int wifiState = intent.getIntExtra("wifi_state", 4);
        // the broadcast may carry state codes offset by 10; map them down to the 0-based set
        int base = 10;
        // For example, 13 becomes 3, while 3 stays 3.
        if (wifiState >= base) {
            wifiState -= base;
        }
        // An observer replaces the default action: with one set, the service is never started
        // here.
        if (observer != null) {
            observer.onStateChanged(wifiState);
        } else if (wifiState == 3) {
            // 3: hotspot enabled
            context.startService(new Intent(context, PiceaConnectorService.class));
        }
     }
}
