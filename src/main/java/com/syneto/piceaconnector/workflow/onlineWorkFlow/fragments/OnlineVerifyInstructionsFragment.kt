/*
 * Gives the generic verify-instructions screen the OnlineFlowViewModel shared through the host
 * activity; all behaviour apart from this comes from BaseVerifyInstructionsFragment.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseVerifyInstructionsFragment
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineFlowViewModel

class OnlineVerifyInstructionsFragment : BaseVerifyInstructionsFragment<OnlineFlowViewModel>()  {

    override val viewModel: OnlineFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(OnlineFlowViewModel::class.java)
    }

}
