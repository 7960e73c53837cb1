/*
 * Stores license credentials in ObjectBox. The key and client id are required, while the product
 * and customer ids may be null.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.LicenseConfigCredentials
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class LicenseConfigCredentialsEntity(val key: String, val clientId: String, val productId: String? = null, val customerId: String? = null, @Id var databaseId: Long = 0) {

	/**
	 * Copies all four values across, including any null ids, and leaves databaseId at 0 so that a
	 * put creates a row.
	 */
	constructor(licenseConfigCredentials: LicenseConfigCredentials): this(licenseConfigCredentials.key,
																		  licenseConfigCredentials.clientId,
																		  licenseConfigCredentials.productId,
																		  licenseConfigCredentials.customerId)
}
