package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.network.data.request.Application
import com.syneto.helpermodule.network.data.request.System
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation

/**
 * The report of a finished operation as OnlineService sends it to the session API, with the
 * application and system blocks of the reports.
 */
data class OnlineOperation(
    @SerializedName("operation") val operation: ReportOperation,
    @SerializedName("application") val application: Application,
    @SerializedName("system") val system: System,
    @SerializedName("session_id") val sessionId: String,
)
