/*
 * Stores a test-case solution as an ObjectBox entity, built by copying fields from a
 * TestCaseSolution model.
 */
package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.model.status.TestCaseSolution
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class TestCaseSolutionEntity (
    var issueId: Int,
    var description: String?,
    var localization: String?,
    var solution: String?,
    @Id var databaseId: Long = 0
){
    /**
     * databaseId is left at 0, so ObjectBox assigns a new id when the entity is first put.
     */
    constructor(testCaseSolution: TestCaseSolution) : this(testCaseSolution.issueId, testCaseSolution.description, testCaseSolution.localization, testCaseSolution.solution)
}
