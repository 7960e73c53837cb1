/*
 * Stores a grading item configuration's id in ObjectBox.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.constants.GradingConstants
import com.syneto.helpermodule.model.workflowConfig.operation.GradingItemConfigNew
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class GradingItemConfigNewEntity(val id: Int, @Id var databaseId: Long = 0) {

	/**
	 * Only the id is copied; databaseId stays 0, so ObjectBox assigns one when the entity is put.
	 */
	constructor(gradingItemConfigNew: GradingItemConfigNew): this(gradingItemConfigNew.id)

	val item: GradingConstants.GradingItem
		get() = GradingConstants.GradingItem.ITEM_SCREEN_SCRATHES
	}
