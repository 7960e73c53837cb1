package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.model.status.TestCaseSolution

/**
 * Copies the solution's four fields as they are, keeping nullable text nullable.
 */
data class TestCaseSolutionEntity (
    var issueId: Int,
    var description: String?,
    var localization: String?,
    var solution: String?,
    var databaseId: Long = 0
){
    /**
     * databaseId is not taken from the solution, so it starts at 0.
     */
    constructor(testCaseSolution: TestCaseSolution) : this(testCaseSolution.issueId, testCaseSolution.description, testCaseSolution.localization, testCaseSolution.solution)
}
