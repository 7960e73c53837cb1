/*
 * Defines the request body for accepting an offer, serialized to JSON by Gson. Each property's
 * JSON key comes from its SerializedName annotation, so Kotlin names can be renamed freely but the
 * annotation strings must match what the server expects. customFields is a prebuilt Gson JsonArray
 * embedded as-is, and user nests a UserInformation object.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.model.workflowConfig.UserInformation

/**
 * Nullable properties may be absent; the non-null ones, such as offerId, vendorId, reportId,
 * sessionId, imei and serialNumber, must be supplied to construct the request.
 */
data class AcceptOfferRequest(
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
    @SerializedName("user") val user: UserInformation?,
    @SerializedName("offer_id") val offerId: String,
    @SerializedName("vendor_id") val vendorId: String,
    @SerializedName("report_id") val reportId: String,
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("IMEI") val imei: String,
    @SerializedName("serial_number") val serialNumber: String,
    @SerializedName("campaign") val campaign: Campaign?
    )
