package com.syneto.helpermodule.network.common

/**
 * Used when fetching a customer fails; details default to an empty message.
 */
class getCustomerException
    /**
     * Get customer error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
