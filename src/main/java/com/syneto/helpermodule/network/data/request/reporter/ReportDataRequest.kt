/*
 * Builds the top-level report payload for Gson, nesting application, system, licence, user,
 * operation, branding and site objects under annotated keys.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.model.workflowConfig.UserInformation
import com.syneto.helpermodule.network.data.request.Application
import com.syneto.helpermodule.network.data.request.System

/**
 * Licence, user, branding and site may be null; the rest are required, and all are val, so changes
 * go through copy().
 */
data class ReportDataRequest(

    @SerializedName("version")
    val version: String,

    @SerializedName("uid")
    val uid: String,

    @SerializedName("application")
    val application: Application,

    @SerializedName("system")
    val system: System,

    @SerializedName("license")
    val license: LicenseInformation?,

    @SerializedName("user")
    val user: UserInformation?,

    @SerializedName("operation")
    val operation: ReportOperation,

    @SerializedName("branding")
    val branding: Branding?,

    @SerializedName("site")
    val site: SiteDetails?

    ) {
}
