/*
 * Site record with identifiers, location fields and a nested site group, shared by Gson and
 * kotlinx.serialization under the same snake_case JSON keys; a secondary constructor fills it from
 * a stored entity.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.SiteDetailsDataEntity
import com.syneto.helpermodule.database.model.onlineConfig.SiteGroupDataEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both annotations name the same key on each property, so either library reads and writes
 * identical JSON; city alone may be null.
 */
@Serializable
data class SiteDetailsData(
    @SerializedName("site_id") @SerialName("site_id") val siteId: String,
    @SerializedName("site_uid") @SerialName("site_uid") val siteUid: String,
    @SerializedName("type") @SerialName("type") val type: Int,
    @SerializedName("name") @SerialName("name") val name: String,
    @SerializedName("address") @SerialName("address") val address: String,
    @SerializedName("region") @SerialName("region") val region: String,
    @SerializedName("city") @SerialName("city") val city: String?,
    @SerializedName("country") @SerialName("country") val country: String,
    @SerializedName("external_id") @SerialName("external_id") val externalId: String,
    @SerializedName("site_group") @SerialName("site_group") val siteGroup: SiteGroupData,
): java.io.Serializable {

    /**
     * Copies the entity field by field; the site group comes from the entity's related target, and
     * the cast throws if that target is null.
     */
    constructor(entity: SiteDetailsDataEntity): this(
        siteId = entity.siteId,
        siteUid = entity.siteUid,
        type = entity.type,
        name = entity.name,
        address = entity.address,
        region = entity.region,
        city = entity.city,
        country = entity.country,
        externalId = entity.externalId,
        siteGroup = SiteGroupData(entity.siteGroup.target as SiteGroupDataEntity),
    )


}
