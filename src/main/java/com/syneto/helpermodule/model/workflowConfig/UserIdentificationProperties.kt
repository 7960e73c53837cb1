/*
 * Holds the display texts of a user identification step, readable from the same snake_case JSON
 * keys by both kotlinx.serialization and Gson, and storable with Java object serialization.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Title and message carry only the Gson name because kotlinx already uses the property name. Under
 * kotlinx, the first three keys are required and the five consent and action texts may be missing,
 * in which case they become null.
 */
@Serializable
data class UserIdentificationProperties(
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerialName("user_id_input_title") @SerializedName("user_id_input_title") val userIdInputTitle: String,
    @SerialName("marketing_consent_title") @SerializedName("marketing_consent_title") val marketingConsentTitle: String? = null,
    @SerialName("marketing_consent_message") @SerializedName("marketing_consent_message") val marketingConsentMessage: String? = null,
    @SerialName("marketing_consent_checkbox") @SerializedName("marketing_consent_checkbox") val marketingConsentCheckbox: String? = null,
    @SerialName("action_continue") @SerializedName("action_continue") val actionContinue: String? = null,
    @SerialName("action_cancel") @SerializedName("action_cancel") val actionCancel: String? = null
) : java.io.Serializable
