package com.syneto.piceaconnector.workflow.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.syneto.piceaconnector.R

open class BaseFragment : Fragment() {

    protected fun displayWelcomeView() {
        navigateToFragment(R.id.action_to_welcomeFragment)
    }

    protected fun navigateBack() {
        findNavController().popBackStack()

        // after returning back, if there's no more destination left, then we better clear the state of the Workflow lib.
        // so that the flow can be used again.
        if (findNavController().currentBackStackEntry == null) {
            (activity as WorkflowBaseActivity<*>).clearState()

            // Also finish the activity.
            activity?.finish()
        }

    }

    fun navigateToFragment(fragmentId: Int, bundle: Bundle? = null, clearStack: Boolean = false) {
        if (!clearStack) {
            findNavController().navigate(fragmentId, bundle)
        } else {
            // Clear the history of the previous screen(s)
            // and set the requested screen as the first visible
            findNavController().navigate(fragmentId, bundle, navOptions {
                // Popping up to connectingFragment inclusive removes it and everything above, so
                // the target becomes the first screen and Back cannot return to it.
                popUpTo(R.id.connectingFragment) {
                    inclusive = true
                }
            })
        }

    }

}
