package com.syneto.helpermodule.network.common

/**
 * Used when validation fails; details default to an empty message.
 */
class ValidationErrorException
    /**
     * Validation error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
