/*
 * Callback through which ConnectivityStatusReceiver reports a connectivity broadcast to its owner.
 */
package com.syneto.piceaconnector;

interface IWifiConnectivityObserver {
    void onWifiConnectivityChanged();
}
