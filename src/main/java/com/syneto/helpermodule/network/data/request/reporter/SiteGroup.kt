/*
 * Names the group that SiteDetails refers to; its three read-only fields are required and mapped
 * to JSON by Gson.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName

data class SiteGroup(
    @SerializedName("group_uid") val groupUid: String,
    @SerializedName("type") val type: Int,
    @SerializedName("name") val name: String,
)
