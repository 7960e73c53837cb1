package com.syneto.helpermodule.network.common

/**
 * Used when fetching a battery grade fails; details default to empty.
 */
class getBatteryGradeException
    /**
     * Get battery grade error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
