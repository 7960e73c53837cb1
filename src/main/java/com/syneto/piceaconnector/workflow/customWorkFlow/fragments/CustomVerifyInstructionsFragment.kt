/*
 * Binds the verify instructions screen to the CustomFlowViewModel owned by the host activity, so
 * it shares state with the rest of the flow.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseVerifyInstructionsFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel

class CustomVerifyInstructionsFragment : BaseVerifyInstructionsFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java]
    }
}
