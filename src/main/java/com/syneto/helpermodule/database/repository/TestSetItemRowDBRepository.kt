/*
 * Stores test set row entities in an ObjectBox box as an unbounded list. Adding and updating both
 * delegate to put, which inserts or overwrites by the entity's id.
 */
package com.syneto.helpermodule.database.repository

import com.syneto.helpermodule.database.model.TestSetItemRowEntity
import io.objectbox.Box
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TestSetItemRowDBRepository @Inject constructor(
    private val testSetItemBox: Box<TestSetItemRowEntity>
) {

    fun addTestSetItem(item: TestSetItemRowEntity) {
        testSetItemBox.put(item)
    }

    fun updateTestSetItem(item: TestSetItemRowEntity) {
        testSetItemBox.put(item)
    }

    fun getAllTestSetItems(): List<TestSetItemRowEntity> = testSetItemBox.all

    fun deleteAll() {
        testSetItemBox.removeAll()
    }
}
