/*
 * productId has no default, so it must be passed explicitly, though it may be null. clientId, imei
 * and imei2 default to null and can be left out.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class StolenCheckRequest(
    @SerializedName("product_id")
    val productId: String?,
    @SerializedName("client_id")
    val clientId: String? = null,
    @SerializedName("imei")
    val imei: String? = null,
    @SerializedName("imei2")
    val imei2: String? = null,
)
