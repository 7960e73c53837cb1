package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.ConfigItem
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

/**
 * Persisted config item. Its options are stored through a ToOne relation.
 */
@Entity
data class ConfigItemEntity(val id: Int = 0, @Id var databaseId: Long = 0) {

	// Initialized by the ObjectBox plugin
	lateinit var options: ToOne<OptionsEntity>

	/**
	 * Every call builds a fresh OptionsEntity, so items made here never share one options object.
	 */
	constructor(configItem: ConfigItem): this(configItem.id){
		options.target = OptionsEntity(configItem.options)
	}
}
