/*
 * Feeds the shared question screen with the trade-in questions and images taken from the current
 * highest offer. Continuing asks the trade-in activity for analyze permissions. Going back past
 * the first question returns to the trade-in view.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.graphics.Bitmap
import androidx.lifecycle.ViewModelProvider
import com.syneto.helpermodule.model.QuestionData
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.fragments.BaseQuestionsFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInWorkFlowActivity

class TradeInQuestionsFragment : BaseQuestionsFragment<TradeInFlowViewModel>() {
    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }

    override fun getImageBitmap(): HashMap<String, Bitmap> {
        val offer = viewModel.currentHighestOffer()!!
        // Casts the offer's image map to a HashMap, as the base class expects.
        return offer.imageMap as HashMap<String, Bitmap>
    }

    override fun getQuestions(): ArrayList<QuestionData> {
        val questions = arrayListOf<QuestionData>()

        val currentOffer = viewModel.currentHighestOffer()!!

        currentOffer.requiredQuestions.forEach {
            // Flattens every list in the offer's required-question map into one list and drops
            // null entries, so two lists of 2 and 3 give 5 questions.
            questions.addAll(it.value.filterNotNull())
        }

        return questions
    }

    override fun proceedToAnalyze() {
        (activity as TradeInWorkFlowActivity).requestAnalyzePermissions()
    }

    override fun backAction() {
        // When previousQuestion reports there is no earlier question to step back to, back leaves
        // this screen for the trade-in view.
        if (!previousQuestion()) displayTradeInView()
    }

    private fun displayTradeInView() {
        navigateToFragment(R.id.action_to_tradeInFragment, null, true)
    }
}
