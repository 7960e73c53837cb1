/*
 * Holds a site group's uid, type and name, read from JSON by Gson or kotlinx serialization, built
 * from its database entity, and passable as Java Serializable.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.SiteGroupDataEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * For kotlinx, type and name use their property names, which match the Gson keys, so only
 * group_uid needs SerialName.
 */
@Serializable
data class SiteGroupData(
    @SerializedName("group_uid")
    @SerialName("group_uid")
    val groupUid: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("name")
    val name: String
) : java.io.Serializable {
    /**
     * Copies the entity's three fields one to one.
     */
    constructor(entity: SiteGroupDataEntity) : this(
        groupUid = entity.groupUid,
        type = entity.type,
        name = entity.name
    )
}
