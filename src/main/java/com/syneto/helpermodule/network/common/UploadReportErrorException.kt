package com.syneto.helpermodule.network.common

/**
 * Used when uploading a report fails; details default to an empty message.
 */
class UploadReportErrorException
    /**
     * Upload report error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
