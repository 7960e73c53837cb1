/*
 * Stores one diagnostic test-case row as an ObjectBox entity. Enum values are kept as integer ids
 * and turned back into enums through the DiagnosticsConstants toInteger and fromInteger helpers.
 * Both result ids start at their unexecuted values until setCaseResult writes a new case result.
 */
package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.constants.DiagnosticsConstants
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class TestCaseItemRowEntity (
    var displayProgress: Boolean = false,
    val testIconResourceID: Int = 0,
    var resultIconResourceID: Int = 0,
    val testName: String? = null,
    var testSetId: Int? = null,
    var testCaseId: Int? = null,
    var testSetResultId: Int = DiagnosticsConstants.TestSetResult.toInteger(DiagnosticsConstants.TestSetResult.TSR_UNEXECUTED),
    var testCaseResultId: Int = DiagnosticsConstants.TestCaseResult.toInteger(DiagnosticsConstants.TestCaseResult.TCR_UNEXECUTED),
    var resultMessage: String? = null,
    @Id var databaseId: Long = 0
){
    /**
     * Puts the description into resultMessage, so a new row shows that text until a result message
     * replaces it. Both result ids keep their unexecuted defaults.
     */
    constructor( testCase: DiagnosticsConstants.TestCase, name: String?, descrption: String?, icon: Int)
            : this(testIconResourceID = icon, testName = name, testCaseId = DiagnosticsConstants.TestCase.toInteger(testCase), resultMessage = descrption)

    val testCase: DiagnosticsConstants.TestCase? get() {
        // Throws if testCaseId is null, as it is for rows built with the primary constructor's
        // defaults.
        return DiagnosticsConstants.TestCase.fromInteger(testCaseId!!)
    }

    val testCaseResult: DiagnosticsConstants.TestCaseResult? get() {
        return DiagnosticsConstants.TestCaseResult.fromInteger(testCaseResultId)
    }

    fun setCaseResult(result: DiagnosticsConstants.TestCaseResult) {
        testCaseResultId = DiagnosticsConstants.TestCaseResult.toInteger(result)
    }
}
