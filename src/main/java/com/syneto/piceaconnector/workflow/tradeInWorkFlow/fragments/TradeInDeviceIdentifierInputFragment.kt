/*
 * Collects the device identifiers that the trade-in activity requires, then starts the trade-in
 * once input is finished. The view model is activity-scoped, so entered values stay shared with
 * the other trade-in screens.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.syneto.piceaconnector.workflow.base.fragments.BaseDeviceIdentifierInputFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInWorkFlowActivity

class TradeInDeviceIdentifierInputFragment : BaseDeviceIdentifierInputFragment<TradeInFlowViewModel>() {

    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[TradeInFlowViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val requiredIdentifiers = (activity as TradeInWorkFlowActivity).requiredDeviceIdentifiers
        // mIdentifiers must be set before proceed() runs, because proceed works on this list.
        mIdentifiers = getRequiredIdentifiers(requireContext(), requiredIdentifiers)

        proceed()
    }

    override fun onDeviceIdentifierInputFinished() {
        // This screen is popped from the back stack before the trade-in starts, so back navigation
        // does not return to identifier input.
        findNavController().popBackStack()
        (activity as TradeInWorkFlowActivity).startTradeIn()
    }
}
