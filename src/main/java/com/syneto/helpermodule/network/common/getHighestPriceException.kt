package com.syneto.helpermodule.network.common

/**
 * Used when fetching the highest price fails; details default to empty.
 */
class getHighestPriceException
    /**
     * Get highest price error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
