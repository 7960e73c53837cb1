/*
 * Describes one operation in a grading URL request: its type, the connection it uses and its
 * configuration.
 */
package com.syneto.helpermodule.network.data.request

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.model.workflowConfig.OperationConfiguration

/**
 * Serves as an element of GradingUrlRequest.operations, and every field may be null.
 */
data class GradingOperation(
    @SerializedName("type") val type: String?,
    @SerializedName("connection_id") val connectionId: String?,
    @SerializedName("configuration") val configuration: OperationConfiguration?
)
