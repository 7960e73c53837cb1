/*
 * Holds one workflow's option settings, which can be read from snake_case JSON or built from a
 * stored OptionsEntity. Every property carries both a Gson and a kotlinx.serialization key, so
 * either library maps the same names. The class also implements java.io.Serializable.
 * getGradeLimit turns a grade number into one of the four grade limit fields.
 */
package com.syneto.helpermodule.model.workflowConfig

import com.google.gson.annotations.SerializedName
import com.syneto.helpermodule.database.model.onlineConfig.OptionsEntity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Options(
                     @SerializedName("is_blocking")
                     @SerialName("is_blocking")
                     val isBlocking : Boolean = false,
                     @SerializedName("stop_on_failure")
                     @SerialName("stop_on_failure")
                     var stopOnFailure: Boolean = false,
                     @SerializedName("client")
                     @SerialName("client")
                     var client: String? = null,
                     @SerializedName("execution_type")
                     @SerialName("execution_type")
                     val executionType: String = "",
                     @SerializedName("is_manual")
                     @SerialName("is_manual")
                     var isManual: Boolean = false,
                     @SerializedName("phone_number")
                     @SerialName("phone_number")
                     val phoneNumber: String = "",
                     @SerializedName("touch_pattern_type")
                     @SerialName("touch_pattern_type")
                     var touch_pattern_type: Int = 0,
                     @SerializedName("level_drop")
                     @SerialName("level_drop")
                     var levelDrop: Int = 0,
                     @SerializedName("failure_level")
                     @SerialName("failure_level")
                     var failureLevel: Int = 0,
                     @SerializedName("data_save_interval")
                     @SerialName("data_save_interval")
                     var dataSaveInterval: Int = 0,
                     @SerializedName("min_battery_level")
                     @SerialName("min_battery_level")
                     var minBatteryLevel: Int = 0,
                     @SerializedName("cpu_load")
                     @SerialName("cpu_load")
                     val cpuLoad: String = "",
                     @SerializedName("skipanalysis")
                     @SerialName("skipanalysis")
                     var skipAnalysis: Boolean = true,
                     @SerializedName("allow_charger")
                     @SerialName("allow_charger")
                     var allowCharger: Boolean = true,
                     @SerializedName("show_battery_graph")
                     @SerialName("show_battery_graph")
                     var showBatteryGraph: Boolean = true,
                     @SerializedName("grade_2_limit")
                     @SerialName("grade_2_limit")
                     var grade2limit: Int = 0,
                     @SerializedName("grade_3_limit")
                     @SerialName("grade_3_limit")
                     var grade3limit: Int = 0,
                     @SerializedName("grade_4_limit")
                     @SerialName("grade_4_limit")
                     var grade4limit: Int = 0,
                     @SerializedName("grade_5_limit")
                     @SerialName("grade_5_limit")
                     var grade5limit: Int = 0) : java.io.Serializable {

    // Arguments are passed by position in the primary constructor's order. Adding or reordering a
    // property there means updating this list in step. Swapping neighbours of the same type, such
    // as the grade limits, would still compile but would put the values in the wrong fields.
    constructor(entity: OptionsEntity) : this(
        entity.isBlocking,
        entity.stopOnFailure,
        entity.client,
        entity.executionType,
        entity.isManual,
        entity.phoneNumber,
        entity.touch_pattern_type,
        entity.levelDrop,
        entity.failureLevel,
        entity.dataSaveInterval,
        entity.minBatteryLevel,
        entity.cpuLoad,
        entity.skipAnalysis,
        entity.allowCharger,
        entity.showBatteryGraph,
        entity.grade2limit,
        entity.grade3limit,
        entity.grade4limit,
        entity.grade5limit
    )

    // Only grades 2 through 5 have a limit field. For example, getGradeLimit(3) returns
    // grade3limit, while grade 1 or 6 returns 0. That 0 equals an unset limit's default, so a
    // caller cannot tell an unknown grade from a limit left at its default.
    fun getGradeLimit(grade: Int): Int {
        return when (grade) {
            2 -> grade2limit
            3 -> grade3limit
            4 -> grade4limit
            5 -> grade5limit
            else -> 0
        }
    }
}
