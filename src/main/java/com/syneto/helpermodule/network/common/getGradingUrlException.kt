package com.syneto.helpermodule.network.common

/**
 * Used when fetching the grading URL fails; details default to empty.
 */
class getGradingUrlException
    /**
     * Get grading url error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
