/*
 * Two registration error values, named for GNS and GPS.
 */
package com.syneto.diagnosticsservice.tests

enum class GPSServiceError {
    ERROR_REGISTER_GNS,
    ERROR_REGISTER_GPS
}
