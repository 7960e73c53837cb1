/*
 * Runs the custom question screen: questions and their images come from the online configuration
 * in the activity-scoped view model, and when they are answered the host activity is asked to
 * analyze the device. Going back first tries previousQuestion(); only when that returns false does
 * the screen leave, to user identification or to the welcome view.
 */
package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import android.graphics.Bitmap
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.model.QuestionData
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.fragments.BaseQuestionsFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomWorkflowActivity

class CustomQuestionsFragment : BaseQuestionsFragment<CustomFlowViewModel>() {
    override val viewModel: CustomFlowViewModel by lazy {
        ViewModelProvider(requireActivity())[CustomFlowViewModel::class.java]
    }

    override fun getImageBitmap(): HashMap<String, Bitmap> {
        return viewModel.onlineConfig.imageMap
    }

    override fun getQuestions(): ArrayList<QuestionData> {
        return viewModel.onlineConfig.customQuestionConfiguration
    }

    override fun proceedToAnalyze() {
        (activity as CustomWorkflowActivity).analyzeDevice()
    }

    override fun backAction() {
        if (!previousQuestion()) {
            // The welcome screen uses the same flag to choose what comes before the questions, so
            // back follows the same choice.
            if (viewModel.onlineConfig.requestUserIdentification) {
                // The questions screen leaves the back stack before the next navigation, so that
                // navigation starts from the destination beneath it.
                findNavController().popBackStack()
                displayUserIdentification()
            } else {
                displayWelcomeView()
            }
        }
    }

    private fun displayUserIdentification() {
        Log.d(TAG, "displayUserIdentification()", "Displaying user identification view.")
        navigateToFragment(
            fragmentId = R.id.action_to_userIdentificationFragment,
        )
    }


    companion object {
        private const val TAG: String = "CustomQuestionsFragment"
    }
}
