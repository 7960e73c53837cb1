/*
 * Holds battery performance data and a graph flag, serialisable through Gson names, kotlinx
 * serialization or Java serialization.
 */
package com.syneto.helpermodule.model.status

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.ExtraInfoEntity
import kotlinx.serialization.Serializable

@Serializable
data class ExtraInfo(
    @SerializedName("battery_performance_percentage")
    var batteryPerformancePercentage: Float,
    @SerializedName("show_graph")
    var showGraph: Boolean = false
) : java.io.Serializable {
    /**
     * Copies both fields from the database entity, so showGraph takes the stored value, not the
     * false default.
     */
    constructor(entity: ExtraInfoEntity) : this(
        entity.batteryPerformancePercentage,
        entity.showGraph
    )
}
