/*
 * Stores a configuration item's id in ObjectBox, with its options held in a linked OptionsEntity.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.ConfigItem
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class ConfigItemEntity(val id: Int = 0, @Id var databaseId: Long = 0) {

	// Initialized here, before the constructor bodies run
	@JvmField var options: ToOne<OptionsEntity> = ToOne(this, ConfigItemEntity_.options)
	@JvmField @Transient var __boxStore: BoxStore? = null

	constructor(configItem: ConfigItem): this(configItem.id){
		// The new OptionsEntity has id 0, so ObjectBox inserts it along with this entity when this
		// entity is put.
		options.target = OptionsEntity(configItem.options)
	}
}
