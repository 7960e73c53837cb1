/*
 * Gives the device identifier input screen the activity-scoped CustomFlowViewModel, and when input
 * finishes it hands control back to the host activity.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseDeviceIdentifierInputFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomWorkflowActivity

class CustomDeviceIdentifierInputFragment : BaseDeviceIdentifierInputFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy { ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java] }

    /**
     * The fragment must be hosted by CustomWorkflowActivity, otherwise the cast throws
     * ClassCastException; the activity decides the next step.
     */
    override fun onDeviceIdentifierInputFinished() {
        (activity as CustomWorkflowActivity).deviceIdentificationDone()
    }
}
