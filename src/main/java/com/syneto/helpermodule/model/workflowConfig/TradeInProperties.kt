/*
 * Holds a trade-in prompt's title, message, optional image and continue action, which both Gson
 * and kotlinx.serialization can read from snake_case JSON.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TradeInProperties(
    @SerializedName("title")
    val title: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("action_continue")
    @SerialName(value = "action_continue")
    val actionContinue: String? = null,
    @SerializedName("action_continue_url")
    @SerialName(value = "action_continue_url")
    val actionContinueUrl: String,
) : java.io.Serializable
