package com.syneto.helpermodule.model.workflowConfig.operation

import com.syneto.helpermodule.constants.GradingConstants

/**
 * A grading item of a grading operation, by its configured id. Screen scratches is the one item
 * there is (as in GradingItemConfigNewEntity).
 */
data class GradingItemConfigNew(val id: Int) {

    /**
     * The id is not read: every id gives screen scratches.
     */
    val item: GradingConstants.GradingItem
        get() = GradingConstants.GradingItem.ITEM_SCREEN_SCRATHES
}
