package com.syneto.helpermodule.network.common

/**
 * Used when fetching features fails; details default to an empty message.
 */
class getFeaturesException
    /**
     * Get features error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
