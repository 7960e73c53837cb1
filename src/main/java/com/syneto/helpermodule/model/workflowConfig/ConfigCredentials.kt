/*
 * Holds a key and a client id, parsed from JSON or rebuilt from a stored database entity.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.ConfigCredentialsEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfigCredentials(
    @SerializedName("key") val key: String,
    @SerialName("client_id") @SerializedName("client_id") val clientId: String,
): java.io.Serializable {
    constructor(entity: ConfigCredentialsEntity) : this(
        key = entity.key,
        clientId = entity.clientId
    )
}
