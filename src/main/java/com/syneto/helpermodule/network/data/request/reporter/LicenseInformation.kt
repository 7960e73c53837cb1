/*
 * Holds nullable licence identifiers for Gson; only licenseId is var, so it alone can change after
 * construction.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName

data class LicenseInformation(
    @SerializedName("product_id") val productId: String?,
    @SerializedName("license_id") var licenseId: String?,
    @SerializedName("customer_id") val customerId: String?,
    @SerializedName("solution_id") val solutionId: String?
)
