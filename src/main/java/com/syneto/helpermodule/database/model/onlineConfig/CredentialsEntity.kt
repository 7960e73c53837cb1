/*
 * Stores a credential key and id pair in ObjectBox.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.Credentials
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class CredentialsEntity(val key: String, val id: String, @Id var databaseId: Long = 0) {

	/**
	 * databaseId is left at 0, so a put inserts a new row.
	 */
	constructor(credentials: Credentials): this(credentials.key,
												credentials.id)
}
