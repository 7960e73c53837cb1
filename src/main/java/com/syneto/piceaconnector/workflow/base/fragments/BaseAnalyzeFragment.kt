/*
 * Drives an analyze screen that shows diagnostics test sets and cases, verify checks and grading
 * items in one list view, and offers Proceed or Quit. Subclasses supply the view model and the
 * actions; onViewCreated wires observers, buttons and list callbacks, then calls startAnalyze. The
 * fragment listens to both the verify service and the diagnostics service and forwards each
 * started, progress and finished event to the matching list update. There are two display modes:
 * the overview (displayOperationResults) and a test set detail view (displayTestCaseResults).
 * viewModel.analyzeDisplayedTestSet records which mode is active so that a back event knows where
 * to go.
 */
package com.syneto.piceaconnector.workflow.base.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.ExitActivity
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.GradingConstants
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.AnalyzeViewLayoutBinding
import com.syneto.piceaconnector.workflow.base.BaseFragment
import com.syneto.piceaconnector.workflow.base.WorkflowBaseActivity
import com.syneto.piceaconnector.workflow.base.WorkflowBaseViewModel
import com.syneto.piceaconnector.workflow.base.views.AnalyzeListView
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingResult
import com.syneto.verifyservice.VerifyService
import com.syneto.verifyservice.statuses.VerifyCheckStatus
import com.syneto.verifyservice.statuses.VerifyOperationStatus

import java.util.ArrayList
import java.util.UUID

/**
 * Generic over the workflow view model so subclasses can reach their own view model API through
 * the abstract viewModel property.
 */
