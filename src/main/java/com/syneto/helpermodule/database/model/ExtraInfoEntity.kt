/*
 * Stores the two values of an ExtraInfo model as an ObjectBox row.
 */
package com.syneto.helpermodule.database.model

import com.syneto.helpermodule.model.status.ExtraInfo

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class ExtraInfoEntity (
    var batteryPerformancePercentage: Float,
    var showGraph: Boolean = false,
    @Id
    var databaseId: Long = 0,
) {
    /**
     * Copies the values from ExtraInfo, leaving databaseId at 0 so a put inserts a new row.
     */
    constructor(extraInfo: ExtraInfo) : this(
        extraInfo.batteryPerformancePercentage,
        extraInfo.showGraph
    )
}
