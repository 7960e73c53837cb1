/*
 * Gives the permission request screen the activity-scoped view model and the set of permissions it
 * has to ask for.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.piceaconnector.workflow.base.fragments.BaseDevicePermissionRequestFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel
import java.util.HashSet

class CustomDevicePermissionRequestFragment : BaseDevicePermissionRequestFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java]
    }

    /**
     * This is the same analyzeRequiredPermissions set that the welcome and user identification
     * screens check before they navigate here.
     */
    override fun getRequiredPermissions(): HashSet<String> {
        return viewModel.analyzeRequiredPermissions
    }
}
