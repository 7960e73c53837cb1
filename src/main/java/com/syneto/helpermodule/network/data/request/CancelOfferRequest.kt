/*
 * Carries the JSON body for cancelling an offer, with each property mapped to a snake_case key by
 * @SerializedName and the user nested as UserInformation.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.model.workflowConfig.UserInformation

/**
 * Offer, vendor, report, session and solution ids, lang and custom fields are non-null, while
 * customer, product, site, transaction and workflow ids and the cancel reason may be null;
 * workflowid still serializes as workflow_id.
 */
data class CancelOfferRequest(
    @SerializedName("api_version")
    val apiVersion: Double,
    @SerializedName("customer_name")
    val customerName: String?,
    @SerializedName("customer_id")
    val customerId: String?,
    @SerializedName("product_id")
    val productId: String?,
    @SerializedName("lang")
    val lang: String,
    @SerializedName("custom_fields")
    val customFields: JsonArray,
    @SerializedName("solution_id")
    val solutionId: String,
    @SerializedName("site_id")
    val siteId: String?,
    @SerializedName("transaction_id")
    val transactionId: String?,
    @SerializedName("workflow_id")
    val workflowid: String?,
    @SerializedName("user")
    val user: UserInformation,
    @SerializedName("offer_id")
    val offerId: String,
    @SerializedName("vendor_id")
    val vendorId: String,
    @SerializedName("report_id")
    val reportId: String,
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("cancel_reason")
    val cancelReason: Int?
)
