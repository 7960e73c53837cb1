/*
 * Has the same shape as SecurityUpdateResponse, but its versions list holds VersionDetails
 * entries.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class SoftwareUpdateResponse  (
    @SerializedName("status") val status: Int,
    @SerializedName("versions") val versions: List<VersionDetails>,
    @SerializedName("update_available") val updateAvailable: Boolean
)
