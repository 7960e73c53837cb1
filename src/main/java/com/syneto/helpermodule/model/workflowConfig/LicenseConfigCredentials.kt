/*
 * Holds a license key, a client id and optional product and customer ids. Both Gson and
 * kotlinx.serialization can read it through matching snake_case names, and it can also be built
 * from a stored entity.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.LicenseConfigCredentialsEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LicenseConfigCredentials(
    @SerializedName("key")
    val key: String,
    @SerialName("client_id")
    @SerializedName("client_id")
    val clientId: String,
    @SerialName("product_id")
    @SerializedName("product_id")
    val productId: String? = null,
    @SerialName("customer_id")
    @SerializedName("customer_id")
    val customerId: String? = null
) : java.io.Serializable {
    /**
     * Secondary constructor copies the entity's four fields by name into the primary constructor.
     */
    constructor(entity: LicenseConfigCredentialsEntity) : this(
        key = entity.key,
        clientId = entity.clientId,
        productId = entity.productId,
        customerId = entity.customerId
    )
}
