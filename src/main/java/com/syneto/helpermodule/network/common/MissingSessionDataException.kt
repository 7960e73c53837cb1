package com.syneto.helpermodule.network.common

/**
 * Signals that required session data is absent; details default to an empty message.
 */
class MissingSessionDataException
    /**
     * Missing session data error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
