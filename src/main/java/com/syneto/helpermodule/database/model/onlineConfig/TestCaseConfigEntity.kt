/*
 * Stores a TestCaseConfig as an ObjectBox entity. The secondary constructor keeps the numeric id
 * and converts the options into an OptionsEntity, which it links through a to-one relation.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.workflowConfig.TestCaseConfig
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class TestCaseConfigEntity(
    var id: Int = 0,
    @Id
    var databaseId: Long = 0
) {

    @JvmField var options: ToOne<OptionsEntity> = ToOne(this, TestCaseConfigEntity_.options)
    @JvmField @Transient var __boxStore: BoxStore? = null

    /**
     * The id is mapped again on every read. The non-null assertion throws whenever fromInteger
     * yields null for the stored id.
     */
    val testCase: DiagnosticsConstants.TestCase
        get() = DiagnosticsConstants.TestCase.fromInteger(id)!!

    constructor(
        testCaseConfig: TestCaseConfig
    ) : this(
        id = testCaseConfig.id
    ){
        options.target = OptionsEntity(testCaseConfig.options)
    }
}
