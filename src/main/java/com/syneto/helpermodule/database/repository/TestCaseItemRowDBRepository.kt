/*
 * Stores test case row entities in an ObjectBox box as a plain list with no limit on count. Adding
 * and updating both call put, which inserts or overwrites by the entity's id.
 */
package com.syneto.helpermodule.database.repository

import com.syneto.helpermodule.database.model.TestCaseItemRowEntity
import io.objectbox.Box
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TestCaseItemRowDBRepository @Inject constructor(
    private val testCaseItemBox: Box<TestCaseItemRowEntity>
) {

    fun addTestCaseItem(item: TestCaseItemRowEntity) {
        testCaseItemBox.put(item)
    }

    fun updateTestCaseItem(item: TestCaseItemRowEntity) {
        testCaseItemBox.put(item)
    }

    fun getAllTestCaseItems(): List<TestCaseItemRowEntity> = testCaseItemBox.all

    fun deleteAll() {
        testCaseItemBox.removeAll()
    }
}
