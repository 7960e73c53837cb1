/*
 * The binding lives from onCreateView to onDestroyView. onViewCreated shows the text from
 * "error_text", or an empty text when the argument is missing. It then observes backEvent for the
 * view's lifetime: a true value calls handleBackEvent and then asks the hosting
 * WorkflowBaseActivity to show the quit dialog.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syneto.piceaconnector.databinding.ErrorLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel

/**
 * Shows the error that stopped the workflow (argument "error_text"); back offers to quit.
 */
abstract class BaseErrorFragment<VM : WorkflowBaseViewModel> : BaseFragment() {

    private var _binding: ErrorLayoutBinding? = null
    /**
     * Throws when used outside the view's lifetime, where _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Supplied by each subclass; the back handling below reads its backEvent.
     */
    protected abstract val viewModel: VM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ErrorLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.errorTextView.text = arguments?.getString("error_text") ?: ""

        // Tied to viewLifecycleOwner, so events stop once the view is destroyed and binding is
        // cleared.
        viewModel.backEvent.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.handleBackEvent()
                (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the views, so the fragment holds none while it has no view.
        _binding = null
    }
}
