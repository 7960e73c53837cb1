/*
 * Binds the connecting screen to the CustomFlowViewModel owned by the host activity, so it shares
 * one view model instance with the other screens of this flow.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseConnectingFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel

class CustomConnectingFragment : BaseConnectingFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java]
    }
}
