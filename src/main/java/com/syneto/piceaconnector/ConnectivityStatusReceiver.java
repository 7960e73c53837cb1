/*
 * Turns power, USB-start and connectivity broadcasts into work for the connector service. With no
 * observer, a power-connected or USB-start broadcast starts PiceaConnectorService and passes the
 * triggering action in the "relatedAction" extra. Any other broadcast starts the service only
 * while Wi-Fi is connected. With an observer, power and USB-start broadcasts are ignored, and
 * other broadcasts call the observer instead. In both cases a connected Wi-Fi state first rewrites
 * the list of configured SSIDs saved in ConnectionSettings.
 */
package com.syneto.piceaconnector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityStatusReceiver extends BroadcastReceiver {

	public static String usbStartedAction = "com.syneto.piceaconnector.USBSTARTED";
    /**
     * When null, the receiver starts the service itself. PiceaConnectorService passes itself here
     * so that connectivity changes reach it directly.
     */
    private IWifiConnectivityObserver observer = null;

    public ConnectivityStatusReceiver() {
    }

    public ConnectivityStatusReceiver(IWifiConnectivityObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().contentEquals(Intent.ACTION_POWER_CONNECTED) || intent.getAction().contentEquals(usbStartedAction)) {
            if (observer == null) {
                Intent serviceIntent = new Intent(context, PiceaConnectorService.class);
                // onStartCommand reads this extra to tell a USB start, which enables the plain
                // server, apart from other starts.
                serviceIntent.putExtra("relatedAction", intent.getAction());
                context.startService(serviceIntent);
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = null;
            if (connectivityManager != null) {
                // Only the Wi-Fi network is checked. activeNetInfo stays null when the manager is
                // missing, and the service start further down is then skipped.
                activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    // update the list of configured network SSIDs
                    WifiManager manager = (WifiManager) context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (manager != null) {
                        List<WifiConfiguration> configuredNetworks = manager.getConfiguredNetworks();
                        if (configuredNetworks != null) {
                            ArrayList<String> networks = new ArrayList<String>();
                            for (WifiConfiguration c : configuredNetworks) {
                                if (c.SSID != null) {
                                    // Configured SSIDs are stored wrapped in double quotes, so
                                    // "Home" with its quotes is saved as Home.
                                    networks.add(c.SSID.replace("\"", ""));
                                }
                            }
                            ConnectionSettings settings = ConnectionSettings.getInstance(context);
                            settings.setConfiguredNetworks(networks);
                            settings.save(context);
                        }
                    }

                }
            }

            // The observer gets every non-power broadcast, connected or not, because it decides
            // for itself whether its policy should start or stop.
            if (observer != null) {
                observer.onWifiConnectivityChanged();
            } else {
                if (activeNetInfo != null && activeNetInfo.isConnected()) {
                    context.startService(new Intent(context, PiceaConnectorService.class));
                }
            }
        }
    }
}
