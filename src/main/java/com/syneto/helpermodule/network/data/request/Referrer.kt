/*
 * Identifies the referring base product and version, client, product and customer of a request,
 * using snake_case JSON keys.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * Only baseProduct has a default, so it may be omitted, while the other four arguments must be
 * passed, even as null.
 */
data class Referrer(
    @SerializedName("base_product")
    val baseProduct: String = "PiceaOne",
    @SerializedName("base_version")
    val baseVersion: String?,
    @SerializedName("client_id")
    val clientId: String?,
    @SerializedName("product_id")
    val productId: String?,
    @SerializedName("customer_id")
    val customerId: String?
)
