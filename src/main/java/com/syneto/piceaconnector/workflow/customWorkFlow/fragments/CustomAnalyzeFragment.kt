package com.syneto.piceaconnector.workflow.customWorkFlow.fragments

import androidx.lifecycle.ViewModelProvider
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.fragments.BaseAnalyzeFragment
import com.syneto.piceaconnector.workflow.customWorkFlow.CustomFlowViewModel
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingResult
import com.syneto.verifyservice.VerifyService

/**
 * Analyze step of the custom workflow; it listens to both verify and diagnostics operations and
 * shares the activity-scoped view model with the other fragments.
 */
class CustomAnalyzeFragment : BaseAnalyzeFragment<CustomFlowViewModel>(),
    VerifyService.VerifyOperationListener, DiagnosticsOperationListener {
    companion object {
        private const val TAG = "AnalyzeFragment"
    }

    /**
     * Scoped to the activity, not the fragment, so test results and config survive navigation
     * between the workflow fragments.
     */
    override val viewModel: CustomFlowViewModel by lazy {
        val activity = requireActivity()
        ViewModelProvider(activity)[CustomFlowViewModel::class.java]
    }

    /**
     * Start the analyze operation.
     */
    override fun startAnalyze() {
        // Test cases must exist before the list items are built from them and before operations
        // start.
        viewModel.initializeTestCases()
        // Set the listeners.
        viewModel.setListeners(this, this)
        // Initialize the List items.
        initializeListItems()
        displayOperationResults()
        requireActivity().title = getString(R.string.analyzing_device)
        viewModel.startOperations()
    }

    /**
     * The user clicked on the proceed button.
     */
    override fun onProceedClicked() {
        navigateToFragment(R.id.action_to_completionfragment)
    }

    /**
     * Test case selected by the user.
     * @param testCase Test case selected by the user.
     */
    override fun onTestCaseSelectedAction(testCase: DiagnosticsConstants.TestCase) {
        viewModel.selectTestCase(testCase)
    }

    /**
     * The test set is selected by the user for which the results need to be displayed.
     * @param testSet The test set selected by the user.
     * @param retry If the user wants to retry the test set.
     */
    override fun onTestSetSelectedAction(testSet: DiagnosticsConstants.TestSet, retry: Boolean) {
        // Results open only when nothing is running and no test set is already shown, so a second
        // tap cannot stack views.
        if (!viewModel.isOperationOngoing && displayedTestSet == null) {
            displayTestCaseResults(testSet)
        }
    }

    /**
     * Verify check item selected by the user.
     * Display the Verify instructions.
     * @param verifyCheck Verify check selected by the user.
     */
    override fun onVerifyCheckSelectedAction(verifyCheck: VerifyConstants.CheckType) {
        // Instructions are ignored while an operation is running.
        if (!viewModel.isOperationOngoing) {
            displayVerifyInstructions(verifyCheck)
        }
    }

    /**
     * Set the observers for the live data.
     */
    override fun setObservers() {
        super.setObservers()
        viewModel.gradingOperationFinishedEvent.observe(
            viewLifecycleOwner
        ) { result: GradingResult? ->
            result?.let {
                Log.d(TAG, "gradingOperationFinishedEvent()")
                updateListItemGradingOperationFinished(
                    it
                )
            }
        }
    }

    /**
     * Initialize the List items.
     * Set the test sets, test cases, verify checks, and grading check for the List items.
     */
    override fun initializeListItems() {
        initializeListItems(
            viewModel.testSets,
            viewModel.testCases,
            viewModel.verifyChecks,
            viewModel.gradingItems
        )
    }
}
