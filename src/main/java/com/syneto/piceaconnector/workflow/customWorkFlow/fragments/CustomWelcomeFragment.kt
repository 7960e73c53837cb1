/*
 * Shows the start screen of the custom flow, filled with texts and an image from the online
 * configuration in the activity-scoped view model. Pressing start branches on
 * requestUserIdentification: to user identification, or straight to the permission check. That
 * check asks the view model which analysis permissions are not yet granted. It then either hands
 * over to the host activity to request device identifiers or opens the permission request screen.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.fragments.BaseWelcomeFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomWorkflowActivity

/**
 * A simple [Fragment] subclass.
 */
class CustomWelcomeFragment : BaseWelcomeFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java]
    }

    /**
     * UI action start when Fragment is created.
     * Fills the welcome view from the online configuration.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.VISIBLE)
        setWelcomeTitle(viewModel.onlineConfig.welcomeTitle)
        setWelcomeMessage(viewModel.onlineConfig.welcomeMessage)
        // The image is looked up with its configured URL as the key; a null result passes through
        // the nullable cast, while a value that is not a Bitmap throws ClassCastException.
        setWelcomeImage((viewModel.images[viewModel.onlineConfig.welcomeImageURL]) as Bitmap?)
        setTermsOfServiceLinkTitle(viewModel.onlineConfig.termsOfServiceTitle)
        setProceedButtonText(viewModel.onlineConfig.startActionText)
    }

    /**
     * User has pressed the start button.
     */
    override fun proceedAction() {
        // CustomQuestionsFragment.backAction reads the same flag, so going back from the questions
        // returns to the screen this branch chose.
        if (viewModel.onlineConfig.requestUserIdentification) {
            displayUserIdentification()
        } else {
            requestPermission()
        }
    }

    /**
     * Ask user required permissions.
     */
    private fun requestPermission() {
        Log.d(TAG, "requestPermissions()", "Requesting permissions.")
        val unprocessed = viewModel.analyzeRequiredPermissions
        val notGranted = viewModel.getAnalyzeNotGrantedPermissions(requireContext(), unprocessed)
        // Only an empty not-granted result skips the permission request screen;
        // CustomUserIdentificationFragment follows the same rule.
        if (notGranted.isEmpty()) {
            (activity as CustomWorkflowActivity).requestDeviceIdentifiers()
        } else {
            requestDevicePermissions()
        }
    }

    private fun requestDevicePermissions() {
        Log.d(TAG, "requestDevicePermissions()", "Requesting device permissions.")
        navigateToFragment(
            fragmentId = R.id.action_to_devicePermissionRequestFragment,
        )
    }

    companion object {
        private const val TAG: String = "WelcomeFragment"
    }
}
