/*
 * Gson-serialized request body that carries a nullable site ID under the site_id key.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

data class GetSiteDetailsRequest(
    @SerializedName("site_id") val siteId:String?,
)
