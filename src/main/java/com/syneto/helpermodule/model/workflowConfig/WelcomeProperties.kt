/*
 * Carries title, message, terms-of-service link and optional image and start-action text decoded
 * from snake_case keys, annotated so both Gson and kotlinx.serialization map the same names.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * kotlinx decoding fails if title, message or terms_of_service_url is missing; the other three
 * default to null.
 */
@Serializable
data class WelcomeProperties(
    @SerializedName("title")
    @SerialName("title")
    val title: String,
    @SerializedName("message")
    @SerialName("message")
    val message: String,
    @SerializedName("terms_of_service_url")
    @SerialName("terms_of_service_url")
    val termsOfServiceUrl: String,
    @SerializedName("terms_of_service_title")
    @SerialName("terms_of_service_title")
    val termsOfServiceTitle: String? = null,
    @SerializedName("image")
    @SerialName("image")
    val image: String? = null,
    @SerializedName("action_start")
    @SerialName("action_start")
    val actionStart: String? = null
) : java.io.Serializable
