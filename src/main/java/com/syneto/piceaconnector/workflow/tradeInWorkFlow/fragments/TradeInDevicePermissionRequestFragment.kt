/*
 * Plugs the base device permission request screen into the trade-in flow by giving it the
 * TradeInFlowViewModel owned by the hosting activity, so permission results reach the shared flow
 * state.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseDevicePermissionRequestFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel

class TradeInDevicePermissionRequestFragment :
    BaseDevicePermissionRequestFragment<TradeInFlowViewModel>() {
    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[TradeInFlowViewModel::class.java]
    }
}
