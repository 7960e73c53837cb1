/*
 * Gson-serialized request body that sends a nullable product ID as product_id.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class GetFeaturesRequest (
    @SerializedName("product_id")
    val productId:String?

)
