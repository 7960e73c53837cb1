/*
 * Shows a connection-status screen for a view model that each subclass supplies. The binding is
 * inflated in onCreateView and then used to paint the status once. After that it is repainted
 * whenever the view model's connection status changes, and it is released in onDestroyView. A back
 * event hands control to the view model and finishes the host activity.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syneto.pbkuikit.enums.PBKColor
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.FragmentConnectingBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel

abstract class BaseConnectingFragment<VM: WorkflowBaseViewModel>: BaseFragment() {

    private var _binding: FragmentConnectingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so it may only be used while the
     * view exists.
     */
    private val binding get() = _binding!!

    abstract val viewModel: VM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentConnectingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Paints the current status at once; the observer set up next repaints it on later
        // changes.
        updateConnectionStatus()
        setObservers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) { backButtonClicked ->
            if (backButtonClicked) {
                // Only a true value acts: the view model handles the event and drops its cached
                // workflow before the activity is finished.
                viewModel.handleBackEvent()
                viewModel.removeCachedWorkflow()
                activity?.finish()
            }
        }

        viewModel.connectionStatus.observe(viewLifecycleOwner) {
            // The emitted value is ignored and updateConnectionStatus rereads it, so both paths
            // share one rendering routine.
            updateConnectionStatus()
        }

    }

    private fun updateConnectionStatus() {
        val connectionStatus = viewModel.connectionStatus.value

        // Any other status, null included, leaves the text, colour and progress bar as they were.
        if (connectionStatus == ConnectionStatus.CONNECTING) {
            binding.socketConnectionTextView.text = context?.getString(R.string.connecting)
            binding.socketConnectionStatusImageView.brandedColor = PBKColor.WARNING
            binding.socketConnectionProgressBar.visibility = View.VISIBLE
        } else if (connectionStatus == ConnectionStatus.CONNECTED) {
            binding.socketConnectionTextView.text = context?.getString(R.string.connected)
            binding.socketConnectionStatusImageView.brandedColor = PBKColor.SUCCESS
            binding.socketConnectionProgressBar.visibility = View.INVISIBLE
        }
    }

}
