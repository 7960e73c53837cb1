/*
 * Base fragment that requests runtime permissions, with the permission list supplied by the
 * subclass for a request code read from its arguments. Quit clicks and true back events both open
 * the host's quit confirmation dialog, and the host must be a WorkflowBaseActivity.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel

public abstract class BaseAnalyzePermissionRequestFragment<VM : WorkflowBaseViewModel> : BasePermissionFragment() {

    /**
     * Defaults to 1 when arguments are missing or lack request_code.
     */
    private var requestCode = 1

    protected abstract val viewModel: VM
    protected abstract fun getRequiredPermissionsArray(requestCode: Int): Array<String>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()
        arguments?.let {
            requestCode = it.getInt("request_code", 1)
        }
        binding.permissionRequestQuitButton.setOnClickListener {
            (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
        }
        binding.permissionRequestProceedButton.setOnClickListener {
            // Results go to the hosting activity's permission callback, not to this fragment.
            ActivityCompat.requestPermissions(
                requireActivity(),
                getRequiredPermissionsArray(requestCode),
                requestCode
            )
        }
    }

    private fun setObservers() {
        val backEvent = viewModel.backEvent
        backEvent.observe(viewLifecycleOwner) { value : Boolean ->
            if (value) {
                // False values are ignored.
                viewModel.handleBackEvent()
                (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
            }
        }
    }
}
