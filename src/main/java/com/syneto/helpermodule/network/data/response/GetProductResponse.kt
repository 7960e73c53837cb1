/*
 * Holds a product reply whose status is text rather than an integer. Its results are kept as an
 * untyped Gson JsonArray, alongside a nullable Product.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName

data class GetProductResponse (
		@SerializedName("status") val status: String?,
		@SerializedName("results") val results: JsonArray?,
		@SerializedName("product") val product: Product?
)
