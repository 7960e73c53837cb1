/*
 * Shows the base error screen inside the trade-in flow, reading and reporting error state through
 * the TradeInFlowViewModel scoped to the hosting activity.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseErrorFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel

class TradeInErrorFragment : BaseErrorFragment<TradeInFlowViewModel>() {
    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[TradeInFlowViewModel::class.java]
    }
}
