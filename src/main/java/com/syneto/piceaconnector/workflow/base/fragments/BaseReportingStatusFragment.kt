/*
 * Shows the progress of sending workflow reports and routes the user onward once sending has
 * finished. The fragment reads two launch flags from its arguments. It shows the view model's
 * reportingStatus as either a spinner or an error with a retry button, and redraws whenever the
 * view model's reportingEvent fires. Retry switches failed entries in operationReportStatuses back
 * to IN_PROGRESS and asks the reporter to resend cached reports. When the status reaches DONE, the
 * fragment pops itself and then either opens a completion screen, runs the activity's done action,
 * or opens the continue URI and finishes the activity.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.ReportingStatusViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel

abstract class BaseReportingStatusFragment<VM : WorkflowBaseViewModel> : BaseFragment() {

    enum class ReportingStatus {
        IN_PROGRESS,
        ERROR,
        DONE
    }

    companion object {
        private const val TAG = "ReportingStatusFragment"
    }

    /**
     * Holds the view binding only between onCreateView and onDestroyView; reading binding outside
     * that window throws.
     */
    private var _binding: ReportingStatusViewLayoutBinding? = null

    private val binding get() = _binding!!

    protected abstract val viewModel: VM

    /**
     * Set from the "is_completion" argument, default false. Once reporting is DONE it chooses
     * between the completion branches and the continue-URI branch.
     */
    private var isOpenedFromCompletion = false
    /**
     * Set from the "is_conditional" argument, default false; it is only read when
     * isOpenedFromCompletion is true.
     */
    private var isConditionalCompletion = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = ReportingStatusViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // _binding is cleared.
        setObservers()

        activity?.title = getString(R.string.app_name)

        arguments?.let { args ->
            isOpenedFromCompletion = args.getBoolean(
                "is_completion",
                false
            )
        }

        arguments?.let { args ->
            isConditionalCompletion = args.getBoolean(
                "is_conditional",
                false
            )
        }

        binding.reportingStatusRetryButton.setOnClickListener{
            Log.d(TAG, "onRetryClicked()", "Reporting status view retry button clicked.")

            // Failed reports are marked as in progress again before resending
            for (entry in viewModel.operationReportStatuses.entries) {
                // Only ERROR entries change. Entries already DONE or IN_PROGRESS keep their value,
                // so a retry resends without touching reports that succeeded.
                if (entry.value == ReportingStatus.ERROR) {
                    viewModel.operationReportStatuses[entry.key] = ReportingStatus.IN_PROGRESS
                }
            }

            viewModel.reporter?.sendCachedReports()
            // Redraws straight away from the view model's status instead of waiting for the next
            // reportingEvent.
            updateReportingStatus()
        }

        // Draws the initial state. A DONE status leaves the layout as inflated, because
        // setReportingStatus handles only IN_PROGRESS and ERROR.
        setReportingStatus(viewModel.reportingStatus)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.handleBackEvent()
                (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
            }
        }

        viewModel.reportingEvent.observe(viewLifecycleOwner) {
            if (viewModel.reportingStatus == ReportingStatus.DONE) {
                // Popping first takes this screen off the back stack, so the navigation that
                // follows does not lead back to it.
                findNavController().popBackStack()

                if (isOpenedFromCompletion) {
                    if (isConditionalCompletion) {
                        navigateToFragment(R.id.action_to_conditionalCompletionFragment)
                    } else {
                        (activity as WorkflowBaseActivity<*>).reportingDoneAction()
                        viewModel.removeCachedWorkflow()
                    }
                } else {
                    // The cached workflow is removed and the activity finished only when openUri
                    // returns true; otherwise nothing further happens here.
                    if ((activity as WorkflowBaseActivity<*>).openUri(viewModel.continueUri)) {
                        viewModel.removeCachedWorkflow()
                        activity?.finish()
                    }
                }
            } else {
                updateReportingStatus()
            }
        }
    }

    /**
     * IN_PROGRESS hides the image and retry button and shows the spinner, and ERROR reverses that
     * set. Any other value, such as DONE, leaves visibility and text unchanged.
     */
    private fun setReportingStatus(reportingStatus: ReportingStatus) {
        if (reportingStatus == ReportingStatus.IN_PROGRESS) {
            binding.reportingStatusImageView.visibility = View.GONE
            binding.reportingStatusRetryButton.visibility = View.GONE
            binding.reportingStatusProgressBar.visibility = View.VISIBLE
            binding.reportingStatusTextView.text = getString(R.string.sending_report)
        } else if (reportingStatus == ReportingStatus.ERROR) {
            binding.reportingStatusProgressBar.visibility = View.GONE
            binding.reportingStatusRetryButton.visibility = View.VISIBLE
            binding.reportingStatusImageView.visibility = View.VISIBLE
            binding.reportingStatusTextView.text = getString(R.string.sending_report_failed)
        }
    }

    private fun updateReportingStatus() {
        setReportingStatus(viewModel.reportingStatus)
    }
}
