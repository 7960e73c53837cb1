/*
 * Shows an email-sending failure screen and lets the user either retry the send or move on.
 * onViewCreated registers the back observer, copies the fragment arguments into fields, shows the
 * failure text with the error image, and always makes the skip button visible. That button runs
 * skipAction, which either retries the send or pops this screen and continues the workflow. Both
 * outcomes resume through WorkflowBaseActivity, using proceedActionForType when isMap is false and
 * checkMapViewReq when it is true.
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

/**
 * Base class to display email error and allow the user to retry sending the email.
 */
abstract class BaseEmailErrorFragment<VM : WorkflowBaseViewModel> : BaseFragment() {

    private var _binding: ReportingStatusViewLayoutBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, so every view access must happen
     * while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Boolean indicating if the display needs to appear because the template failed.
     */
    private var getTemplateFailure = false

    /**
     * Boolean indicating if the skip button needs to appear.
     */
    private var showSkip = false

    /**
     * Action to perform when the email is sent or it was skipped.
     */
    private var actionType: ActionType = ActionType.NoAction

    /**
     * Boolean indicating if the action type is map.
     */
    private var isMap = true

    /**
     * String indicating the name of the email template.
     */
    private var emailTemplateName = ""

    /**
     * String indicating the email address.
     */
    private var emailAddress = ""

    companion object {
        private const val TAG = "EmailErrorFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ReportingStatusViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner ties the back-event subscription to this view, so it
        // stops when the view is destroyed.
        setObservers()
        // When there are no arguments, the fields keep their defaults: NoAction, isMap true, empty
        // strings and both flags false.
        readArguments()

        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.GONE)
        activity?.setTitle(getString(R.string.general_error))

        setText(getString(R.string.email_send_failed))
        showImageView()

        binding.reportingStatusSkipButton.visibility = View.VISIBLE

        binding.reportingStatusSkipButton.setOnClickListener { skipAction() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setObservers() {
        // Only a true event acts; the header and app title are restored before popping, undoing
        // the changes onViewCreated made for this screen.
        viewModel.backEvent.observe(viewLifecycleOwner) { if (it) {
            viewModel.handleBackEvent()

            (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.VISIBLE)
            activity?.title = (activity as WorkflowBaseActivity<*>).getString(R.string.app_name)
            findNavController().popBackStack()
        } }
    }

    /**
     * Read arguments passed to the fragment.
     */
    private fun readArguments() {

        // A missing "action_type" key falls back to the integer value of NoAction before
        // conversion.
        arguments?.let { ActionType.intToActionType(it.getInt("action_type", ActionType.NoAction.value)) }
            ?.let { actionType = it }

        arguments?.let { isMap = it.getBoolean("is_map", true) }

        arguments?.let {
            it.getString("email_template_name", "")?.let { name -> emailTemplateName = name }
        }

        arguments?.let { getTemplateFailure = it.getBoolean("get_template_failure", false) }

        arguments?.let { it.getString("email_address", "")?.let { address -> emailAddress = address } }

        arguments?.let { showSkip = it.getBoolean("show_skip", false) }
    }

    /**
     * Skip the sending email action.
     */
    private fun skipAction() {
        // Sending text and the progress bar are shown before branching; in the skip branch the
        // screen is popped right afterwards.
        setText(getString(R.string.sending_email))
        showProgressBar()

        // Retry sending unless the completion email is optional or skipping is allowed.
        if (!viewModel.onlineConfig.completionEmailOptional && !showSkip) {
            // After a template failure the whole send is restarted through the activity with the
            // stored address, action, map flag and template name; otherwise the reporter resends
            // its cached reports.
            if (getTemplateFailure) {
                (activity as WorkflowBaseActivity<*>).sendEmail(
                    emailAddress,
                    actionType,
                    isMap,
                    emailTemplateName
                )
            } else {
                viewModel.reporter?.sendCachedReports { status ->
                    when (status) {
                        // Status 0 counts as success; any other value is treated as failure.
                        0 -> {
                            // View and navigation changes are posted with runOnUiThread because
                            // they run inside the reporter's callback.
                            activity?.runOnUiThread {
                                (activity as WorkflowBaseActivity<*>).isEmailSent = true
                                // Proceed button click
                                if (!isMap) {
                                    Log.d(
                                        TAG,
                                        "displayErrorView: ",
                                        "Email sending succeed proceed button clicked"
                                    )
                                    (activity as WorkflowBaseActivity<*>).proceedActionForType(actionType)
                                } else {
                                    Log.d(
                                        TAG,
                                        "displayErrorView: ",
                                        "Email sending passed map view display"
                                    )
                                    (activity as WorkflowBaseActivity<*>).checkMapViewReq()
                                }

                                (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(
                                    View.VISIBLE
                                )
                                // Runs only after isEmailSent is set and the workflow has
                                // continued, so this error screen leaves the back stack last.
                                findNavController().popBackStack()
                            }
                        }
                        else -> {
                            // On failure the screen returns to its initial error state, so the
                            // button can be pressed again to retry.
                            activity?.runOnUiThread {
                                Log.d(TAG, "displayErrorView: ", "Email sending failed")

                                setText(getString(R.string.email_send_failed))
                                showImageView()
                            }
                        }
                    }
                }
            }
        } else {
            (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.VISIBLE)
            // Skipping, or an optional completion email, pops the screen first and then continues
            // the workflow without sending.
            findNavController().popBackStack()
            // skipped button click
            Log.d(TAG, "displayErrorView: skipped clicked")

            if (!isMap) {
                (activity as WorkflowBaseActivity<*>).proceedActionForType(actionType)
            } else {
                (activity as WorkflowBaseActivity<*>).checkMapViewReq()
            }
        }
    }


    /**
     * Set the status text
     *
     * @param text the string to display as text
     */
    fun setText(text: String) {
        // Public, so callers outside this class can change the status text, but only while the
        // view exists.
        binding.reportingStatusTextView.text = text
    }

    /**
     * Set progress bar visibility
     */
    private fun showProgressBar() {
        // The image and progress bar are kept mutually exclusive; showImageView does the reverse.
        binding.reportingStatusImageView.visibility = View.GONE
        binding.reportingStatusProgressBar.visibility = View.VISIBLE
    }

    /**
     * Show error image view
     */
    private fun showImageView() {
        binding.reportingStatusImageView.visibility = View.VISIBLE
        binding.reportingStatusProgressBar.visibility = View.GONE
    }

    protected abstract val viewModel: VM

}
