/*
 * Maps an Options value onto a flat ObjectBox entity with one column per setting. The secondary
 * constructor passes every field positionally and leaves databaseId at 0, so a new id is assigned
 * on put.
 */
package com.syneto.helpermodule.database.model.onlineConfig

import com.syneto.helpermodule.model.workflowConfig.Options
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/**
 * Every primary-constructor parameter has a default, so Kotlin also emits a no-argument
 * constructor that ObjectBox can use when reading rows.
 */
@Entity
data class OptionsEntity(
    val isBlocking: Boolean = false,
    var stopOnFailure: Boolean = false,
    var client: String? = null,
    val executionType: String = "",
    var touch_pattern_type: Int = 0,
    var isManual: Boolean = false,
    val phoneNumber: String = "",
    var levelDrop: Int = 0,
    var failureLevel: Int = 0,
    var dataSaveInterval: Int = 0,
    var minBatteryLevel: Int = 0,
    val cpuLoad: String = "",
    var skipAnalysis: Boolean = true,
    var allowCharger: Boolean = true,
    var showBatteryGraph: Boolean = true,
    var grade2limit: Int = 0,
    var grade3limit: Int = 0,
    var grade4limit: Int = 0,
    var grade5limit: Int = 0,
    @Id
    var databaseId: Long = 0L
) {
    /**
     * Arguments are positional, so their order must follow the primary constructor. Swapping
     * neighbours of the same type, such as levelDrop and failureLevel or two grade limits, would
     * still compile but store values in the wrong columns.
     */
    constructor(options: Options) : this(
        options.isBlocking,
        options.stopOnFailure,
        options.client,
        options.executionType,
        options.touch_pattern_type,
        options.isManual,
        options.phoneNumber,
        options.levelDrop,
        options.failureLevel,
        options.dataSaveInterval,
        options.minBatteryLevel,
        options.cpuLoad,
        options.skipAnalysis,
        options.allowCharger,
        options.showBatteryGraph,
        options.grade2limit,
        options.grade3limit,
        options.grade4limit,
        options.grade5limit
    )
}
