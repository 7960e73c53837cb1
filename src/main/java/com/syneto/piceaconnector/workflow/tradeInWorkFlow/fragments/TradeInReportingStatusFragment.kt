/*
 * Binds the shared reporting status screen to the activity-scoped trade-in view model.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseReportingStatusFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel

class TradeInReportingStatusFragment : BaseReportingStatusFragment<TradeInFlowViewModel>() {
    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }
}
