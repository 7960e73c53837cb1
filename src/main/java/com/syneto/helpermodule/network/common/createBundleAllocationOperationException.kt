package com.syneto.helpermodule.network.common

/**
 * Used when creating a bundle allocation operation fails; details default to empty.
 */
class createBundleAllocationOperationException
    /**
     * Create bundle allocation operation error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
