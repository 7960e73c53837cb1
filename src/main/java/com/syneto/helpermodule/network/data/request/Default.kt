/*
 * Holds optional display texts and links, which Gson maps to snake_case JSON keys.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * Each property is mutable and nullable, and each defaults to the same string "title" when the
 * constructor omits it.
 */
data class Default(
    @SerializedName("title")
    var title: String? = "title",
    @SerializedName("message")
    var message: String? = "title",
    @SerializedName("image")
    var image: String? = "title",
    @SerializedName("terms_of_service_url")
    var termsOfServiceUrl: String? = "title",
    @SerializedName("terms_of_service_title")
    var termsOfServiceTitle: String? = "title",
    @SerializedName("action_start")
    var actionStart: String? = "title"
)
