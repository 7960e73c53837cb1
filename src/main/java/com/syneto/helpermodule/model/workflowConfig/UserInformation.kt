/*
 * Carries a user record readable by Gson and kotlinx.serialization, and keeps id and userId in
 * step whenever an instance is constructed.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.UserInformationEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the snake_case keys need SerialName, because id and name already match their property
 * names.
 */
@Serializable
data class UserInformation(
    @SerializedName("id") var id: String? = null,
    @SerializedName("name") val name: String = "",
    @SerializedName("user_id") @SerialName("user_id") var userId: String? = null,
    @SerializedName("original_user_id") @SerialName("original_user_id") val originalUserId: String = "",
    @SerializedName("client_id") @SerialName("client_id") var clientId: String? = null

) : java.io.Serializable {
    /**
     * If both are set, even to different values, neither is changed.
     */
    init {
        // When only one of id / userId is set, copy it to the other
        if (id != null && userId == null) {
            userId = id
        } else if (id == null && userId != null) {
            id = userId
        }
    }

    /**
     * Runs through the primary constructor, so the entity also gets the id and userId fill-in.
     */
    constructor(entity: UserInformationEntity) : this(
        id = entity.id,
        name = entity.name,
        userId = entity.userId,
        originalUserId = entity.originalUserId,
        clientId = entity.clientId
    )
}
