package com.syneto.helpermodule.network.common

/**
 * Raised when sending an NCD notification fails; details default to empty.
 */
class SendNCDNotificationErrorException
    /**
     * Send NCD notification error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
