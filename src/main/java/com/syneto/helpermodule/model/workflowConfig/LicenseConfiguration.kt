package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigurationEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The licence of a session: product, licence, customer and solution ids. Reporter, Trade-In and
 * the reports take it from DiagnosticsSessionConfig.license.
 */
@Serializable
data class LicenseConfiguration(
    @SerialName("product_id")
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("license")
    val license: String,
    @SerialName("customer_id")
    @SerializedName("customer_id")
    val customerId: String,
    @SerialName("solution_id")
    @SerializedName("solution_id")
    val solutionId: String,
) : java.io.Serializable {
    /**
     * Copies the stored entity field by field. Gson and kotlinx both use the snake-case names, and
     * license needs no SerialName because its property name already matches.
     */
    constructor(entity: LicenseConfigurationEntity) : this(
        productId = entity.productId,
        license = entity.license,
        customerId = entity.customerId,
        solutionId = entity.solutionId
    )
}
