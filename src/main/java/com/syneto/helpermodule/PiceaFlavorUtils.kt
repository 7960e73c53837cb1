package com.syneto.helpermodule

object PiceaFlavorUtils {

    /**
     * This stays null until initialize() is called. The is* checks are false while it is null.
     */
    private var mFlavor: String? = null

    /**
     * Initialize the PiceaFlavorUtils object with the given flavor.
     *
     * @param flavor The flavor to be initialized
     */
    fun initialize(flavor: String) {
        mFlavor = flavor
    }

    /**
     * Retrieves the flavor name.
     *
     * @return the flavor name, or an empty string if not initialised
     */
    fun getFlavor(): String = mFlavor ?: ""

    /**
     * Returns the base URL corresponding to the current flavor.
     *
     * @return The base URL used for API requests.
     */
    fun getBaseUrl(): String {
        // The setting picea.base.url (a system property) points the app at another server, such
        // as the stand-ins on this machine.
        System.getProperty("picea.base.url")?.let { return it }
        // An empty or unknown flavor, including the state before initialize() is called, falls
        // back to the same URL as "store".
        return when (getFlavor()) {
            "store" -> "https://api.vendor.example"
            "alpha" -> "https://api-rd.vendor.example"
            "beta" -> "https://api-stg.vendor.example"
            "enterprise" -> "https://api.vendor.example"
            else -> "https://api.vendor.example"
        }
    }

    /**
     * Returns the validation key based on the flavor.
     *
     * @return The validation key for the specified flavor.
     */
    fun getValidationKey(): String {
        // Unknown flavors get the same key as "store" and "enterprise".
        return when (getFlavor()) {
            "store" -> "PRODUCTION_VALIDATION_KEY"
            "alpha" -> "ALPHA_VALIDATION_KEY"
            "beta" -> "BETA_VALIDATION_KEY"
            "enterprise" -> "PRODUCTION_VALIDATION_KEY"
            else -> "PRODUCTION_VALIDATION_KEY"
        }
    }

    /** Returns true if the current flavor is alpha, otherwise false.  */
    val isAlpha: Boolean
        get() = mFlavor == "alpha"

    /** Returns true if the current flavor is beta, otherwise false.  */
    val isBeta: Boolean
        get() = mFlavor == "beta"

    /** Returns true if the current flavor is enterprise, otherwise false.  */
    val isEnterprise: Boolean
        get() = mFlavor == "enterprise"

}
