/*
 * Persists a test case issue as an ObjectBox entity with a ToMany relation to TestCaseDataEntity.
 * The secondary constructor copies the issue fields, then wraps each issue data item and adds it
 * to that relation, which is created in an initializer before the constructor body runs.
 */
package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestCaseIssueData

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
data class TestCaseIssueDataEntity(
        var issueId: Int,
        var severity: Int = DiagnosticsConstants.TestIssueSeverity.toInteger(DiagnosticsConstants.TestIssueSeverity.UNKNOWN),
        var description: String,
        @Id(assignable = true) var databaseId: Long = 0
) {
    // Initialized here, before the constructor bodies run (no ObjectBox bytecode transformer in this build)
    @JvmField var issueData: ToMany<TestCaseDataEntity> = ToMany(this, TestCaseIssueDataEntity_.issueData)
    @JvmField @Transient var __boxStore: BoxStore? = null

    constructor(testCaseIssueData: TestCaseIssueData) : this(
            issueId = testCaseIssueData.issueId,
            severity = testCaseIssueData.severity,
            description = testCaseIssueData.description
    ) {
        // An empty issueData list leaves the relation empty; each item goes through
        // TestCaseDataEntity's constructor, which also builds its nested value entity.
        testCaseIssueData.issueData.forEach {
            this.issueData.add(TestCaseDataEntity(it))
        }
    }
}
