/*
 * Carries optional screen layout details, with JSON keys matching the property names, built either
 * directly or from a stored layout entity.
 */
package com.syneto.helpermodule.model.status

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.LayoutInfoEntity
import kotlinx.serialization.Serializable

@Serializable
data class LayoutInfo(
    @JvmField @SerializedName("screenResolution") var screenResolution: String? = null,
    @JvmField @SerializedName("state") var state: String? = null,
    @JvmField @SerializedName("orientation") var orientation: String? = null,
    @JvmField @SerializedName("occlusionType") var occlusionType: String? = null,
    @JvmField @SerializedName("isSeparating") var isSeparating: Boolean? = null,
) : java.io.Serializable {
    /**
     * Passes the entity's five values by position, so their order must match the primary
     * constructor.
     */
    constructor(entity: LayoutInfoEntity) : this(
        entity.screenResolution,
        entity.state,
        entity.orientation,
        entity.occlusionType,
        entity.isSeparating,
    )
}
