package com.syneto.helpermodule.network.common

/**
 * Used when fetching a device grade fails; details default to empty.
 */
class getGradeForDeviceException
    /**
     * Get grade for device error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
