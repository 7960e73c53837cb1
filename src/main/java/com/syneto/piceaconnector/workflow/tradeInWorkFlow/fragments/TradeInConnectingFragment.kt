/*
 * Binds the shared connecting screen to the trade-in flow by giving it a TradeInFlowViewModel
 * scoped to the hosting activity, so it shares state with the other trade-in fragments.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseConnectingFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel

class TradeInConnectingFragment : BaseConnectingFragment<TradeInFlowViewModel>() {

    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[TradeInFlowViewModel::class.java]
    }
}
