/*
 * Holds one reported operation as a flat record that Gson maps to and from JSON through the
 * snake_case keys in each @SerializedName. It nests device, session, verify, trading,
 * custom-question, grading and diagnostics detail objects, and keeps custom fields and properties
 * as raw JsonArray lists. Every field is nullable with a null default, so a caller can build it
 * from any subset of values.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.JsonArray
import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.network.data.request.Device
import java.io.Serializable

/**
 * Only uid is fixed at construction; every other field is var and can be filled in later. A
 * default Gson instance leaves null fields out of the JSON it writes, so unset values are omitted
 * rather than sent as null.
 */
data class ReportOperation(
    @SerializedName("uid")
    val uid: String? = null,
    @SerializedName("type")
    var type: Int? = null, // operation type
    @SerializedName("type_string")
    var typeString: String? = null,
    @SerializedName("timestamp")
    var timestamp: String? = null,
    @SerializedName("utc_offset")
    var utcOffset: Int? = null,
    @SerializedName("status")
    var status: Int? = null,
    @SerializedName("error_code")
    var errorCode: Int? = null,
    @SerializedName("duration")
    var duration: Int? = null,
    @SerializedName("session_id")
    var sessionId: String? = null,
    @SerializedName("device")
    var device: Device? = null,
    @SerializedName("session_details")
    var sessionDetails: SessionDetails? = null,
    @SerializedName("rerun")
    var rerun: Boolean? = null,
    @SerializedName("reference_id")
    var referenceId: String? = null,
    @SerializedName("operator_name")
    var operatorName: String? = null,
    @SerializedName("supervisor_name")
    var supervisorName: String? = null,
    @SerializedName("transaction_id")
    var transactionId: String? = null,
    @SerializedName("verify_details")
    var verifyDetails: VerifyDetails? = null,
    @SerializedName("custom_fields")
    var customFields: JsonArray? = null,
    @SerializedName("properties")
    var properties: JsonArray? = null,
    @SerializedName("trading_details")
    var tradingDetails: TradingDetails? = null,
    @SerializedName("custom_questions_details")
    var customQuestionsDetails: CustomQuestionsDetails? = null,
    @SerializedName("grading_details")
    var gradingDetails: GradingDetails? = null,
    @SerializedName("stopped_on_failure")
    var stoppedOnFailure: Boolean? = null,
    @SerializedName("diagnostics_details")
    var diagnosticsDetails: DiagnosticsDetails? = null
) : Serializable
