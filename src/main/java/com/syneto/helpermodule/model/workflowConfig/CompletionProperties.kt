/*
 * Describes a workflow's completion step: title, message, optional link and image, action and
 * button labels, an optional email prompt and an offer flag. Each field is bound to the same
 * snake_case key for both Gson and kotlinx.serialization, so either library reads the same JSON.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under kotlinx.serialization, keys without defaults must be present, including the nullable email
 * fields. Only fetchOffer is var, so it can change after parsing.
 */
@Serializable
data class CompletionProperties(
    @SerializedName("title") @SerialName("title") val title : String,
    @SerializedName("message") @SerialName("message") val message : String,
    @SerializedName("url") @SerialName("url") val url : String = "",
    @SerializedName("image") @SerialName("image") val image : String? = null,
    @SerializedName("action_complete") @SerialName("action_complete") val actionComplete: String,
    @SerializedName("primary_button_text") @SerialName("primary_button_text") val completePrimaryActionText: String,
    @SerializedName("secondary_button_text") @SerialName("secondary_button_text") val completeSecondaryActionText: String,
    @SerializedName("email_query_label") @SerialName("email_query_label") val completionEmailLabel: String?,
    @SerializedName("email_query_description") @SerialName("email_query_description") val completionEmailDesc: String?,
    @SerializedName("fetch_offer") @SerialName("fetch_offer") var fetchOffer : Boolean = false
):java.io.Serializable
