/*
 * Records the fields of one diagnostics run under Gson names and turns them into a ReportOperation
 * for reporting. Test case results come in through addTestCaseResult, which updates both a private
 * map keyed by test case and the details' list keyed by caseId. getReportObject rebuilds that list
 * from the map, sorted, before copying every field across. Context, progress, uuid and the map are
 * marked @Transient, so they stay out of serialization.
 */
package com.syneto.helpermodule.model.status

import android.content.Context
import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.DiagnosticsConstants.DiagnosticsType
import com.syneto.helpermodule.constants.DiagnosticsConstants.OperationStatus
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.network.data.request.Device
import com.syneto.helpermodule.network.data.request.reporter.DiagnosticsDetails
import com.syneto.helpermodule.network.data.request.reporter.ReportOperation
import com.syneto.piceamobilesdk.common.endpoints.utils.TimeUtils
import java.io.Serializable
import java.util.UUID

/**
 * Keeps track on the status of the Diagnostics operation.
 * Can be converted to a ReportOperation object.
 */
data class DiagnosticsOperationStatus(
    @Transient
    val context: Context,
    @SerializedName("uid")
    val id: String,
    @SerializedName("device")
    var device: Device? = null,
    @SerializedName("type")
    var type: Int = 3,
    @SerializedName("type_string")
    var typeString: String = "Diagnostics",
    @SerializedName("timestamp")
    var timestamp: String = TimeUtils.getTimeStamp(),
    @SerializedName("utc_offset")
    var utcOffset: Int = TimeUtils.getUTCOffsetInSeconds(),
    @SerializedName("status")
    var status: Int = OperationStatus.toInteger(
        OperationStatus.UNKNOWN
    ),
    @SerializedName("error_code")
    var errorCode: Int = -1610612736,
    @SerializedName("duration")
    var duration: Int = 0,
    @SerializedName("session_id")
    var sessionId: String? = null,
    @SerializedName("operator_name")
    var operatorName: String = "",
    @SerializedName("supervisor_name")
    var supervisorName: String = "",
    @SerializedName("transaction_id")
    var transactionId: String = "",
    @SerializedName("custom_fields")
    var customFields: JsonArray = JsonArray(),
    @SerializedName("properties")
    var properties: JsonArray = JsonArray(),
    @SerializedName("stopped_on_failure")
    var isStoppedOnFailure: Boolean = false,
    @SerializedName("diagnostics_details")
    var diagnosticsDetails: DiagnosticsDetails = DiagnosticsDetails(),
) : Serializable {
    @Transient
    var progress: Int = 0

    /**
     * UUID.fromString throws on an id that is not in UUID form, so construction fails for such an
     * id.
     */
    @Transient
    var uuid: UUID? = UUID.fromString(id)

    // Latest result per test case, used to build the sorted test case list
    @Transient
    private val mCaseResults: MutableMap<TestCase?, TestCaseStatus?> = HashMap()

    /**
     * Stores the integer form of the enum, since the serialized status field is an Int.
     */
    fun setOperationStatus(newStatus: OperationStatus) {
        status = OperationStatus.toInteger(newStatus)
    }

    fun setProgressValue(value: Int) {
        // Values outside 0..100 are ignored. For example, 150 leaves progress at its previous
        // value.
        if (value in 0..100) {
            progress = value
        }
    }

    fun setDiagnosticType(type: DiagnosticsType) {
        this.diagnosticsDetails.diagnosticsType = DiagnosticsType.toInteger(type)
    }

    fun addTestCaseResult(testCaseStatus: TestCaseStatus) {
        // A later result for the same test case overwrites the earlier one in the map that
        // sortResults reads.
        this.mCaseResults[testCaseStatus.testCase] = testCaseStatus
        // The list is matched by caseId, not by test case. An existing entry is removed and the
        // new one is appended, so until sorting the list follows arrival order.
        val existingStatus = diagnosticsDetails.testCases.find {
            it.caseId == testCaseStatus.caseId
        }
        if (existingStatus != null) {
            diagnosticsDetails.testCases.remove(existingStatus)
        }
        diagnosticsDetails.testCases.add(testCaseStatus)
    }

    /**
     * Checks the map, so it reflects every test case recorded through addTestCaseResult.
     */
    fun containsTestCaseResult(key: TestCase): Boolean {
        return mCaseResults.containsKey(key)
    }

    // Replaces the test case list with the collected results sorted by case id
    private fun sortResults() {
        // Copies the map values into an array and sorts them ascending by caseId before replacing
        // the list. For example, ids 5 and 2 become 2, 5.
        diagnosticsDetails.testCases = mCaseResults.values.toTypedArray()
            .apply { sortWith { o1: TestCaseStatus?, o2: TestCaseStatus? -> o1!!.caseId - o2!!.caseId } }.toList()
            .filterNotNull().toCollection(ArrayList())
    }

    fun getReportObject(): ReportOperation {
        // Runs first so that the report carries the list rebuilt from the map in caseId order.
        // This also changes diagnosticsDetails on this object.
        sortResults()
        return ReportOperation(
            uid = id,
            type = type,
            typeString = typeString,
            timestamp = timestamp,
            utcOffset = utcOffset,
            status = status,
            errorCode = errorCode,
            duration = duration,
            sessionId = sessionId,
            device = device,
            operatorName = operatorName,
            supervisorName = supervisorName,
            transactionId = transactionId,
            customFields = customFields,
            properties = properties,
            stoppedOnFailure = isStoppedOnFailure,
            diagnosticsDetails = diagnosticsDetails
        )
    }
}
