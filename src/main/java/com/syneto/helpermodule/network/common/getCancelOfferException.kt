package com.syneto.helpermodule.network.common

/**
 * Used when cancelling an offer fails; details default to an empty message.
 */
class getCancelOfferException
    /**
     * Cancel offer error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
