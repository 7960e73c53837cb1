/*
 * Holds one issue raised by a test case as an integer issue id and severity, a description and
 * attached TestCaseData, with Gson names and kotlinx serialization for transport. Secondary
 * constructors build it from DiagnosticsConstants enums, stored as integers, or from a database
 * entity, and the getters turn those integers back into enums.
 */
package com.syneto.helpermodule.model.status

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.TestCaseIssueDataEntity
import kotlinx.serialization.Serializable

/** Issue reported by a test case, with its severity and related data */
@Serializable
data class TestCaseIssueData (
    @SerializedName("issue_id")
    var issueId: Int,

    @SerializedName("severity")
    var severity: Int = DiagnosticsConstants.TestIssueSeverity.toInteger(DiagnosticsConstants.TestIssueSeverity.UNKNOWN),

    @SerializedName("description")
    var description: String,

    @SerializedName("issue_data")
    var issueData : List<TestCaseData> = ArrayList()
) : java.io.Serializable {

    /**
     * Maps the stored integer back through TestIssue.fromInteger, so it mirrors the toInteger
     * conversion done in the constructors.
     */
    fun getIssue(): DiagnosticsConstants.TestIssue
    {
        return DiagnosticsConstants.TestIssue.fromInteger(issueId)
    }

    fun getIssueSeverity() : DiagnosticsConstants.TestIssueSeverity
    {
        return DiagnosticsConstants.TestIssueSeverity.fromInteger(severity)
    }

    /**
     * Wraps the single data item in a one-element list.
     */
    constructor(issue: DiagnosticsConstants.TestIssue,
                severity: DiagnosticsConstants.TestIssueSeverity,
                description: String,
                data: TestCaseData
    ) : this(
        issueId = DiagnosticsConstants.TestIssue.toInteger(issue),
        severity = DiagnosticsConstants.TestIssueSeverity.toInteger(severity),
        description = description,
        issueData = listOf(data)
    )

    constructor(issue: DiagnosticsConstants.TestIssue,
                severity: DiagnosticsConstants.TestIssueSeverity,
                description: String
    ) : this(
        issueId = DiagnosticsConstants.TestIssue.toInteger(issue),
        severity = DiagnosticsConstants.TestIssueSeverity.toInteger(severity),
        description = description,
        issueData = ArrayList()
    )

    /**
     * Copies id and severity as raw integers, and issueData starts as the default empty list.
     */
    constructor(entity: TestCaseIssueDataEntity
    ) : this (
        issueId = entity.issueId,
        severity = entity.severity,
        description = entity.description
    )
    {
        if (entity.issueData.isNotEmpty())
        {
            val list = ArrayList<TestCaseData>()
            for (issue in entity.issueData)
            {
                // Throws NullPointerException if the entity list holds a null element.
                list.add(TestCaseData(issue!!))
            }
            // Replaced only when the entity had data; otherwise the empty default stays.
            issueData = list
        }
    }
}
