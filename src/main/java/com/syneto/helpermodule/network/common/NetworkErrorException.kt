package com.syneto.helpermodule.network.common

/**
 * Represents a transport-level failure; the message is empty unless details are passed.
 */
class NetworkErrorException
    /**
     * Network error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
