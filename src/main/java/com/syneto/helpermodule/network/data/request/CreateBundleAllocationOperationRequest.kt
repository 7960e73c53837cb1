/*
 * Request body for one operation on a bundle allocation, which Gson maps to snake_case JSON keys
 * such as allocation_id.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * sessionId is the only nullable field; status and type are plain integers.
 */
data class CreateBundleAllocationOperationRequest(
    @SerializedName("allocation_id")
    val allocationId: String,
    @SerializedName("bundle_id")
    val bundleId: String,
    @SerializedName("operation_status")
    val operationStatus: Int,
    @SerializedName("operation_type")
    val operationType: Int,
    @SerializedName("operation_id")
    val operationId: String,
    @SerializedName("session_id")
    val sessionId: String?
)
