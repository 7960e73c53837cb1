/*
 * Gathers the context of a resolved offer into one JSON body for Gson. That context covers
 * customer, product, site, transaction, workflow, session, report, vendor and offer ids, plus user
 * details and custom fields.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.model.workflowConfig.UserInformation

/**
 * The property workflowid is still written under the key workflow_id. apiVersion is a Double, so a
 * value such as 1 appears in JSON as 1.0. customFields is a ready-built Gson JsonArray, and
 * cancelReason is the only nullable number.
 */
data class ResolvedOfferRequest(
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
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("report_id")
    val reportId: String,
    @SerializedName("cancel_reason")
    val cancelReason: Int?
)
