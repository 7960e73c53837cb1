/*
 * Persists one test set's status as an ObjectBox entity, with defaults that let ObjectBox build an
 * empty row.
 */
package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.model.status.TestSetStatus
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class TestSetStatusEntity(var testSetId: Int = 0
							   , var error: Int = DiagnosticsConstants.ErrorCode.toInteger(DiagnosticsConstants.ErrorCode.EDGS_OK)
							   , var errorMessage: String = ""
							   , var progress: Int = 0
							   , var duration: Int = 0
							   , @Id var databaseId: Long = 0) {

	/**
	 * Copies each status field from a TestSetStatus and leaves databaseId at 0, so ObjectBox
	 * assigns a new id when the entity is put.
	 */
	constructor(testSetStatus: TestSetStatus): this(testSetStatus.testSetId
												   , testSetStatus.error
												   , testSetStatus.errorMessage
												   , testSetStatus.progress
												   , testSetStatus.duration)
}
