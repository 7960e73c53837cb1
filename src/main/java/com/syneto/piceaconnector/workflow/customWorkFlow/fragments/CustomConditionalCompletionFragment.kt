/*
 * A completion screen whose content comes from the conditional fields of the online config. Its
 * initializeData calls neither the parent nor the base version, so this screen sends no session
 * stop report. It may show the map button and the email field, then sets the title, message, image
 * and proceed text from the config, or uses built-in declined texts instead. With a valid address,
 * both buttons send the conditional email template. Otherwise proceed finishes the activity, first
 * opening the conditional completion URI if one is configured. Back pops the navigation stack and
 * shows the custom questions again.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import android.graphics.BitmapFactory
import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.fragments.ActionType
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomWorkflowActivity

class CustomConditionalCompletionFragment : CustomCompletionFragment() {
    companion object {
        private const val TAG = "ConditionalCompletionFragment"
    }

    /**
     * Initialize the data.
     */
    override fun initializeData() {
        val onlineConfig = viewModel.onlineConfig
        // completeToMapView is set only here; the retry handler reads it to decide whether to run
        // the map-view check.
        if (onlineConfig.showCompletionMap) {
            completeToMapView = true
            showMapViewButton()
            setPrimaryButtonText(onlineConfig.conditionalCompletePrimaryText)
            setSecondaryButtonText(onlineConfig.conditionalCompleteSecondaryText)
        }
        // A non-empty conditional template name is what makes the email field visible.
        if (onlineConfig.conditionalEmailTemplateName.isNotEmpty()) {
            emailMandatory = onlineConfig.completionEmailOptional
            showEmailView()
            setEmailLabel(onlineConfig.conditionalCompleteEmailLabel)
            setEmailDescription(onlineConfig.conditionalCompleteEmailDesc)
        }
        // Set the completion properties if available.
        if (onlineConfig.hasConditionalCompletionProperties) {
            setCompletionTitle(onlineConfig.conditionalCompletionTitle)
            setCompletionMessage(onlineConfig.conditionalCompletionMessage)
            // The image URL is looked up in the view model's image map; with no entry, the bundled
            // status_declined drawable is decoded instead.
            if (viewModel.images[onlineConfig.conditionalCompletionImageURL] != null) {
                setCompletionImage(viewModel.images[onlineConfig.conditionalCompletionImageURL])
            } else {
                setCompletionImage(
                    BitmapFactory.decodeResource(
                        resources,
                        com.syneto.piceaconnector.R.drawable.status_declined
                    )
                )
            }
            // An empty configured action text falls back to the quit string.
            if (onlineConfig.conditionalCompleteActionText.isEmpty()) {
                setProceedButtonText(getString(com.syneto.piceaconnector.R.string.action_quit))
            } else {
                setProceedButtonText(onlineConfig.conditionalCompleteActionText)
            }
        } else {
            // Without conditional properties the screen shows fixed value and no-value texts, the
            // declined image and a quit button.
            setCompletionTitle(getString(com.syneto.piceaconnector.R.string.value))
            setCompletionMessage(getString(com.syneto.piceaconnector.R.string.tradein_no_value))
            setCompletionImage(
                BitmapFactory.decodeResource(
                    resources,
                    com.syneto.piceaconnector.R.drawable.status_declined
                )
            )
            setProceedButtonText(getString(com.syneto.piceaconnector.R.string.action_quit))
        }
    }

    /**
     * Initialize the click listeners.
     */
    override fun initializeClickListeners() {
        val onlineConfig = viewModel.onlineConfig
        binding.completionRetryButton.setOnClickListener {
            // The map check and the email are independent. With both enabled, one click runs the
            // map check and then sends the email.
            if (completeToMapView) {
                (activity as WorkflowBaseActivity<*>).checkMapViewReq()
            }
            if (isEmailCorrect) {
                (activity as WorkflowBaseActivity<*>).sendEmail(
                    emailAddress,
                    ActionType.NoAction,
                    emailTemplateName = onlineConfig.conditionalEmailTemplateName
                )
                setEmailLabel(onlineConfig.conditionalCompletionTitle)
                setEmailDescription(onlineConfig.conditionalCompleteEmailDesc)
            }
        }
        binding.completionProceedButton.setOnClickListener {
            // A valid address sends the conditional template with
            // ActionType.OpenConditionalCompletionUrl; the URL handling below runs only when no
            // email is sent.
            if (isEmailCorrect) {
                (activity as WorkflowBaseActivity<*>).sendEmail(
                    emailAddress,
                    ActionType.OpenConditionalCompletionUrl,
                    false,
                    onlineConfig.conditionalEmailTemplateName
                )
            } else {
                Log.d(
                    TAG, "onProceedClicked()",
                    "Conditional completion view proceed button clicked."
                )
                // With no URL, the cached workflow is removed and the activity finishes at once.
                // With a URL, both happen only if openUri returns true; on false the activity
                // stays open and proceed can be pressed again.
                if (onlineConfig.conditionalCompletionURL.isEmpty()) {
                    Log.d(
                        TAG, "onProceedClicked()",
                        "Conditional completion URL is empty, finish activity."
                    )
                    viewModel.removeCachedWorkflow()
                    activity?.finish()
                } else {
                    // Finish the activity only if the URL could be opened.
                    if ((activity as CustomWorkflowActivity).openUri(viewModel.conditionalCompletionUri)) {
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
    }

    /**
     * Set the observers for the live data.
     */
    override fun setObservers() {
        // Replaces the parent observer completely, so back never shows the quit dialog on this
        // screen.
        viewModel.backEvent.observe(
            viewLifecycleOwner
        ) { e: Boolean ->
            if (e) {
                viewModel.handleBackEvent()
                // The completion screen is popped first, and then the custom questions are
                // displayed again.
                findNavController().popBackStack()
                // Display the custom questions screen.
                displayCustomQuestions()
            }
        }
    }
}
