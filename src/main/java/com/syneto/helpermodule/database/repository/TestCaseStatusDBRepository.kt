/*
 * Stores at most one status entity per caseId, plus list and clear operations. A new status
 * replaces the stored one with the same caseId by removing it and putting a new entity.
 */
package com.syneto.helpermodule.database.repository

import com.syneto.helpermodule.database.model.TestCaseStatusEntity
import com.syneto.helpermodule.database.model.TestCaseStatusEntity_
import com.syneto.helpermodule.model.status.TestCaseStatus
import io.objectbox.Box
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TestCaseStatusDBRepository @Inject constructor(
    private val testCaseStatusBox: Box<TestCaseStatusEntity>
) {

    fun setTestCaseStatus(testCaseStatus: TestCaseStatus) {
        // Only the first entity with this caseId is found and removed.
        var testCaseStatusExists = testCaseStatusBox.query().equal(
            TestCaseStatusEntity_.caseId,
            testCaseStatus.caseId
        ).build().findFirst()

        if (testCaseStatusExists != null) {
            testCaseStatusBox.remove(testCaseStatusExists)
        }

        // The stored record is a new entity built from the status, not the old entity changed in
        // place.
        testCaseStatusExists = TestCaseStatusEntity(testCaseStatus)
        testCaseStatusBox.put(testCaseStatusExists)
    }

    fun getAll(): List<TestCaseStatusEntity> {
        return testCaseStatusBox.all
    }

    fun deleteAllTestCasesStatus() {
        testCaseStatusBox.removeAll()
    }
}
