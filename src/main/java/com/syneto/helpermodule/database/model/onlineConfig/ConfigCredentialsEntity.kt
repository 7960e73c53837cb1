/*
 * Stores a credential key and client id in ObjectBox.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.ConfigCredentials
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class ConfigCredentialsEntity(val key: String, val clientId: String, @Id var databaseId: Long = 0) {

	/**
	 * databaseId stays 0, so putting this entity inserts a new row.
	 */
	constructor(configCredentials: ConfigCredentials): this(configCredentials.key,
															configCredentials.clientId)
}
