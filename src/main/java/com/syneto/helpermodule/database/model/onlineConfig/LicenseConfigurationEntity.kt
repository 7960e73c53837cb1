package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.LicenseConfiguration
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * LicenseConfigurationEntity   - License configuration entity for ObjectBox
 *
 * @property productId String                           - ProductId information from the configuration
 * @property license String                             - License information from the configuration
 * @property customerId String                          - CustomerId information from the configuration
 * @property solutionId String                          - SolutionId information from the configuration
 * @property databaseId                                 - Unique DB id (ObjectBox)
 */
@Entity
data class LicenseConfigurationEntity(
    var productId : String,
    var license : String,
    var customerId : String,
    var solutionId : String,
    @Id
    var databaseId: Long = 0
) {
    /**
     * Copies the four fields one to one and leaves databaseId at 0, which ObjectBox treats as a
     * new object, so putting the result inserts a fresh row instead of updating an existing one.
     */
    constructor(licenseConfiguration : LicenseConfiguration) : this(
        productId = licenseConfiguration.productId,
        license = licenseConfiguration.license,
        customerId = licenseConfiguration.customerId,
        solutionId = licenseConfiguration.solutionId
    )
}
