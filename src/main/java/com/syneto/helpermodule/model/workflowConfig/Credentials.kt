/*
 * Holds a key and an id, read from JSON by Gson or kotlinx serialization, or copied from a stored
 * credentials entity.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.CredentialsEntity
import kotlinx.serialization.Serializable

@Serializable
data class Credentials(
    @SerializedName("key") val key: String,
    @SerializedName("id") val id: String,
) : java.io.Serializable {
    /**
     * Copies both fields straight from the database entity.
     */
    constructor(entity: CredentialsEntity) : this(
        key = entity.key,
        id = entity.id
    )
}
