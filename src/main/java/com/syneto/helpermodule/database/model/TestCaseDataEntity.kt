package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.model.status.TestCaseData

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class TestCaseDataEntity(
        var type: Int = 0,
        var format: String? = null,
        @Id(assignable = true) var databaseId: Long = 0
) {
    // Initialized here, before the constructor bodies run (no ObjectBox bytecode transformer in this build)
    @JvmField var value: ToOne<TestCaseDataDataEntity> = ToOne(this, TestCaseDataEntity_.value)
    @JvmField @Transient var __boxStore: BoxStore? = null

    /**
     * Sets the relation target inside the constructor body, after the initializer has created
     * value; the nested entity is stored when this entity is put.
     */
    constructor(testCaseData: TestCaseData) : this(type = testCaseData.type, format = testCaseData.format) {
        this.value.target = TestCaseDataDataEntity(testCaseData.value)
    }
}
