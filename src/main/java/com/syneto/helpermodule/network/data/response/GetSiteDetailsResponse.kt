/*
 * Wraps an integer status code, declared with a default of -1, and the site's details as a
 * SiteDetailsData declared non-null.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.model.workflowConfig.SiteDetailsData

data class GetSiteDetailsResponse (
    @SerializedName("status") val status: Int = -1,
    @SerializedName("site") val site: SiteDetailsData
)
