/*
 * Singleton holding license API endpoint names, plus a product ID and service URL that both start
 * null.
 */
package com.syneto.licenseservice

import java.net.URL

object LICOnlineFlowService {

    private const val CLASS_NAME = "LICService"
    private const val LICENSE_API_GET_FEATURES = "get_features"
    private const val LICENSE_API_STOLEN_CHECK_OTF = "otf_stolen_check"

    private var productID: String? = null
    private var serviceURL: URL? = null
}
