package com.syneto.helpermodule.network.common

/**
 * Used when fetching model info fails; details default to an empty message.
 */
class getModelInfoErrorException
    /**
     * Get model info error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
