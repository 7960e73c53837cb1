/*
 * Shared welcome screen for workflow fragments. It inflates the welcome layout and fills the
 * title, message, image, terms link and proceed button through protected setters. The proceed step
 * itself is left to subclasses through proceedAction. The subclass supplies the view model: its
 * backEvent drives back navigation, and its restore flag can skip the screen by calling
 * proceedAction as soon as the view exists. The binding lives only between onCreateView and
 * onDestroyView, so every setter must be called while the view is alive.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.FragmentWelcomeViewBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel

abstract class BaseWelcomeFragment<VM : WorkflowBaseViewModel> : BaseFragment() {
    private var _binding: FragmentWelcomeViewBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, and every setter below goes
     * through it.
     */
    private val binding get() = _binding!!

    protected abstract val viewModel: VM
    protected abstract fun proceedAction()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWelcomeViewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setObservers()
        setClickListeners()

        // When a restore left an operation running, the welcome step is passed straight through
        // without waiting for a click.
        if(viewModel.isRestoreHasRunningOperation) {
            proceedAction()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the old view hierarchy while it sits on the back
        // stack.
        _binding = null
    }

    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) {back: Boolean ->
            if(back) {
                viewModel.handleBackEvent()

                findNavController().popBackStack()

                // If popping left the back stack empty, this was the first screen, so the cached
                // workflow is dropped and the hosting activity is closed.
                if(findNavController().currentBackStackEntry == null) {
                    viewModel.removeCachedWorkflow()
                    activity?.finish()
                }
            }
        }

    }

    private fun setClickListeners() {
        binding.welcomeTermsOfServiceTextView.setOnClickListener { view: View ->
            Log.d(TAG, "onTermsOfServiceClicked()", "Welcome view terms of service link clicked.")
            val onlineConfig = viewModel.onlineConfig
            // An empty URL makes the link do nothing. The host activity is cast to
            // WorkflowBaseActivity, so this fragment must run inside one.
            if(!onlineConfig.termsOfServiceURL.isEmpty()) {
                Log.d(TAG, "onTermsOfServiceClicked()", "Opening terms of service link.")
                val workflowBaseActivity = activity as WorkflowBaseActivity<*>
                workflowBaseActivity.openUri(Uri.parse(onlineConfig.termsOfServiceURL))
            }
        }

        binding.welcomeProceedButton.setOnClickListener {view: View? ->
            Log.d(TAG, "onProceedClicked()", "Welcome view proceed button clicked.")
            this.proceedAction()
        }
    }

    protected fun displayUserIdentification() {
        Log.d(TAG, "displayUserIdentification()", "Displaying user identification view.")
        navigateToFragment(R.id.action_to_userIdentificationFragment)
    }

    fun setWelcomeTitle(welcomeTitle: String) {
        binding.welcomeTitleTextView.text = welcomeTitle
    }

    fun setWelcomeMessage(welcomeMessage: String) {
        binding.welcomeMessageTextView.text = welcomeMessage
    }

    protected fun setWelcomeImage(welcomeImage: Bitmap?) {
        if(welcomeImage == null) {
            // A null image removes the view with GONE, so it takes no space in the layout.
            binding.welcomeImageView.visibility = View.GONE
            return
        }
        binding.welcomeImageView.setImageBitmap(welcomeImage)
    }

    protected fun setTermsOfServiceLinkTitle(termsOfServiceTitle: String) {
        if(termsOfServiceTitle.isNotEmpty()) {
            // Titles over 150 characters are cut to 147 plus an ellipsis, so the result stays at
            // 150. A 200-character title shows its first 147 characters, then "...". An empty
            // title leaves the existing text in place.
            if(termsOfServiceTitle.length > 150) {
                binding.welcomeTermsOfServiceTextView.text = String.format("%s...", termsOfServiceTitle.substring(0, 147))
            } else {
                binding.welcomeTermsOfServiceTextView.text = termsOfServiceTitle
            }
        }
    }

    protected fun setProceedButtonText(proceedButtonText: String) {
        // Empty text keeps the button's existing label.
        if(proceedButtonText.isNotEmpty()) {
            binding.welcomeProceedButton.text = proceedButtonText
        }
    }

    companion object {
        private const val TAG = "BaseWelcomeFragment"
    }
}
