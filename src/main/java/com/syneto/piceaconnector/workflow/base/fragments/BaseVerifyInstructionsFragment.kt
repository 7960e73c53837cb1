/*
 * Shows how to resolve one failing verify check and lets the user recheck it. The check type comes
 * from the "check_type" argument. Its current status from the view model fills a description and a
 * bulleted list of resolution steps. Recheck clicks and check start and finish events from the
 * view model are acted on only while this fragment is visible, and start and finish events only
 * for its own check type. A start shows a progress panel; a finish either redraws the instructions
 * for the new result or navigates back when the check passed. getVerifyInstructions stores the
 * check before calling refresh, which renders it.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.piceaconnector.OnTheFlyUtils
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.VerifyInstructionsViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel
import com.syneto.verifyservice.statuses.VerifyCheckStatus

abstract class BaseVerifyInstructionsFragment<VM : WorkflowBaseViewModel> : BaseFragment() {

    companion object {
        private const val TAG = "VerifyInstructionsFragment"
    }

    private var _binding: VerifyInstructionsViewLayoutBinding? = null

    private val binding get() = _binding!!

    protected abstract val viewModel: VM

    /**
     * Set only by getVerifyInstructions. refresh reads it, so it must be assigned before it runs.
     */
    private lateinit var mCheck: VerifyCheckStatus
    /**
     * Parsed from the "check_type" argument, default 0, by CheckType.fromInteger. Event payloads
     * are compared against it so that events for other checks are ignored.
     */
    private var checkType: VerifyConstants.CheckType? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = VerifyInstructionsViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let { args ->
            checkType = VerifyConstants.CheckType.fromInteger(
                args.getInt("check_type", 0)
            )

            // Instructions are drawn only when the view model returns a status for this check
            // type; a null result leaves the step list empty.
            viewModel.getVerifyCheckStatus(checkType!!)?.let {
                getVerifyInstructions(it)
            }

            (activity as WorkflowBaseActivity<*>).run {
                // Configures the activity with this check's name as the title, an up arrow and a
                // visible retry menu item.
                setTitle(OnTheFlyUtils.getCheckName(requireContext(), checkType!!))
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                setRetryMenuItemVisible(true)
            }

            setObservers()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.handleBackEvent()
                navigateBack()
            }
        }

        viewModel.onRecheckClickedEvent.observe(viewLifecycleOwner) {
            // Only a visible fragment acts on a recheck click, so the recheck runs while this
            // screen is showing.
            if (isVisible) {
                viewModel.recheckOnSelection()
            }
        }

        viewModel.checkStartedEvent.observe(viewLifecycleOwner) {
            // Both conditions are needed: a start event for a different check type, or one
            // arriving while hidden, leaves the view unchanged.
            if (isVisible && checkType == it?.checkType) {
                showRetryProgressView(true)
            }
        }

        viewModel.checkFinishedEvent.observe(viewLifecycleOwner) {
            if (isVisible && checkType == it?.checkType) {
                // Any status other than PASSED, including a new failure, redraws the instructions
                // for that result and hides the progress panel. A pass returns to the previous
                // screen.
                if (it?.checkStatus != VerifyConstants.CheckStatus.PASSED) {
                    getVerifyInstructions(it!!)
                } else {
                    navigateBack()
                }
            }
        }
    }

    private fun getVerifyInstructions(check: VerifyCheckStatus) {
        Log.d(TAG, "getVerifyInstructions()", "Getting instructions for ${check.checkType}")

        // Hides the progress panel first so that the redrawn steps are shown.
        showRetryProgressView(false)
        mCheck = check
        refresh()
    }

    private fun refresh() {
        Log.d(TAG, "refresh()", "Refreshing Verify instruction view.")

        binding.verifyInstructionDescription.text = OnTheFlyUtils.getVerifyCheckDescription(requireContext(), mCheck.checkType)
        // Clearing the container first keeps repeated refreshes from stacking duplicate steps.
        binding.verifyInstructionSteps.removeAllViews()

        // The steps depend on check type, status and error code, with the code converted from its
        // integer form. Each returned string becomes one step, in the order returned.
        for (item in OnTheFlyUtils.getVerifyResolutionStrings(
            requireContext(),
            mCheck.checkType,
            mCheck.checkStatus,
            VerifyConstants.ErrorCode.fromInteger(mCheck.errorCode)
        )) {
            addStep(item)
        }
    }

    private fun showRetryProgressView(show: Boolean) {
        Log.d(TAG, "showRetryProgressView()", "Show retry progress: $show")

        if (show) {
            val name = OnTheFlyUtils.getCheckName(requireContext(), checkType!!)

            binding.retryViewText.text = getString(R.string.checking, name)
            binding.retryViewLayout.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the space of the steps in the layout while the
            // progress panel is shown.
            binding.verifyInstructionSteps.visibility = View.INVISIBLE
        } else {
            binding.verifyInstructionSteps.visibility = View.VISIBLE
            binding.retryViewLayout.visibility = View.GONE
        }
    }

    private fun addStep(item: String) {
        // Inflated with no parent and attached later by addView. Each step gets a bullet prefix,
        // so "Restart" is shown as "• Restart".
        val textView = View.inflate(requireContext(),
            R.layout.verify_instruction_step_item,null) as TextView

        textView.text = "• %s".format(item)

        binding.verifyInstructionSteps.addView(textView)
    }
}
