/*
 * Binds the error screen to the CustomFlowViewModel owned by the host activity, so it reads the
 * same state as the rest of the flow.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseErrorFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel

class CustomErrorFragment : BaseErrorFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java]
    }
}
