/*
 * Pairs BranchData, read from the JSON data key, with a non-null integer status.
 */
package com.syneto.helpermodule.network.data.response

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.BranchData

data class PinDataResponse(
    @SerializedName("data")
    val branchData: BranchData,
    @SerializedName("status")
    val status: Int
)
