/*
 * Keeps one status entity per testSetId, plus list and clear operations. Each set call removes the
 * stored entity with the same testSetId and puts a new one in its place.
 */
package com.syneto.helpermodule.database.repository

import com.syneto.helpermodule.database.model.TestSetStatusEntity
import com.syneto.helpermodule.database.model.TestSetStatusEntity_
import com.syneto.helpermodule.model.status.TestSetStatus
import io.objectbox.Box
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TestSetStatusDBRepository @Inject constructor(
    private val testSetStatusBox: Box<TestSetStatusEntity>
) {

    fun setTestSetStatus(testSetStatus: TestSetStatus) {
        // Only the first entity matching this testSetId is found and removed.
        var testSetStatusExists = testSetStatusBox.query().equal(
            TestSetStatusEntity_.testSetId,
            testSetStatus.testSetId
        ).build().findFirst()

        if (testSetStatusExists != null) {
            testSetStatusBox.remove(testSetStatusExists)
        }

        // The replacement is built from the incoming status, not made by changing the removed
        // entity.
        testSetStatusExists = TestSetStatusEntity(testSetStatus)
        testSetStatusBox.put(testSetStatusExists)
    }

    fun getAll(): List<TestSetStatusEntity> {
        return testSetStatusBox.all
    }

    fun deleteAllTestSetsStatus() {
        testSetStatusBox.removeAll()
    }
}
