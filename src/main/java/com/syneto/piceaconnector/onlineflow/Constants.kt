/*
 * Holds string constants for legal pages and service endpoints, plus the names of preference keys.
 */
package com.syneto.piceaconnector.onlineflow

/**
 * Helper object for storing application-wide constants.
 */
internal object Constants {
    const val TERMS_OF_USE_URL = "https://www.vendor.example/terms-of-use/"
    const val PRIVACY_POLICY = "/support/privacy-policy?type=html&heading=t"
    const val EULA = "/support/eula?type=html"
    const val MOBILE_WORKFLOW_API = ""
    const val ONLINE_SOCKET_IO = ""
    const val SOCKET_IO = ""
    const val LIC_API = ""
    const val GRADING_SOCKET_IO = ""

    /**
     * These two are SharedPreferences keys, not URLs; generateAndSaveUrls in BaseViewModel stores
     * the server prefixes under them.
     */
    const val BASE_URL = "base_url"
    const val DEVICE_MODEL_URL = "device_model_url"
}
