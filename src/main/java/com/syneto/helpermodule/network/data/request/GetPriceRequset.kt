/*
 * Request body for a price query, serialized by Gson into the snake_case JSON keys named in each
 * SerializedName annotation.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.model.workflowConfig.UserInformation

/**
 * apiVersion, lang, customFields, solutionId and user are non-null and must always be supplied.
 * test_results and answers default to null, so callers can omit them, and Gson leaves null fields
 * out of the JSON unless serializeNulls is enabled.
 */
data class GetPriceRequset(
    @SerializedName("api_version") val apiVersion: Double,
    @SerializedName("customer_name") val customerName: String?,
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("product_id") val productId: String?,
    @SerializedName("lang") val lang: String,
    @SerializedName("custom_fields") val customFields: JsonArray,
    @SerializedName("solution_id") val solutionId: String,
    @SerializedName("site_id") val siteId: String?,
    @SerializedName("transaction_id") val transactionId: String?,
    @SerializedName("workflow_id") val workflowid: String?,
    @SerializedName("user") val user: UserInformation,
    @SerializedName("currency_code") val currencyCode: String?,
    @SerializedName("device") val device:TradingDevice?,
    @SerializedName("test_results") val test_results:List<ResultObject>? = null,
    @SerializedName("answers") val answers:JsonArray? = null

)
