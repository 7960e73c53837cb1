/*
 * Binds the reporting status screen to the CustomFlowViewModel owned by the host activity, so it
 * shares state with the other screens of the flow.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseReportingStatusFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel

class CustomReportingStatusFragment : BaseReportingStatusFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java]
    }
}
