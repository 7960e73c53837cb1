/*
 * Stores TestSetOptions as an ObjectBox entity: the owning set number, the sort flag, the client,
 * and a to-many relation of test case configs.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.TestSetOptions
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToMany

@Entity
data class TestSetOptionsEntity(
    val testSet: Int,
    val sortById: Boolean = false,
    var client: String? = null,
    @Id
    var databaseId: Long = 0
) {
    @JvmField var cases: ToMany<TestCaseConfigEntity> = ToMany(this, TestSetOptionsEntity_.cases)
    @JvmField @Transient var __boxStore: BoxStore? = null

    constructor(
        testSet: Int,
        testSetOptions: TestSetOptions
    ) : this(
        testSet = testSet,
        sortById = testSetOptions.sortById,
        client = testSetOptions.client
    ){
        // Each case goes through TestCaseConfigEntity, which also builds that case's options
        // target. An empty cases list leaves the relation empty.
        testSetOptions.cases.forEach {
            cases.add(TestCaseConfigEntity(it))
        }
    }
}
