/*
 * Holds one solution for a diagnostic issue, built from a network solutions response or a stored
 * database entity, and resolves its numeric issue id to a TestIssue once when constructed.
 */
package com.syneto.helpermodule.model.status

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.TestCaseSolutionEntity
import com.syneto.helpermodule.network.data.response.GetSolutionsResponse
import kotlinx.serialization.Serializable

@Serializable
data class TestCaseSolution(
    @SerializedName("issue_id") var issueId: Int,
    @SerializedName("description") var description: String?,
    @SerializedName("localization") var localization: String?,
    @SerializedName("solution") var solution: String?
) : java.io.Serializable {

    /**
     * Throws a NullPointerException when the response carries no issueId, because the primary
     * constructor needs a non-null Int.
     */
    constructor(solutionDetails: GetSolutionsResponse) : this(solutionDetails.issueId!!, solutionDetails.description, solutionDetails.localization, solutionDetails.solution)

    constructor(entity: TestCaseSolutionEntity) : this(entity.issueId, entity.description, entity.localization, entity.solution)

    /**
     * Resolved once from the initial issueId, so later assignments to issueId do not update it;
     * declared in the body, it is left out of equals, hashCode, toString and copy.
     */
    private val issue: DiagnosticsConstants.TestIssue? = DiagnosticsConstants.TestIssue.fromInteger(issueId)

    fun getIssue(): DiagnosticsConstants.TestIssue? = issue

}
