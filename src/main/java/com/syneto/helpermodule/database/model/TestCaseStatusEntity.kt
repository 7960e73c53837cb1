package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.piceamobilesdk.common.endpoints.utils.TimeUtils

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany
import io.objectbox.relation.ToOne

/**
 * ObjectBox entity mirroring TestCaseStatus; enum-like fields are held as Int codes through the
 * toInteger helpers.
 */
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

    // Relations are initialized by the ObjectBox plugin
    lateinit var options: ToOne<OptionsEntity>
    lateinit var issues: ToMany<TestCaseIssueDataEntity>
    lateinit var solutions: ToMany<TestCaseSolutionEntity>
    lateinit var data: ToMany<TestCaseDataEntity>
    lateinit var extraInfo: ToOne<ExtraInfoEntity>
    /**
     * Builds a persistable copy of a TestCaseStatus, including its related options, issues,
     * solutions, data and extra info.
     */
    constructor(testCaseStatus: TestCaseStatus) : this(
        testCaseStatus.caseId,
        testCaseStatus.timestamp,
        testCaseStatus.status,
        testCaseStatus.resultMessage, testCaseStatus.errorCodeValue, testCaseStatus.errorMessage, testCaseStatus.resultSourceValue, testCaseStatus.estimatedDuration, testCaseStatus.progress, testCaseStatus.elapsedTime, testCaseStatus.stopOnFailure,0
    ) {
        // Runs after the primary constructor, so the ObjectBox relation fields must already be set
        // here; the copied entity always starts with databaseId 0, so it is stored as a new row.
        this.options.target=OptionsEntity(testCaseStatus.options)

        // Each issue, solution and data item is wrapped in its own new entity, keeping the source
        // list order.
        testCaseStatus.issues.forEach {
            this.issues.add(TestCaseIssueDataEntity( it))
        }
        testCaseStatus.solutions.forEach{
            this.solutions.add(TestCaseSolutionEntity(it))
        }
        testCaseStatus.data.forEach{
            this.data.add(TestCaseDataEntity( it))
        }
        // A null extraInfo leaves the relation with no target instead of creating an empty
        // ExtraInfoEntity.
        extraInfo.setTarget(testCaseStatus.extraInfo?.let { ExtraInfoEntity(it) })
    }
}
