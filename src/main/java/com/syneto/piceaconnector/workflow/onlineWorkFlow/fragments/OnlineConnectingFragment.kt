/*
 * Gives the generic connecting screen the OnlineFlowViewModel shared through the activity; all
 * other behaviour comes from BaseConnectingFragment.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseConnectingFragment
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineFlowViewModel

class OnlineConnectingFragment : BaseConnectingFragment<OnlineFlowViewModel>() {

    override val viewModel: OnlineFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(OnlineFlowViewModel::class.java)
    }

}
