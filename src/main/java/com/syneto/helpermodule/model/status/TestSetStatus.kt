/*
 * Holds one diagnostics test set's status (id, error code and message, progress, duration), with
 * enum views of the id and error code worked out once at construction. Instances are built from a
 * raw id, a TestSet or a stored entity, and mergeTestSets takes in only a newer status's error
 * code.
 */
package com.syneto.helpermodule.model.status

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.database.model.TestSetStatusEntity
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class TestSetStatus(
    @SerializedName(value = "set_id") val testSetId: Int,
    @SerializedName(value = "error_code") var error: Int = DiagnosticsConstants.ErrorCode.toInteger(DiagnosticsConstants.ErrorCode.EDGS_OK),
    @SerializedName(value = "error_message") var errorMessage: String = "",
    @SerializedName(value = "progress") var progress: Int = 0,
    @SerializedName(value = "duration") var duration: Int = 0
) : java.io.Serializable {

    @Transient
    val testSet: DiagnosticsConstants.TestSet = DiagnosticsConstants.TestSet.fromInteger(testSetId)!!

    @Transient
    var errorCode: DiagnosticsConstants.ErrorCode = DiagnosticsConstants.ErrorCode.fromInteger(error)!!

    /**
     * The other fields keep their defaults: an OK error code, an empty message, and zero progress
     * and duration.
     */
    constructor(
        set: DiagnosticsConstants.TestSet
    ) : this(
        DiagnosticsConstants.TestSet.toInteger(set)
    )

    constructor(
        entity: TestSetStatusEntity
    ) : this(
        testSetId = entity.testSetId,
        error = entity.error,
        errorMessage = entity.errorMessage,
        progress = entity.progress,
        duration = entity.duration
    )

    /**
     * Sets the progress, ignoring values outside 0..100
     */
    fun setProgressValue(value: Int) {
        // For example, 100 is stored, while 101 or -1 leaves progress unchanged.
        if (value in 0..100) {
            this.progress = value
        }
    }

    /**
     * The error message, progress and duration of newStatus are not copied.
     */
    fun mergeTestSets(newStatus: TestSetStatus) {
        Log.d("TestSetStatus", "mergeTestSets()", "Merging test set status...")
        // Only a non-OK error code replaces the current one
        if (newStatus.errorCode != DiagnosticsConstants.ErrorCode.EDGS_OK) {
            this.errorCode = newStatus.errorCode
            this.error = DiagnosticsConstants.ErrorCode.toInteger(newStatus.errorCode)
        }
    }
}
