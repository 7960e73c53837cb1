/*
 * Gson request model for a diagnostics run: a numeric diagnostics type and the statuses of its
 * test cases.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseStatus
import java.io.Serializable

/**
 * The type is stored as the Int from DiagnosticsType.toInteger, UNKNOWN by default, and testCases
 * starts as an empty mutable list.
 */
data class DiagnosticsDetails(
    @SerializedName("diagnostics_type")
    var diagnosticsType: Int = DiagnosticsConstants.DiagnosticsType.toInteger(DiagnosticsConstants.DiagnosticsType.UNKNOWN),
    @SerializedName("test_cases")
    var testCases: ArrayList<TestCaseStatus> = arrayListOf(),
):Serializable
