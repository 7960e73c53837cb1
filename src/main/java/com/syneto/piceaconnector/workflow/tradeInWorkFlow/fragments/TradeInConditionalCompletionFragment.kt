/*
 * Shows the end screen for a trade-in that stopped on a conditional result, with its title,
 * message, image and buttons taken from the online config. Configuration is applied in
 * initializeData, the button actions are set in initializeClickListeners, and back events are
 * handled in setObservers. The retry and proceed buttons may first send an email through the
 * hosting WorkflowBaseActivity. Proceeding then opens the conditional completion URL or closes the
 * activity. Each exit clears the cached workflow before finishing, so a closed flow is not
 * resumed.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.fragments.ActionType

class TradeInConditionalCompletionFragment : TradeInCompletionFragment() {

    override fun initializeClickListeners() {

        val onlineConfig = viewModel.onlineConfig

        // Retry button click listener.
        binding.completionRetryButton.setOnClickListener {

            // Retry sends the email only when the entered address passes the check, using
            // NoAction. The map view check runs whether or not an email was sent.
            if (isEmailCorrect) (activity as WorkflowBaseActivity<*>).sendEmail(
                emailAddress, ActionType.NoAction,
                emailTemplateName = onlineConfig.conditionalEmailTemplateName,
            )

            (activity as WorkflowBaseActivity<*>).checkMapViewReq()
        }

        // Proceed button click listener.
        binding.completionProceedButton.setOnClickListener {
            // If email input is set, send email and proceed with conditional completion URL.
            if (isEmailCorrect) {
                (activity as WorkflowBaseActivity<*>).sendEmail(
                    emailAddress, ActionType.OpenConditionalCompletionUrl, false,
                    onlineConfig.conditionalEmailTemplateName,
                )
                // Returning here leaves the URL opening to the activity through
                // ActionType.OpenConditionalCompletionUrl, so the URL is not opened twice.
                return@setOnClickListener
            }

            // Without email input, open the conditional completion URL or finish if there is none.
            Log.d(TAG, "onProceedClicked()", "Conditional completion view proceed button clicked.")
            // An empty URL means there is nothing to open, so the flow ends at once.
            if (onlineConfig.conditionalCompletionURL.isEmpty()) {
                Log.d(TAG, "onProceedClicked()", "Conditional completion URL is empty, finish activity.")
                viewModel.removeCachedWorkflow()
                activity?.finish()
            } else {
                // If openUri returns false, the activity stays open and the cached workflow is
                // kept, so the user can press proceed again.
                if ((activity as WorkflowBaseActivity<*>).openUri(viewModel.conditionalCompletionUri)) {
                    Log.d(
                        TAG, "onProceedClicked()",
                        "Conditional completion URL opened successfully, finish activity."
                    )
                    viewModel.removeCachedWorkflow()
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Initializes the data for the UI elements in the Fragment.
     */
    override fun initializeData() {

        val onlineConfig = viewModel.onlineConfig

        // With the map enabled, the map button appears, and the primary and secondary texts switch
        // to the conditional map labels.
        if (onlineConfig.showCompletionMap) {
            completeToMapView = true
            showMapViewButton()
            setPrimaryButtonText(onlineConfig.conditionalCompletePrimaryText)
            setSecondaryButtonText(onlineConfig.conditionalCompleteSecondaryText)
        }

        // The email field is shown only when a conditional email template is configured, which
        // matches the template that the click listeners send.
        if (onlineConfig.conditionalEmailTemplateName.isNotEmpty()) {
            emailMandatory = onlineConfig.completionEmailOptional

            setEmailLabel(onlineConfig.conditionalCompleteEmailLabel)
            setEmailDescription(onlineConfig.conditionalCompleteEmailDesc)
            showEmailView()
        }

        if (onlineConfig.hasConditionalCompletionProperties) {
            setCompletionTitle(
                onlineConfig.conditionalCompletionTitle
            )

            setCompletionMessage(
                onlineConfig.conditionalCompletionMessage
            )

            // The image is looked up in the view model's image map by its URL. If that key was not
            // loaded, the lookup gives null.
            setCompletionImage(viewModel.images[onlineConfig.conditionalCompletionImageURL])

            // An empty action text falls back to the generic quit label.
            if (onlineConfig.conditionalCompleteActionText.isEmpty()) {
                setProceedButtonText(getString(R.string.action_quit))
            } else {
                setProceedButtonText(onlineConfig.conditionalCompleteActionText)
            }
        } else {
            // Set completion title and message
            setCompletionTitle(getString(R.string.workflow_stopped))
            setCompletionMessage(getString(R.string.evaluation_stopped_on_answer))
            // Set proceed button text
            setProceedButtonText(getString(R.string.action_quit))
        }
    }

    override fun setObservers() {
        // Observe the back event.
        viewModel.backEvent.observe(viewLifecycleOwner) {
            // Only a true value triggers the handling, so a false value posted to reset the event
            // does nothing.
            if (it) {
                viewModel.handleBackEvent()
                findNavController().popBackStack()
                // After this screen is popped, a stop without a stopping test case goes back to
                // the custom questions. Otherwise the flow returns to the analyze view.
                if (viewModel.stoppingTestCase == null) {
                    displayCustomQuestions()
                } else {
                    displayAnalyzeView()
                }
            }
        }
    }

    companion object {
        private const val TAG = "ConditionalCompletionFragment"
    }
}
