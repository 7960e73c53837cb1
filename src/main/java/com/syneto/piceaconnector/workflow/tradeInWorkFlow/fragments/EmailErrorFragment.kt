/*
 * Connects the shared email error screen to the trade-in flow's view model.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider

import com.syneto.piceaconnector.workflow.base.fragments.BaseEmailErrorFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel

class EmailErrorFragment : BaseEmailErrorFragment<TradeInFlowViewModel>() {

    /**
     * The view model is scoped to the activity, so fragments of the same activity share one
     * instance.
     */
    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }
}
