/*
 * Turns answered custom questions into a report payload. It walks the questions in order, keeps
 * only resolved ones with their selected answers, and stops after the first question that has a
 * selected stopping answer.
 */
package com.syneto.tradeinservice

import com.syneto.helpermodule.model.QuestionData
import com.syneto.helpermodule.network.data.request.reporter.Answer
import com.syneto.helpermodule.network.data.request.reporter.CustomQuestionsDetails
import com.syneto.helpermodule.network.data.request.reporter.QuestionAnswer

class TradeInUtilsKotlin {
    companion object {
        fun getCustomQuestionsDetails(questions: List<QuestionData>): CustomQuestionsDetails {
            val customQuestions = ArrayList<QuestionAnswer>()
            for (questionData: QuestionData in questions) {
                var stop = false
                // Unresolved questions are left out completely, and they cannot set `stop`.
                if (questionData.resolved()) {
                    val answers =
                        ArrayList<Answer>()
                    for (answer: QuestionData.Answer in questionData.getAnswers()) {
                        if (answer.selected) {
                            answers.add(Answer(answer.id, answer.value, answer.stop))
                            // The stopping answer is still included. Other selected answers of the
                            // same question are kept too.
                            if (answer.stop) {
                                stop = true
                            }
                        }
                    }

                    val question: QuestionAnswer =
                        QuestionAnswer(questionData.id, questionData.question, answers)
                    customQuestions.add(question)
                }
                // A selected stopping answer ends processing of the remaining questions
                if (stop) {
                    // The current question has already been added, so the payload ends with it.
                    break
                }
            }

            return CustomQuestionsDetails(customQuestions)
        }
    }
}
