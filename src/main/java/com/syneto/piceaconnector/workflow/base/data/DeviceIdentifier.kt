/*
 * Names the kinds of hardware identifier and parses text keys into them.
 */
package com.syneto.piceaconnector.workflow.base.data

enum class DeviceIdentifier {
    IMEI, IMEI2, MEID, SERIAL;

    companion object {
        /**
         * Matching is exact and case-sensitive: "serial" and "serial_number" both give SERIAL,
         * "IMEI" gives null, and null or unknown input returns null without throwing.
         */
        fun fromString(identifier: String?): DeviceIdentifier? {
            if (identifier == null) return null
            return when (identifier) {
                "serial", "serial_number" -> {
                    SERIAL
                }
                "imei" -> {
                    IMEI
                }
                "meid" -> {
                    MEID
                }
                "imei2" -> {
                    IMEI2
                }
                else -> {
                    return null
                }
            }
        }
    }
}
