/*
 * Copies the uid, type and name of a SiteGroupData into an ObjectBox entity. The databaseId keeps
 * its default of 0 until the entity is stored.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.SiteGroupData
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class SiteGroupDataEntity(
    val groupUid: String,
    val type: Int,
    val name: String,
    @Id
    var databaseId: Long = 0
) {

    constructor(
        siteGroupData: SiteGroupData
    ) : this(
        groupUid = siteGroupData.groupUid,
        type = siteGroupData.type,
        name = siteGroupData.name
    )
}
