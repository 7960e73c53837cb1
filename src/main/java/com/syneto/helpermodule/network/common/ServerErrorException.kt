package com.syneto.helpermodule.network.common

/**
 * Represents a failure reported by the server; the message is empty unless details are passed.
 */
class ServerErrorException
    /**
     * Server error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
