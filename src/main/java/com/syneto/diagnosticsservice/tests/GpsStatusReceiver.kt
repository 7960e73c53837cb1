/*
 * Listens for location provider change broadcasts and calls the listener whenever the GPS provider
 * is enabled at that moment. Turning GPS off triggers no callback.
 */
package com.syneto.diagnosticsservice.tests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.syneto.helpermodule.Log

class GpsStatusReceiver(val listener: GPSEnabledListener) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        // A null intent fails this comparison, so the broadcast is ignored.
        if (intent?.action == "android.location.PROVIDERS_CHANGED") {

            val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // The check runs on every provider change, so a change to another provider while GPS
            // is on calls the listener again.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d("GpsStatusReceiver", "onReceive", "GPS is enabled")
                listener.gpsProviderEnabled()
            }
        }
    }
}
