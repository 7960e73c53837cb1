/*
 * Describes a verification for a report: a numeric type plus a list of checks, both optional and
 * null by default.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VerifyDetails(
    @SerializedName("verify_type")
    val verifyType: Int? = null,
    @SerializedName("checks")
    val checks: List<CheckDetails>? = null
) : Serializable
