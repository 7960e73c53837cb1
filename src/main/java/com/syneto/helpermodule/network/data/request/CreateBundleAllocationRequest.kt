/*
 * Request body for creating a bundle allocation, mapped by Gson to snake_case JSON keys.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * productId is the only nullable field.
 */
data class CreateBundleAllocationRequest(
    @SerializedName("product_id")
    val productId: String?,
    @SerializedName("unique_id")
    val uniqueId: String,
    @SerializedName("session_type")
    val sessionType: Int,
    @SerializedName("service_type")
    val serviceType: String
)
