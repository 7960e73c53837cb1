/*
 * Retail-workflow error screen: BaseConnectingFragment behavior bound to the activity's shared
 * RetailFlowViewModel.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider

import com.syneto.piceaconnector.workflow.base.fragments.BaseConnectingFragment
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel

/**
 * A simple [Fragment] subclass.
 */

class RetailErrorFragment() : BaseConnectingFragment<RetailFlowViewModel>() {

    /**
     * Lazy, because requireActivity only works once the fragment is attached.
     */
    override val viewModel : RetailFlowViewModel by lazy{
        ViewModelProvider(requireActivity()).get(RetailFlowViewModel::class.java)
    }

}
