package com.syneto.piceaconnector.workflow.base.fragments

import android.Manifest
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.GeneralUtils
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel

/**
 * Base fragment that handles the requesting of permissions on the device.
 */
abstract class BaseDevicePermissionRequestFragment<VM : WorkflowBaseViewModel> : BasePermissionFragment() {
    companion object {
        private const val TAG = "PermissionRequestFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated")

        setObservers()

        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.GONE)

        // Create the list to store all necessary permissions

        val permissionSet = getRequiredPermissions()

        // READ_PHONE_STATE is always requested, whatever a subclass returns, so the proceed button
        // never sends an empty request.
        permissionSet.add(Manifest.permission.READ_PHONE_STATE)
        // A set, so two permissions that map to the same rationale text show only one row;
        // permissions with no rationale show none.
        val requestListText = HashSet<CharSequence>()
        for (permission in permissionSet) {
            GeneralUtils.getNewPermissionRationale(permission, requireContext())?.let { requestListText.add(it) }
        }

        binding.permissionRequestPermissionsListView.adapter =
            PermissionsAdapter(requestListText.toMutableList(), context)

        binding.permissionRequestQuitButton.setOnClickListener { (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog() }
        // Request code 0 is passed; the result is handled by the activity, since the request goes
        // through requireActivity().
        binding.permissionRequestProceedButton.setOnClickListener { ActivityCompat.requestPermissions(requireActivity(), permissionSet.toTypedArray(), 0)}

    }


    /**
     * get the required permissions list to validate.
     *
     * open to override by the subclass if additional permissions are needed.
     *
     * @return list of permissions to validate.
     */
    open fun getRequiredPermissions(): HashSet<String> {
        // A new set on each call, so adding READ_PHONE_STATE in onViewCreated never changes state
        // kept by a subclass.
        return HashSet()
    }


    private fun setObservers() {
        // Only a true value acts; handleBackEvent is called first on each back event.
        viewModel.backEvent.observe(viewLifecycleOwner) { if (it) {
            viewModel.handleBackEvent()
            // Configuration mode - navigate backwards to user identification view
            if (viewModel.onlineConfig.requestUserIdentification) {
                // Pops this view before navigating, so going back from user identification does
                // not return here.
                findNavController().popBackStack()
                displayUserIdentification()
            } else {
                displayWelcomeView()
            }
        } }
    }

    /**
     * Display the user identification view
     */
    private fun displayUserIdentification() {
        Log.d(
            TAG,
            "displayUserIdentification()",
            "Displaying user identification view."
        )

        navigateToFragment(R.id.action_to_userIdentificationFragment)
    }

    protected abstract val viewModel: VM

}
