/*
 * Stores a check configuration in ObjectBox, with its options kept in a separate OptionsEntity
 * reached through a ToOne relation.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.model.workflowConfig.CheckConfig
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class CheckConfigEntity(val id: Int = 0, @Id var databaseId: Long = 0) {

	// Initialized here, before the constructor bodies run
	@JvmField var options: ToOne<OptionsEntity> = ToOne(this, CheckConfigEntity_.options)
	/**
	 * ObjectBox fills this field so the relation can load its target; being transient, it is not
	 * persisted itself.
	 */
	@JvmField @Transient var __boxStore: BoxStore? = null

	constructor(checkConfig: CheckConfig): this(checkConfig.id) {
		options.target = OptionsEntity(checkConfig.options)
	}

	/**
	 * Decodes the stored numeric id into a check type each time it is read.
	 */
	val checkType: VerifyConstants.CheckType
		get() = VerifyConstants.CheckType.fromInteger(id)
}
