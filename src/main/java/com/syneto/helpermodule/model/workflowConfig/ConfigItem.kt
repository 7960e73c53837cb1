/*
 * Pairs an item id with its options, parsed from JSON with defaults or rebuilt from a stored
 * entity, and carries a grading item set separately.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.constants.GradingConstants
import com.syneto.helpermodule.database.model.onlineConfig.ConfigItemEntity
import kotlinx.serialization.Serializable

@Serializable
data class ConfigItem(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("options") val options: Options = Options()
): java.io.Serializable {
    /**
     * Throws if the entity's options target is null, because of the !! operator.
     */
    constructor(entity: ConfigItemEntity) : this(
        id = entity.id,
        options = Options(entity.options.target!!)
    )

    /**
     * Declared in the body, so equals, hashCode, toString and copy ignore it; it starts as
     * ITEM_SCREEN_SCRATHES.
     */
    var item: GradingConstants.GradingItem = GradingConstants.GradingItem.ITEM_SCREEN_SCRATHES
}
