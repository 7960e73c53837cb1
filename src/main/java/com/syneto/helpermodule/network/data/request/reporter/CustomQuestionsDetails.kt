package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Class represents custom questions block in the report request
 *
 * @property answers - list of the [QuestionAnswer] object
 */
data class CustomQuestionsDetails(
    @SerializedName("answers")
    var answers: List<QuestionAnswer>,
): Serializable
