package com.syneto.helpermodule.network.common

/**
 * Used when accepting an offer fails; details default to an empty message.
 */
class getAcceptOfferException
    /**
     * Accept offer error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
