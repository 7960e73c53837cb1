/*
 * Stores one row of a test set list as an ObjectBox entity. Icons, name, ids and results are kept
 * as plain Int and String columns. The getter-only properties and setSetResult convert the stored
 * Int codes to and from the TestSet and TestSetResult enums. The secondary constructor builds a
 * fresh row that keeps the default unexecuted result codes.
 */
package com.syneto.helpermodule.database.model

import androidx.annotation.DrawableRes
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSetResult
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class TestSetItemRowEntity(
    var displayProgress: Boolean = false,
    @DrawableRes
    val testIconResourceID: Int = 0,
    @DrawableRes
    var resultIconResourceID: Int = 0,
    val testName: String? = null,
    var testSetId: Int? = null,
    var testCaseId: Int? = null,
    var testSetResultId: Int = DiagnosticsConstants.TestSetResult.toInteger(DiagnosticsConstants.TestSetResult.TSR_UNEXECUTED),
    var testCaseResultId: Int = DiagnosticsConstants.TestCaseResult.toInteger(DiagnosticsConstants.TestCaseResult.TCR_UNEXECUTED),
    var resultMessage: String? = null,
    @Id
    var databaseId: Long = 0
) {
    /**
     * The description is stored in resultMessage. The icons, testCaseId and progress flag stay at
     * their defaults.
     */
    constructor(
        testSet: TestSet,
        name: String?,
        descrption: String?
    ) : this(
        testName = name,
        testSetId = TestSet.toInteger(testSet),
        resultMessage = descrption
    )

 /**
  * This getter has no backing field, so it is not persisted. It requires testSetId to be set,
  * because a row built with the default null id throws on the !! when accessed.
  */
 val testSet: TestSet get() = DiagnosticsConstants.TestSet.fromInteger(this.testSetId!!)
 /**
  * This is recomputed from testSetResultId on every read, so it always reflects the latest
  * setSetResult call.
  */
 val testSetResult: TestSetResult get() =DiagnosticsConstants.TestSetResult.fromInteger(this.testSetResultId)

 /**
  * Stores the result as its Int code, the inverse of testSetResult.
  */
 fun setSetResult(result: TestSetResult){
     this.testSetResultId = DiagnosticsConstants.TestSetResult.toInteger(result)
 }
}