abstract class BaseAnalyzeFragment<VM : WorkflowBaseViewModel> : BaseFragment(),
    VerifyService.VerifyOperationListener, DiagnosticsOperationListener {

    private var _binding: AnalyzeViewLayoutBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws NullPointerException
     * outside that window, so callbacks that arrive after the view is destroyed must not reach it.
     */
    protected val binding get() = _binding!!
    protected abstract val viewModel: VM

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = AnalyzeViewLayoutBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers are bound to viewLifecycleOwner, which exists only once onCreateView has
        // returned, so they are registered here rather than in onCreate.
        setObservers()
        (activity as WorkflowBaseActivity<*>).setDeviceInfoHeaderVisibility(View.GONE)
        activity?.title = getString(R.string.analyzing_device)

        binding.analyzeQuitButton.setOnClickListener {
            (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
        }
        binding.analyzeProceedButton.setOnClickListener {
            Log.d(TAG, "onProceedClicked()", "Analyze view proceed button clicked.")
            onProceedClicked()
        }

        // The list view is handed to the view model before any analysis starts; onDestroyView
        // calls removeListeners on the view model before the binding is dropped.
        viewModel.setInstanceReporter(binding.analyzeListView)
        binding.analyzeListView.setAnalyzeListViewListener(object :
            AnalyzeListView.AnalyzeListViewListener {
            override fun onTestCaseSelected(testCase: DiagnosticsConstants.TestCase) {
                Log.d(
                    TAG,
                    "onTestCaseSelected()",
                    "Analyze view test case $testCase selected."
                )
                onTestCaseSelectedAction(testCase)
            }

            override fun onTestSetSelected(testSet: DiagnosticsConstants.TestSet, retry: Boolean) {
                Log.d(
                    TAG,
                    "onTestSetSelected()",
                    "Analyze view test set $testSet selected."
                )
                onTestSetSelectedAction(testSet, retry)
            }

            override fun onVerifyCheckSelected(verifyCheck: VerifyConstants.CheckType) {
                Log.d(
                    TAG,
                    "onVerifyCheckSelected()",
                    "Analyze view verify check $verifyCheck selected."
                )
                onVerifyCheckSelectedAction(verifyCheck)
            }

            override fun onRecheckClicked() {
                Log.d(TAG, "onRecheckClicked()", "Analyze view recheck button clicked.")
                // Recheck is left entirely to the view model, and this callback changes no UI
                // itself.
                viewModel.recheckOnSelection()
            }

        })
        // Runs last so that observers, buttons and list callbacks are in place before the first
        // service callback can arrive.
        startAnalyze()
    }

    override fun onResume() {
        super.onResume()
        // Every resume shows the overview again and clears analyzeDisplayedTestSet, so a test set
        // detail view open before the pause is not restored.
        analyzeDisplayOperationResults()
    }

    override fun onDestroyView() {
        // Listeners are removed while the binding still exists, before super and before the
        // binding is nulled.
        viewModel.removeListeners()
        super.onDestroyView()
        // Releases the view tree, since the fragment instance can outlive its view.
        _binding = null
    }

    open fun setObservers() {
        viewModel.backEvent.observe(viewLifecycleOwner) {
            // Only a true event acts; a false value is ignored.
            if (it) {
                viewModel.handleBackEvent()

                // Back from a test set detail view returns to the overview, otherwise ask to quit
                if (viewModel.analyzeDisplayedTestSet != null) {
                    displayOperationResults()
                } else {
                    (activity as WorkflowBaseActivity<*>).displayQuitConfirmDialog()
                }
            }
        }

        viewModel.operationResultEvent.observe(viewLifecycleOwner) {
            // Events that arrive while the fragment is not visible are skipped, and onResume
            // redraws the overview when it returns.
            if (isVisible) {
                analyzeDisplayOperationResults()
            }
        }
    }

    /**
     * The default list has no grading items; a subclass that grades overrides this and calls the
     * four-argument version.
     */
    open fun initializeListItems() {
        initializeListItems(
            viewModel.testSets,
            viewModel.testCases,
            viewModel.verifyChecks,
            null
        )
    }

    /**
     * Builds the list items first and then applies the statuses already held by the view model, so
     * results from earlier runs show at once; setResults needs the items to exist, so the order
     * matters.
     */
    protected fun initializeListItems(
        testSets: ArrayList<DiagnosticsConstants.TestSet>,
        testCases: ArrayList<DiagnosticsConstants.TestCase>,
        verifyChecks: ArrayList<VerifyConstants.CheckType>,
        gradingItems: ArrayList<GradingConstants.GradingItem>?
    ) {
        binding.analyzeListView.initializeListItems(
            testSets,
            testCases,
            verifyChecks,
            gradingItems,
            viewModel.sessionConfig
        )
        binding.analyzeListView.setResults(
            viewModel.getTestCaseStatuses(),
            viewModel.getTestSetStatuses()
        )
    }

    /**
     * The base class never blocks proceeding; subclasses override this to keep Proceed hidden
     * while a blocking verify check has failed.
     */
    open fun hasBlockingVerifyIssues(): Boolean {
        Log.d(TAG, "hasBlockingVerifyIssues()", "Checking if blocking verify check issues have been found.")
        return false
    }

    /**
     * Read from the list view, not from viewModel.analyzeDisplayedTestSet, and it needs a live
     * binding.
     */
    val displayedTestSet: DiagnosticsConstants.TestSet?
        get() = binding.analyzeListView.getDisplayedTestSet()

    /**
     * Quit and Proceed are mutually exclusive; INVISIBLE keeps their layout space so the screen
     * does not shift.
     */
    private fun setProceedEnabled(proceedEnabled: Boolean) {
        if (proceedEnabled) {
            binding.analyzeQuitButton.visibility = View.INVISIBLE
            binding.analyzeProceedButton.visibility = View.VISIBLE
        } else {
            binding.analyzeQuitButton.visibility = View.VISIBLE
            binding.analyzeProceedButton.visibility = View.INVISIBLE
        }
    }

    protected fun displayOperationResults() {
        (activity as WorkflowBaseActivity<*>).setRetryMenuItemVisible(false)

        (activity as WorkflowBaseActivity<*>).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val listView = binding.analyzeListView
        listView.displayOperationResults()
        listView.visibility = View.VISIBLE
        // Proceed appears only when no operation is running, no blocking verify issue exists and
        // every test case has run; for example, an idle run with no blocking issue but one
        // unexecuted case evaluates to false and shows Quit.
        setProceedEnabled(!(viewModel.isOperationOngoing || hasBlockingVerifyIssues() || viewModel.hasUnExecutedTestCases()))
        // Clearing the marker makes the next back event open the quit dialog instead of returning
        // to the overview.
        viewModel.analyzeDisplayedTestSet = null
    }

    /**
     * retryVisible defaults to true, so callers hide the retry menu item only by passing false.
     */
    fun displayTestCaseResults(testSet: DiagnosticsConstants.TestSet, retryVisible: Boolean = true) {
        val activity = activity as WorkflowBaseActivity<*>
        activity.setTitle(TestSetUtils.getTestSetName(requireContext(), testSet))
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activity.setRetryMenuItemVisible(retryVisible)

        // Both buttons stay hidden in the detail view until displayOperationResults chooses one
        // again.
        binding.analyzeQuitButton.visibility = View.INVISIBLE
        binding.analyzeProceedButton.visibility = View.INVISIBLE
        binding.analyzeListView.displayTestCaseResults(testSet)

        // Lets the back observer return to the overview instead of asking to quit.
        viewModel.analyzeDisplayedTestSet = testSet
    }

    /**
     * These private helpers only forward service events to the list view and require a live
     * binding.
     */
    private fun updateListItemTestCaseStarted(testCaseStatus: TestCaseStatus) {
        binding.analyzeListView.updateListItemTestCaseStarted(testCaseStatus)
    }

    private fun updateListItemTestCaseProgress(testCaseStatus: TestCaseStatus) {
        binding.analyzeListView.updateListItemTestCaseProgress(testCaseStatus)
    }

    private fun updateListItemTestCaseFinished(testCaseStatus: TestCaseStatus) {
        binding.analyzeListView.updateListItemTestCaseFinished(testCaseStatus)
    }

    private fun updateListItemTestSetStarted(testSetStatus: TestSetStatus) {
        binding.analyzeListView.updateListItemTestSetStarted(testSetStatus)
    }

    private fun updateListItemTestSetProgress(testSetStatus: TestSetStatus) {
        binding.analyzeListView.updateListItemTestSetProgress(testSetStatus)
    }

    private fun updateListItemTestSetFinished(testSetStatus: TestSetStatus) {
        binding.analyzeListView.updateListItemTestSetFinished(testSetStatus)
    }

    /**
     * isBlocking is worked out by each verify callback from viewModel.blockingChecks, so the list
     * can mark blocking checks differently.
     */
    private fun updateListItemVerifyCheckStarted(verifyCheckStatus: VerifyCheckStatus, isBlocking: Boolean) {
        binding.analyzeListView.updateListItemVerifyCheckStarted(verifyCheckStatus, isBlocking)
    }

    private fun updateListItemVerifyCheckProgress(verifyCheckStatus: VerifyCheckStatus, isBlocking: Boolean) {
        binding.analyzeListView.updateListItemVerifyCheckProgress(verifyCheckStatus, isBlocking)
    }

    private fun updateListItemVerifyCheckFinished(verifyCheckStatus: VerifyCheckStatus, isBlocking: Boolean) {
        binding.analyzeListView.updateListItemVerifyCheckFinished(verifyCheckStatus, isBlocking)
    }

    private fun updateListItemVerifyOperationStarted() {
        binding.analyzeListView.updateListItemVerifyOperationStarted()
    }

    private fun updateListItemVerifyOperationFinished() {
        binding.analyzeListView.updateListItemVerifyOperationFinished()
    }

    /**
     * Unlike the other update helpers, the grading updates are public and no callback in this
     * class calls them, so the grading flow must drive them.
     */
    fun updateListItemGradingOperationStarted() {
        binding.analyzeListView.updateListItemGradingOperationStarted()
    }

    fun updateListItemGradingOperationProgress() {
        binding.analyzeListView.updateListItemGradingOperationProgress()
    }

    fun updateListItemGradingOperationFinished(result: GradingResult) {
        binding.analyzeListView.updateListItemGradingOperationFinished(result)
    }

    /**
     * Sets the finished title and then shows the overview with a freshly computed Proceed or Quit
     * choice.
     */
    private fun analyzeDisplayOperationResults() {
        Log.d(TAG, "displayOperationResults()", "Displaying Analyze view operation results.")
        activity?.title = getString(R.string.device_analyzed)
        (activity as WorkflowBaseActivity<*>).setRetryMenuItemVisible(false)

        displayOperationResults()
        setProceedEnabled(!(viewModel.isOperationOngoing || hasBlockingVerifyIssues() || viewModel.hasUnExecutedTestCases()))
    }

    /**
     * Called once, at the end of onViewCreated, after all wiring is done.
     */
    abstract fun startAnalyze()

    abstract fun onTestCaseSelectedAction(testCase: DiagnosticsConstants.TestCase)

    abstract fun onTestSetSelectedAction(testSet: DiagnosticsConstants.TestSet, retry: Boolean)

    abstract fun onVerifyCheckSelectedAction(verifyCheck: VerifyConstants.CheckType)

    /**
     * Called from the Proceed button, which is visible only when the condition in
     * displayOperationResults allows it.
     */
    abstract fun onProceedClicked()

    protected fun displayVerifyInstructions(checkType: VerifyConstants.CheckType) {
        Log.d(TAG, "displayVerifyInstructions()", "Displaying instruction for check: $checkType")
        val bundle = Bundle()
        // The check is passed as its integer id, which the receiving screen decodes with
        // VerifyConstants.CheckType.fromInteger.
        bundle.putInt("check_type", VerifyConstants.CheckType.toInteger(checkType))
        // Navigates with the nav action so the instructions screen receives the bundle as its
        // arguments.
        navigateToFragment(R.id.action_to_verifyInstructionsFragment, bundle)
    }

    /**
     * Diagnostics callbacks take a nullable operation id, while the verify callbacks take a
     * non-null one; none of the handlers uses the id.
     */
    override fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus) {
        Log.d(
            TAG,
            "onTestCaseStarted()",
            "Diagnostics test case started: " + caseStatus.testCase
        )
        updateListItemTestCaseStarted(caseStatus)
    }

    override fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus) {
        Log.d(
            TAG,
            "onTestCaseProgress()",
            "Diagnostics test case progress: " + caseStatus.testCase
        )
        updateListItemTestCaseProgress(caseStatus)
    }

    override fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus) {
        Log.d(
            TAG,
            "onTestCaseFinished()",
            "Diagnostics test case finished: " + caseStatus.testCase
        )
        updateListItemTestCaseFinished(caseStatus)
    }

    override fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus) {
        Log.d(
            TAG,
            "onTestSetStarted()",
            "Diagnostics test set started: " + setStatus.testSet
        )
        updateListItemTestSetStarted(setStatus)
    }

    override fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus) {
        Log.d(
            TAG,
            "onTestSetProgress()",
            "Diagnostics test set progress: " + setStatus.testSet
        )
        updateListItemTestSetProgress(setStatus)
    }

    override fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus) {
        Log.d(
            TAG,
            "onTestSetFinished()",
            "Diagnostics test set finished: " + setStatus.testSet
        )
        updateListItemTestSetFinished(setStatus)
    }

    /**
     * Each verify check callback looks up blocking status again, so a change to
     * viewModel.blockingChecks shows from the next event on.
     */
    override fun onCheckStarted(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
        Log.d(
            TAG,
            "onCheckStarted()",
            "Verify check started: " + verifyCheckStatus.checkType
        )
        updateListItemVerifyCheckStarted(verifyCheckStatus, viewModel.blockingChecks.contains(verifyCheckStatus.checkType))
    }

    override fun onCheckProgress(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
        Log.d(
            TAG,
            "onCheckProgress()",
            "Verify check progress: " + verifyCheckStatus.checkType
        )
        updateListItemVerifyCheckProgress(verifyCheckStatus, viewModel.blockingChecks.contains(verifyCheckStatus.checkType))
    }

    override fun onCheckFinished(operationID: UUID, verifyCheckStatus: VerifyCheckStatus) {
        Log.d(
            TAG,
            "onCheckFinished()",
            "Verify check finished: " + verifyCheckStatus.checkType
        )
        updateListItemVerifyCheckFinished(verifyCheckStatus, viewModel.blockingChecks.contains(verifyCheckStatus.checkType))
    }

    /**
     * Operation-level verify events update only the list view's operation state, not the buttons;
     * the button choice is refreshed through operationResultEvent or onResume.
     */
    override fun onOperationStarted(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
        Log.d(
            TAG,
            "onOperationStarted()",
            "Verify operation started: " + verifyOperationStatus.id
        )
        updateListItemVerifyOperationStarted()
    }

    override fun onOperationFinished(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
        Log.d(
            TAG,
            "onOperationFinished()",
            "Verify operation finished: " + verifyOperationStatus.id
        )
        updateListItemVerifyOperationFinished()
    }

    /**
     * Diagnostics operation-level events and verify operation progress have empty bodies; the list
     * follows the per-case and per-set events instead.
     */
    override fun onOperationStarted(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
    }

    override fun onOperationProgress(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
    }

    override fun onOperationProgress(operationID: UUID, verifyOperationStatus: VerifyOperationStatus) {
    }

    override fun onOperationFinished(operationID: UUID?, operationStatus: DiagnosticsOperationStatus) {
    }

    override fun onPermissionsNeeded(permissions: Array<String>, callback: PermissionsCallback) {
        // Reports the diagnostics permission request as handled immediately, without requesting
        // any of the listed permissions.
        callback.permissionsRequestHandled()
    }

    /**
     * The verify permission callback is neither called nor stored here.
     */
    override fun onPermissionsNeeded(permissions: Array<String>, callback: VerifyService.PermissionsCallback) {
    }

    /**
     * Starts ExitActivity only while the fragment is still attached; when it is detached, nothing
     * happens.
     */
    override fun closeAppAfterCrash() {
        val activity = activity
        if (activity != null) {
            activity.startActivity(Intent(context, ExitActivity::class.java))
        }
    }

    companion object {
        /**
         * Log tag shared by every log call in this class and its subclasses' inherited methods.
         */
        private const val TAG = "AnalyzeFragment"
    }
}
