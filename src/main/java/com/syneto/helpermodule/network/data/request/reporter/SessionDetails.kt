/*
 * Describes a reporting session and its workflow as a Java-serializable record mapped to JSON by
 * Gson.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field defaults to null, so SessionDetails() is valid; type is fixed at construction while
 * the others can be set later.
 */
data class SessionDetails(
    @SerializedName("type") val type: Int? = null,
    @SerializedName("sequence_number") var sequenceNumber: Int? = null,
    @SerializedName("is_last") var isLast: Boolean? = null,
    @SerializedName("user_id") var userId: String? = null,
    @SerializedName("marketing_consent") var marketingConsent: Boolean? = null, // can we use data for marketing
    @SerializedName("workflow_id") var workflowId: String? = null,
    @SerializedName("workflow_name") var workflowName: String? = null
) : Serializable
