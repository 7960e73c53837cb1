package com.syneto.diagnosticsservice.tests

import android.annotation.SuppressLint
import android.location.GnssStatus
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

import com.syneto.helpermodule.Log

/**
 * Satellite listener of GpsTest's slow path (no GPS hardware reported, no network): listens to the GNSS status and the
 * GPS provider, and reports success to the result listener on the first fix or satellite used in a fix.
 * A registration that fails is reported as GPSServiceError.
 */
class PiceaLocationListener(private val locationManager: LocationManager, private val resultListener: ResultListener) :
    LocationListener {
    private val CLASS_NAME = "PiceaLocationListener"

    private val gnssStatusCallback = object : GnssStatus.Callback() {
        override fun onFirstFix(ttffMillis: Int) {
            Log.d(CLASS_NAME, "onFirstFix()", "Time to first fix: $ttffMillis ms")
            resultListener.setSuccessful()
        }

        override fun onSatelliteStatusChanged(status: GnssStatus) {
            if ((0 until status.satelliteCount).any { status.usedInFix(it) }) {
                Log.d(CLASS_NAME, "onSatelliteStatusChanged()", "Satellites used in fix: ${status.satelliteCount}")
                resultListener.setSuccessful()
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun start() {
        val handler = Handler(Looper.getMainLooper())
        val registered = try {
            locationManager.registerGnssStatusCallback(gnssStatusCallback, handler)
        } catch (e: SecurityException) {
            Log.e(CLASS_NAME, "start()", "registerGnssStatusCallback: $e")
            false
        }
        if (!registered) {
            resultListener.addError(GPSServiceError.ERROR_REGISTER_GNS)
        }
        // The GNSS status is reported only while the GPS provider is in use.
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper())
        } catch (e: Exception) {
            Log.e(CLASS_NAME, "start()", "requestLocationUpdates: $e")
            resultListener.addError(GPSServiceError.ERROR_REGISTER_GPS)
        }
    }

    override fun onLocationChanged(location: Location) {
        resultListener.setSuccessful()
    }

    fun stopStatusListener() {
        locationManager.unregisterGnssStatusCallback(gnssStatusCallback)
        locationManager.removeUpdates(this)
    }
}
