package com.syneto.helpermodule.network.common

/**
 * Thrown or returned when a link is rejected; the message defaults to empty when no details are
 * given.
 */
class InvalidLinkErrorException
    /**
     * Invalid link error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
