package com.syneto.helpermodule.network.common

/**
 * Used when device registration fails; details default to an empty message.
 */
class RegisterDeviceErrorException
    /**
     * Register device error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
