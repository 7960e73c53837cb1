/*
 * Groups application, system and operation data, with an integer operation type, into one JSON
 * object.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName

/**
 * All four fields are non-null and must be passed.
 */
data class JsonData(
    @SerializedName("application") val application: Application,
    @SerializedName("system") val system: System,
    @SerializedName("operation") val operation: OperationData,
    @SerializedName("operation_type") val operationType: Int,
)
