/*
 * Reply to a bundle allocation operation; status and operation cost default to -1 when the
 * constructor is called without them.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName

data class CreateBundleAllocationOperationResponse(
    @SerializedName("status")
    val status: Int = -1,
    @SerializedName("operation_cost")
    val operationCost: Int = -1
)
