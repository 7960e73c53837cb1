/*
 * Gson-serialized request body for a product lookup by product ID and optional IMEI values.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * Only productId must be passed. clientId, imei and imei2 default to null when omitted.
 */
data class GetProductRequest(
    @SerializedName("product_id") val productId:String?,
    @SerializedName("client_id") val clientId:String?=null,
    @SerializedName("imei") val imei:String?=null,
    @SerializedName("imei2") val imei2:String?=null,


)
