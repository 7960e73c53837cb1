/*
 * Runs the trade-in analysis screen on the view model that all trade-in fragments share. When the
 * view is created, it asks the view model to start the next operation. In startAnalyze it prepares
 * the test cases and registers itself for verify and diagnostics callbacks. If a stopping test
 * case exists, it optionally shows that test set's results and then opens the stop reason modal.
 * List selections open result or instruction views only while no operation is running.
 */
package com.syneto.piceaconnector.workflow.tradeInWorkFlow.fragments

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.fragments.BaseAnalyzeFragment
import com.syneto.piceaconnector.workflow.tradeInWorkFlow.TradeInFlowViewModel
import com.syneto.verifyservice.VerifyService

class TradeInAnalyzeFragment : BaseAnalyzeFragment<TradeInFlowViewModel>(),
    VerifyService.VerifyOperationListener, DiagnosticsOperationListener {

    override val viewModel: TradeInFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(TradeInFlowViewModel::class.java)
    }

    companion object {
        private const val TAG = "AnalyzeFragment"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs before super.onViewCreated, so the next operation is already started when the
        // base class sets up the view.
        viewModel.startNextOperation()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun startAnalyze() {
        viewModel.initializeTestCases()
        // Registers this fragment as both the verify listener and the diagnostics listener, with
        // each cast naming the interface explicitly.
        viewModel.setListeners(this as VerifyService.VerifyOperationListener, this as DiagnosticsOperationListener)
        // If stoppingTestCase is non-null, results for its test set are shown only when
        // shouldDisplayTestCaseResults is true, but the stop reason modal always opens.
        viewModel.stoppingTestCase?.let { stoppingTestCase ->

            if (viewModel.shouldDisplayTestCaseResults)
                displayTestCaseResults(
                    DiagnosticsConstants.TestCase.getTestSet(stoppingTestCase)
                )

            displayStopReasonView()
        }
    }

    override fun onProceedClicked() {
        navigateToFragment(R.id.action_to_completionfragment)
    }

    override fun onTestCaseSelectedAction(testCase: DiagnosticsConstants.TestCase) {
        viewModel.selectTestCase(testCase)
    }

    override fun onTestSetSelectedAction(testSet: DiagnosticsConstants.TestSet, retry: Boolean) {
        // A selection is ignored while an operation runs or while a test set is already displayed,
        // and the retry flag is unused here.
        if (!viewModel.isOperationOngoing && displayedTestSet == null) {
            displayTestCaseResults(testSet)
        }
    }

    override fun onVerifyCheckSelectedAction(verifyCheck: VerifyConstants.CheckType) {
        if (!viewModel.isOperationOngoing) {
            displayVerifyInstructions(verifyCheck)
        }
    }

    override fun setObservers() {
        super.setObservers()

        // Each event rebuilds the list from the view model's current test sets, test cases and
        // verify checks, passing null as the last argument.
        viewModel.initializeAnalyzeListItemsEvent.observe(viewLifecycleOwner) {
            initializeListItems(
                viewModel.testSets,
                viewModel.testCases,
                viewModel.verifyChecks,
                null
            )
        }
    }

    private fun displayStopReasonView() {
        Log.d(TAG, "displayStopReasonView()")
        navigateToFragment(R.id.action_to_stopReasonModalFragment)
    }
}
