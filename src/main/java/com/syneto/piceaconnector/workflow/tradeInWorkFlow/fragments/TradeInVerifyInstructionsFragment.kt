/*
 * Binds the base verify-instructions screen to the trade-in flow by supplying the activity-scoped
 * TradeInFlowViewModel shared with the other trade-in fragments.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.syneto.piceaconnector.workflow.base.fragments.BaseVerifyInstructionsFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel

class TradeInVerifyInstructionsFragment : BaseVerifyInstructionsFragment<TradeInFlowViewModel>() {

    private val lazyViewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity() as ViewModelStoreOwner).get(TradeInFlowViewModel::class.java)
    }

    override val viewModel: TradeInFlowViewModel
        get() = lazyViewModel
}
