/*
 * Stores one layout status snapshot as an ObjectBox entity. The secondary constructor copies each
 * LayoutInfo field across, and the defaults on every parameter give ObjectBox its no-argument
 * constructor.
 */
package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.model.status.LayoutInfo

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class LayoutInfoEntity(
    var screenResolution: String? = null,
    var state: String? = null,
    var orientation: String? = null,
    var occlusionType: String? = null,
    var isSeparating: Boolean? = null,
    @Id(assignable = true)
    var databaseId: Long = 0
) {
    /**
     * databaseId is not copied from LayoutInfo, so it keeps its default of 0.
     */
    constructor(layoutInfo: LayoutInfo) : this(
            screenResolution = layoutInfo.screenResolution,
            state = layoutInfo.state,
            orientation = layoutInfo.orientation,
            occlusionType = layoutInfo.occlusionType,
            isSeparating = layoutInfo.isSeparating
    )
}
