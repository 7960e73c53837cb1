/*
 * Runs the online flow's analysis screen on top of BaseAnalyzeFragment, using an
 * OnlineFlowViewModel that is shared through the host activity. startAnalyze prepares the test
 * cases, registers this fragment as listener, builds the list and only then starts operations.
 * Selection callbacks do nothing while an operation is ongoing. Proceeding either asks for
 * notification permission or finishes the workflow, and hasBlockingVerifyIssues checks verify
 * results against the view model's blocking set.
 */
package com.syneto.piceaconnector.workflow.onlineWorkFlow.fragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.fragments.BaseAnalyzeFragment
import com.syneto.piceaconnector.workflow.onlineWorkFlow.OnlineFlowViewModel

class OnlineAnalyzeFragment : BaseAnalyzeFragment<OnlineFlowViewModel>() {

    /**
     * Scoped to the activity, so every fragment that asks the same activity gets this one
     * instance; lazy, so requireActivity runs only on first use, after attachment.
     */
    override val viewModel: OnlineFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(OnlineFlowViewModel::class.java)
    }

    override fun startAnalyze() {
        // Test cases and listeners are set up before the list is built and before startOperations
        // runs.
        viewModel.initializeTestCases()
        viewModel.setListeners(this, this)
        initializeListItems()
        requireActivity().title = getString(R.string.analyzing_device)
        viewModel.startOperations()
    }

    override fun onProceedClicked() {
        Log.d(TAG, "onProceedClicked()", "Analyze view proceed button clicked.")
        // The workflow is finished here only when no permission request was launched; after a
        // request it is not finished by this click.
        if (!askNotificationPermission()) viewModel.finishWorkflow(requireContext())
    }

    @Synchronized
    override fun onTestCaseSelectedAction(testCase: DiagnosticsConstants.TestCase) {
        viewModel.retryTestCaseOnSelection(testCase)
    }

    @Synchronized
    override fun onTestSetSelectedAction(testSet: DiagnosticsConstants.TestSet, retry: Boolean) {
        // The retry flag only controls whether the activity's retry menu item is shown for this
        // test set.
        if (!viewModel.isOperationOngoing) displayTestCaseResultsWithRetry(testSet, retry)
    }

    override fun onVerifyCheckSelectedAction(verifyCheck: VerifyConstants.CheckType) {
        // Instructions open only when idle and a test set is already on screen.
        if (!viewModel.isOperationOngoing && displayedTestSet != null)
            displayVerifyInstructions(verifyCheck)
    }

    override fun setObservers() {
        super.setObservers()
        viewModel.retryEvent.observe(viewLifecycleOwner) {
            // Each retry event reruns the test cases of the test set currently on screen; nothing
            // happens if none is displayed.
            binding.analyzeListView.displayedTestSet?.let { testSet -> viewModel.retryTestCases(testSet) }
        }
    }

    private fun displayTestCaseResultsWithRetry(testSet: DiagnosticsConstants.TestSet, retryVisible: Boolean) {
        Log.d(TAG, "displayTestCaseResults()", "Displaying test case result for test set: $testSet")
        // The host must be a WorkflowBaseActivity, or this cast throws.
        val activity = activity as WorkflowBaseActivity<*>
        activity.title = TestSetUtils.getTestSetName(activity.applicationContext, testSet)
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.setRetryMenuItemVisible(retryVisible)
        displayTestCaseResults(testSet)
    }

    private fun askNotificationPermission(): Boolean {
        // Returns true only on Android 13 or later, when POST_NOTIFICATIONS is not granted and a
        // request has just been started; otherwise it returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),123)
                return true
            }
        }
        return false
    }

    override fun hasBlockingVerifyIssues(): Boolean {
        Log.d(TAG, "hasBlockingVerifyIssues()", "Checking if blocking verify check issues have been found.")
        viewModel.verifyCheckStatuses.values.forEach {
            // return@forEach skips to the next status, so checks outside blockingChecks never
            // block.
            if (it.checkType !in viewModel.blockingChecks) return@forEach
            // A blocking check fails on any nonzero errorCode, even with PASSED status. For
            // example, PASSED with errorCode 2 returns true, and NOT_SUPPORTED with errorCode 0 is
            // accepted.
            if (it.errorCode != 0 || it.checkStatus !in arrayOf(VerifyConstants.CheckStatus.PASSED, VerifyConstants.CheckStatus.NOT_SUPPORTED))
                return true
        }
        return false
    }

    companion object {
        private const val TAG = "AnalyzeFragment"
    }
}
