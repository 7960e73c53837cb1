/*
 * Declares a single callback, gpsProviderEnabled, with no arguments.
 */
package com.syneto.diagnosticsservice.tests

interface GPSEnabledListener {
    fun gpsProviderEnabled()
}
