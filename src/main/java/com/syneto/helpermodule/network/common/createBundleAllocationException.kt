package com.syneto.helpermodule.network.common

/**
 * Used when creating a bundle allocation fails; details default to empty.
 */
class createBundleAllocationException
    /**
     * Create bundle allocation error constructor.
     * @param details error details
     */
    (details: String = "") : Exception(details)
