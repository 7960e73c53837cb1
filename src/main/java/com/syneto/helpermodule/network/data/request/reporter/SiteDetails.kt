/*
 * Describes a site, with an optional group, as a record mapped to JSON by Gson.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName

/**
 * All fields but group are non-null and read-only; unlike the session and screen classes, this one
 * does not implement Serializable.
 */
data class SiteDetails(
    @SerializedName("site_id") val siteId: String,
    @SerializedName("type") val type: Int,
    @SerializedName("name") val name: String,
    @SerializedName("address") val address: String,
    @SerializedName("region") val region: String,
    @SerializedName("city") val city: String,
    @SerializedName("country") val country: String,
    @SerializedName("external_id") val externalId: String,
    @SerializedName("group") val group: SiteGroup?,
)
