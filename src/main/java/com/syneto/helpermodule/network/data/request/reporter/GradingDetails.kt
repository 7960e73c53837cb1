package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Grading data model
 *
 * @property gradingItems grading items collection
 */
data class GradingDetails(
    @SerializedName("grading_items")
    var gradingItems: List<GradingItem>
):Serializable
