/*
 * Turns a SiteDetailsData model into an ObjectBox entity. The secondary constructor copies the
 * flat site fields into the primary constructor and replaces a null city with an empty string. It
 * then builds a SiteGroupDataEntity and sets it as the target of a to-one relation, so the group
 * is kept as its own entity instead of being embedded.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.SiteDetailsData
import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne

@Entity
data class SiteDetailsDataEntity(
    val siteId: String = "",
    val siteUid: String = "",
    val type: Int = 0,
    val name: String = "",
    val address: String = "",
    val region: String = "",
    val city: String = "",
    val country: String = "",
    val externalId: String = "",
    @Id
    var databaseId: Long = 0
) {


    /**
     * Initialized at its declaration, which is why the secondary constructor can set its target
     * right away.
     */
    @JvmField var siteGroup: ToOne<SiteGroupDataEntity> = ToOne(this, SiteDetailsDataEntity_.siteGroup)
    @JvmField @Transient var __boxStore: BoxStore? = null

    constructor(
        siteDetailsData: SiteDetailsData
    ) : this(
        siteId = siteDetailsData.siteId,
        siteUid = siteDetailsData.siteUid,
        type = siteDetailsData.type,
        name = siteDetailsData.name,
        address = siteDetailsData.address,
        region = siteDetailsData.region,
        city = siteDetailsData.city ?: "",
        country = siteDetailsData.country,
        externalId = siteDetailsData.externalId
    ){
        // The new group has databaseId 0, so ObjectBox treats it as a new object until it is put.
        siteGroup.target = SiteGroupDataEntity(siteDetailsData.siteGroup)
    }
}
