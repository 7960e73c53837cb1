/*
 * Pairs a question and its id with a list of Answer objects, serialized by Gson under the
 * annotated keys.
 */
package com.syneto.helpermodule.network.data.request.reporter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class QuestionAnswer(
    @SerializedName("id")
    var id: String,

    @SerializedName("question")
    var question: String,

    @SerializedName("answer")
    var answer: List<Answer>
) : Serializable
