/*
 * Binds the shared connecting screen to the retail flow by giving BaseConnectingFragment the
 * RetailFlowViewModel scoped to the host activity, created lazily on first use.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider

import com.syneto.piceaconnector.workflow.base.fragments.BaseConnectingFragment
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel

class RetailConnectionFragment : BaseConnectingFragment<RetailFlowViewModel>() {

    override val viewModel: RetailFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RetailFlowViewModel::class.java)
    }
}
