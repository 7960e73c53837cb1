/*
 * Shows a modal that asks whether to quit or retry after a test case has stopped. Quit flags
 * whether test results should be shown, opens the reporting status view and removes the modal.
 * Retry flags diagnostics for resumption, asks the view model to retry the stopped test case and
 * removes the modal. Back pops the navigation stack and finishes the activity once the stack is
 * empty.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.databinding.StopReasonModalViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel

class TradeInStopReasonModalFragment : BaseFragment() {
    companion object {
        private const val TAG = "StopReasonModalFragment"
    }

    private var _binding: StopReasonModalViewLayoutBinding? = null
    /**
     * Valid only while the view exists; setTitle and setDescription go through it, so they work
     * only after onCreateView and before onDestroyView.
     */
    private val binding get() = _binding!!

    val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = StopReasonModalViewLayoutBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()

        binding.stopReasonQuitButton.setOnClickListener {
            Log.d(TAG, "onQuitClicked()", "Stop reason view quit button clicked.")
            // Results are flagged for display only when a diagnostics test set is being shown.
            viewModel.shouldDisplayTestCaseResults = viewModel.analyzeDisplayedTestSet != null
            displayConditionalCompletionView()
            dismiss()
        }

        binding.stopReasonRetryButton.setOnClickListener {
            Log.d(TAG, "onRetryClicked()", "Stop reason view retry button clicked.")
            // The flag is set before the retry call so the view model sees it when the retry
            // starts.
            viewModel.shouldResumeDiagnosticsOperation = true
            retryStoppingTestCase()
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) { backEvent ->
            if (backEvent) {
                viewModel.handleBackEvent()
                findNavController().popBackStack()
                // With nothing left on the back stack, the cached workflow is removed and the
                // activity closes.
                if (findNavController().currentBackStackEntry == null) {
                    viewModel.removeCachedWorkflow()
                    activity?.finish()
                }
            }
        }
    }

    fun dismiss() {
        // Removes only this fragment through the parent manager's transaction; commit schedules
        // the removal rather than running it at once.
        parentFragmentManager.beginTransaction().remove(this@TradeInStopReasonModalFragment).commit()
    }

    fun setTitle(title: String) {
        binding.stopReasonTitleTextView.text = title
    }

    fun setDescription(description: String) {
        binding.stopReasonDescriptionTextView.text = description
    }

    private fun displayConditionalCompletionView() {
        Log.d(TAG, "displayConditionalCompletionView()", "Displaying reporting status.")
        (activity as WorkflowBaseActivity<*>).displayReportingStatusView(true, true)
    }

    private fun retryStoppingTestCase() {
        viewModel.retryStoppingTestCase()
    }
}
