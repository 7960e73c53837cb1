package com.syneto.piceaconnector.wifihotspotutils;

/**
 * IWifiApStateObserver is an interface whose usage you can implement:
 * every time the Wi-Fi Hotspot's status changes the implemented method lets you know what's going on.
 */
public interface IWifiApStateObserver {
    /**
     * Called with the new Wi-Fi Hotspot state. Values of 10 or more reported by the
     * system broadcast are passed on reduced by 10.
     *
     * @param newState
     */
    public void onStateChanged(int newState);
}
