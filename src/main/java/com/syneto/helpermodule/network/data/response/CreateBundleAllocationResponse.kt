/*
 * Reply to creating a bundle allocation: status and cost default to -1 as in the operation reply,
 * plus allocation and bundle ids that may be null.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class CreateBundleAllocationResponse(
    @SerializedName("status")
    val status: Int = -1,
    @SerializedName("operation_cost")
    val operationCost: Int = -1,
    @SerializedName("allocation_id")
    val allocationId: String?,
    @SerializedName("bundle_id")
    val bundleId: String?
)
