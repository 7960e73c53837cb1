/*
 * Collects user identification for the custom flow and stores it on the reporter. It then checks
 * the analysis permissions: if none are missing, the host activity requests device identifiers;
 * otherwise the permission request screen opens. The check follows the same steps as the welcome
 * screen.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.fragments.BaseUserIdentificationFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomWorkflowActivity

class CustomUserIdentificationFragment : BaseUserIdentificationFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java]
    }

    override fun proceedAction() {
        // If reporter is null the data is not stored, but the flow still goes on to the permission
        // check.
        viewModel.reporter?.setUserIdentificationData(getUserIdentificationData())
        requestPermission()
    }

    private fun requestPermission() {
        Log.d(TAG, "requestPermissions()", "Requesting permissions.")
        val unprocessed = viewModel.analyzeRequiredPermissions
        val notGranted = viewModel.getAnalyzeNotGrantedPermissions(requireContext(), unprocessed)
        // Only an empty not-granted result skips the permission screen; any remaining entry sends
        // the user there.
        if (notGranted.isEmpty()) {
            (activity as CustomWorkflowActivity).requestDeviceIdentifiers()
        } else {
            requestDevicePermissions()
        }
    }

    private fun requestDevicePermissions() {
        Log.d(TAG, "requestDevicePermissions()", "Requesting device permissions.")
        navigateToFragment(
            fragmentId = R.id.action_to_devicePermissionRequestFragment,
        )
    }

    companion object {
        private const val TAG: String = "CustomUserIdentificationFragment"
    }
}
