/*
 * Shows why each requested permission is needed, using the request code and permission list from
 * the fragment arguments. Quitting drops the cached workflow and closes the activity. Proceeding
 * asks Android for the permissions. A back event from the shared view model returns to the welcome
 * view.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow.fragments

import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.activityViewModels
import com.syneto.diagnosticsservice.R
import com.syneto.piceaconnector.workflow.GeneralUtils
import com.syneto.piceaconnector.workflow.base.fragments.BasePermissionFragment
import com.syneto.piceaconnector.workflow.base.fragments.PermissionsAdapter
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineFlowViewModel

class OnlinePermissionFragment : BasePermissionFragment() {

    /**
     * Shared with the other fragments of the host activity.
     */
    private val viewModel: OnlineFlowViewModel by activityViewModels()

    /**
     * Stays 0 when there are no arguments or no "request_code". It is handed to requestPermissions
     * so the activity's result callback can tell requests apart.
     */
    var requestCode: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()
        arguments?.let { requestCode = it.getInt("request_code", 0) }
        // 100: permission request coming from the map view
        if (requestCode == 100)
            binding.permissionRequestSubtitlesTextView.text = resources.getString(R.string.permission_mapview_title)
        // Without a "required_permissions" array, the list stays empty and neither button gets a
        // listener.
        arguments?.getStringArray("required_permissions")?.let { setPermissions(it) }
    }

    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) { isBackEvent ->
            if (isBackEvent) {
                viewModel.handleBackEvent()
                displayWelcomeView()
            }
        }
    }

    private fun setPermissions(permissions: Array<String>) {
        val permissionDescriptions: MutableList<CharSequence?> = ArrayList()
        for (p in permissions) {
            val rationale = GeneralUtils.getNewPermissionRationale(p, this@OnlinePermissionFragment.requireContext())
            // Permissions without a rationale are skipped and repeated rationales are shown once,
            // so two permissions with the same text produce one row.
            if (rationale != null && !permissionDescriptions.contains(rationale)) {
                permissionDescriptions.add(rationale)
            }
        }
        val adapter = PermissionsAdapter(permissionDescriptions, this@OnlinePermissionFragment.context)
        binding.permissionRequestPermissionsListView.adapter = adapter
        binding.permissionRequestQuitButton.setOnClickListener {
            viewModel.removeCachedWorkflow()
            activity?.finish()
        }

        binding.permissionRequestProceedButton.setOnClickListener {
            // The full original array is requested, including permissions that had no rationale
            // row.
            ActivityCompat.requestPermissions(requireActivity(), permissions, requestCode)
        }
    }
}
