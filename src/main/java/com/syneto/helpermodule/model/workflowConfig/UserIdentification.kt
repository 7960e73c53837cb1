/*
 * Holds a workflow configuration's user identification settings, which can be read by Gson or
 * kotlinx.serialization under the same snake_case JSON keys and stored through Java serialization.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only type is required; when kotlinx.serialization reads JSON with missing keys, it uses the
 * defaults: ID and marketing-consent requests off, identification optional.
 */
@Serializable
data class UserIdentification(
        @SerializedName("type")
        val type: String,
        @SerializedName("request_user_id")
        @SerialName("request_user_id")
        val requestUserIdentification: Boolean? = false,
        @SerializedName("request_marketing_consent")
        @SerialName("request_marketing_consent")
        val requestMarketingConsent: Boolean? = false,
        @SerializedName("default_country_code")
        @SerialName("default_country_code")
        val defaultCountryCode: String? = null,
        @SerializedName("optional")
        @SerialName("optional")
        val optionalUserIdentification: Boolean? = true,
        @SerializedName("properties")
        var properties: UserIdentificationProperties? =null
) : java.io.Serializable
