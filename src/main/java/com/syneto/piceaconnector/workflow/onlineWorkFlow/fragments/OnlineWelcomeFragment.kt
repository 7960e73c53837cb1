/*
 * Shows the online flow's welcome screen, listing either the diagnostic test sets held in the
 * activity-scoped view model or a single device-locks item. onViewCreated wires the back-event
 * observer and the title, then starts the permission check. The check runs at once when the view
 * model reports a restore with a running operation, or otherwise when the proceed button is
 * pressed. If the view model returns no required permissions, the host activity analyzes the
 * device. Otherwise navigation goes to the permission screen with that list. The binding exists
 * only between onCreateView and onDestroyView.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.syneto.diagnosticsservice.util.Utils
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.FragmentOnlineFlowWelcomeBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineFlowViewModel
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineWorkFlowActivity

class OnlineWelcomeFragment : BaseFragment() {
    private var _binding: FragmentOnlineFlowWelcomeBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, while _binding is null.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the host activity, so this state is shared with the activity and its other
     * fragments.
     */
    private val viewModel: OnlineFlowViewModel by activityViewModels()

    companion object {
        private const val TAG = "OnlineFlowWelcomeFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOnlineFlowWelcomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()
        setTitles()

        if (viewModel.isRestoreHasRunningOperation){
            requestPermissions()
        }
        binding.onlineWelcomeProceed.setOnClickListener {
            requestPermissions()
        }
        setOperationItems()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view hierarchy while it stays alive.
        _binding = null
    }

    private fun setObservers() {
        // Tied to viewLifecycleOwner so the observer is removed together with the view.
        viewModel.backEvent.observe(viewLifecycleOwner) {
            if (it) {
                // Only a true value acts, and the cast assumes the host extends
                // WorkflowBaseActivity.
                viewModel.handleBackEvent()
                (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
            }
        }
    }

    private fun setTitles() {
        // Diagnostic operations keep the title set in the layout.
        if (viewModel.isDiagnosticOperation) return
        binding.onlineTitleView.text = context?.getString(R.string.welcome_to_verify)
    }

    private fun setOperationItems() {
        // For example, three test sets give three rows named through Utils.getTestSetsName, while
        // any other operation gives one row.
        val items = if (viewModel.isDiagnosticOperation) {
            viewModel.testSets.map { Utils.getTestSetsName(it, requireContext()) }
        } else {
            listOf(getString(R.string.device_locks))
        }

        binding.welcomeOperationList.adapter = TestSetsAdapter(requireContext(), items)
    }

    private fun requestPermissions() {
        Log.d(TAG, "requestPermissions()", "Requesting permissions.")
        val requiredPermissions = viewModel.getRequiredPermissions(requireContext())
        // The cast assumes the host is OnlineWorkFlowActivity; an empty list skips the permission
        // screen entirely.
        if (requiredPermissions.isEmpty()) {
            (requireActivity() as OnlineWorkFlowActivity).analyzeDevice()
        } else {
            displayPermissionView(requiredPermissions.toTypedArray(), 0)
        }

    }

    private fun displayPermissionView(permissions: Array<String>, requestCode: Int) {
        val args = Bundle().apply {
            // These bundle keys must match the ones the permission screen reads; the request code
            // is always 0 here.
            putInt("request_code", requestCode)
            putStringArray("required_permissions", permissions)
        }

        navigateToFragment(R.id.action_to_permissionFragment, args)
    }

}
