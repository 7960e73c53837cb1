/*
 * Stores a TestSetConfig as an ObjectBox entity keyed by its set id, with its options held in a
 * to-one relation.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.TestSetConfig
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class TestSetConfigEntity(
    val id: Int = 0,
    @Id
    var databaseId: Long = 0
    ) {

    @JvmField var options: ToOne<TestSetOptionsEntity> = ToOne(this, TestSetConfigEntity_.options)
    @JvmField @Transient var __boxStore: BoxStore? = null

    constructor(
        testSetConfig: TestSetConfig
    ) : this(
        id = testSetConfig.id
    ){
        // When options is null, the relation is left without a target. Otherwise the set id is
        // passed on, so the options entity records its owning set.
        testSetConfig.options?.let {
            options.target = TestSetOptionsEntity(testSetConfig.id, it)
        }
    }

}
