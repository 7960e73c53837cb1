/*
 * Connects the base completion screen to the activity-scoped CustomFlowViewModel and sets up its
 * two buttons and its back handling. initializeData sends the session stop report before the base
 * setup runs. When the entered address passes isEmailCorrect, the click handlers send an email
 * using the primary template. Otherwise retry runs the activity's map-view check and proceed shows
 * the reporting status view. The back event observer lets the view model handle the event first
 * and then shows the quit confirmation dialog.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.fragments.ActionType
import com.syneto.piceaconnector.workflow.base.fragments.BaseCompletionFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel

/**
 * Declared open so the conditional completion screen can reuse the view model lookup and override
 * the data, listener and observer setup.
 */
open class CustomCompletionFragment : BaseCompletionFragment<CustomFlowViewModel>() {
    companion object {
        private const val TAG = "CustomCompletionFragment"
    }

    /**
     * Resolved through the activity's ViewModelProvider, so fragments that ask the same activity
     * for CustomFlowViewModel get the same instance.
     */
    override val viewModel: CustomFlowViewModel by lazy {
        val activity: FragmentActivity = requireActivity()
        ViewModelProvider(activity)[CustomFlowViewModel::class.java]
    }

    /**
     * Initialize the data.
     */
    override fun initializeData() {
        // When reporter is null, the stop report is skipped and the base setup still runs.
        viewModel.reporter?.sendSessionStopReport()
        // Set the common data.
        super.initializeData()
    }

    /**
     * Initialize the click listeners.
     */
    override fun initializeClickListeners() {
        val onlineConfig = viewModel.onlineConfig
        binding.completionRetryButton.setOnClickListener {
            // With a valid address, retry only emails the primary template with no follow-up
            // action; otherwise it hands over to the map-view check.
            if (isEmailCorrect) {
                (activity as WorkflowBaseActivity<*>).sendEmail(
                    emailAddress,
                    ActionType.NoAction,
                    emailTemplateName = onlineConfig.primaryEmailTemplateName
                )
            } else {
                (activity as WorkflowBaseActivity<*>).checkMapViewReq()
            }
        }
        binding.completionProceedButton.setOnClickListener {
            if (isEmailCorrect) {
                (activity as WorkflowBaseActivity<*>).sendEmail(
                    emailAddress,
                    ActionType.OpenCompletionUrl,
                    false,
                    onlineConfig.primaryEmailTemplateName
                )
            } else {
                // Reached only when no valid email address was entered.
                Log.d(TAG, "onProceedClicked()", "Completion view proceed button clicked.")
                (activity as WorkflowBaseActivity<*>).displayReportingStatusView(true, false)
            }
        }
    }

    /**
     * Set the observers for the live data.
     */
    override fun setObservers() {
        viewModel.backEvent.observe(
            viewLifecycleOwner
        ) { e: Boolean ->
            if (e) {
                // The view model handles the event before the quit dialog appears.
                viewModel.handleBackEvent()
                (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
            }
        }
    }
}
