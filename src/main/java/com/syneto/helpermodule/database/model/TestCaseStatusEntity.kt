/*
 * Persists one test case result as an ObjectBox entity, with scalar status fields as columns and
 * its sub-records as related entities. The secondary constructor turns an in-memory TestCaseStatus
 * into this entity. It first copies the scalar values through the primary constructor. It then
 * wraps each options, issue, solution, data and extra-info object in its own entity type and
 * attaches it through the relation fields. Those relation fields are created in the class body, so
 * they already exist when that constructor body runs.
 */
package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.piceamobilesdk.common.endpoints.utils.TimeUtils

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne

@Entity
data class TestCaseStatusEntity(

    var caseId: Int = DiagnosticsConstants.TestCase.toInteger(DiagnosticsConstants.TestCase.TC_GENERAL),
    /**
     * SDK Endpoints Constants
     */
    var timestamp: String = TimeUtils.getTimeStamp(),

    var status: Int = DiagnosticsConstants.TestCaseResult.toInteger(DiagnosticsConstants.TestCaseResult.TCR_UNDEFINED),
    var resultMessage: String = "",
    /**
     * SDK Error Constants
     */
    var errorCodeValue: Int = DiagnosticsConstants.ErrorCode.toInteger(DiagnosticsConstants.ErrorCode.EDGS_OK),
    var errorMessage: String = "",
    /**
     * SDK Test Result Source Constants
     */
    var resultSourceValue: Int = DiagnosticsConstants.TestResultSource.toInteger(DiagnosticsConstants.TestResultSource.UNDEFINED),
    var estimatedDuration: Int = -1,
    var progress: Int = 0,
    var elapsedTime: Int = 0,
    var stopOnFailure: Boolean = false,
    @Id
    var databaseId: Long = 0
) {

    // Relations are initialized here, before the constructor bodies run
    @JvmField var options: ToOne<OptionsEntity> = ToOne(this, TestCaseStatusEntity_.options)
    /**
     * Each ToMany keeps its items in insertion order; an empty source list leaves the relation
     * empty.
     */
    @JvmField var issues: ToMany<TestCaseIssueDataEntity> = ToMany(this, TestCaseStatusEntity_.issues)
    @JvmField var solutions: ToMany<TestCaseSolutionEntity> = ToMany(this, TestCaseStatusEntity_.solutions)
    @JvmField var data: ToMany<TestCaseDataEntity> = ToMany(this, TestCaseStatusEntity_.data)
    @JvmField var extraInfo: ToOne<ExtraInfoEntity> = ToOne(this, TestCaseStatusEntity_.extraInfo)
    /**
     * The relations use this store reference to load their targets lazily. It is marked transient
     * so it is never saved as a column.
     */
    @JvmField @Transient var __boxStore: BoxStore? = null
    /**
     * Passing databaseId 0 marks the entity as new, so ObjectBox assigns a fresh id when it is
     * first put.
     */
    constructor(testCaseStatus: TestCaseStatus) : this(
        testCaseStatus.caseId,
        testCaseStatus.timestamp,
        testCaseStatus.status,
        testCaseStatus.resultMessage, testCaseStatus.errorCodeValue, testCaseStatus.errorMessage, testCaseStatus.resultSourceValue, testCaseStatus.estimatedDuration, testCaseStatus.progress, testCaseStatus.elapsedTime, testCaseStatus.stopOnFailure,0
    ) {
        // A new OptionsEntity is built on every conversion, so two conversions of the same status
        // produce two separate options objects.
        this.options.target=OptionsEntity(testCaseStatus.options)

        // Each issue becomes its own entity. Duplicates in the source list are kept as separate
        // rows.
        testCaseStatus.issues.forEach {
            this.issues.add(TestCaseIssueDataEntity( it))
        }
        testCaseStatus.solutions.forEach{
            this.solutions.add(TestCaseSolutionEntity(it))
        }
        testCaseStatus.data.forEach{
            this.data.add(TestCaseDataEntity( it))
        }
        // A null extraInfo leaves the ToOne without a target instead of creating an empty entity.
        extraInfo.setTarget(testCaseStatus.extraInfo?.let { ExtraInfoEntity(it) })
    }
}
