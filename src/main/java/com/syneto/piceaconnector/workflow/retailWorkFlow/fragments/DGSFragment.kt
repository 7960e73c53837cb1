/*
 * Shows diagnostics results in one list view that switches between test sets and, after a set is
 * tapped, that set's test cases, with both levels backed by row lists held in the shared
 * RetailFlowViewModel. While attached, the fragment is the view model's operation listener. Start
 * and finish callbacks mark rows as in progress and refresh the adapters, and operation start and
 * finish toggle the host activity's operationOngoing flag, which blocks list taps during a run.
 * displayedTestSet and displayedTestCase record which level and item are shown. Taps are passed on
 * to RetailWorkFlowActivity through testSetSelected and testCaseSelected.
 */
package com.syneto.piceaconnector.workflow.retailWorkFlow.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.syneto.diagnosticsservice.DiagnosticsOperationListener
import com.syneto.diagnosticsservice.ExitActivity
import com.syneto.diagnosticsservice.PermissionsCallback
import com.syneto.diagnosticsservice.util.Utils
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult.TCR_UNEXECUTED
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSetResult.TSR_UNEXECUTED
import com.syneto.helpermodule.database.model.TestCaseItemRowEntity
import com.syneto.helpermodule.database.model.TestSetItemRowEntity
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus
import com.syneto.helpermodule.model.status.TestCaseStatus
import com.syneto.helpermodule.model.status.TestSetStatus
import com.syneto.piceaconnector.R
import com.syneto.piceaconnector.databinding.DgsFragmentBinding
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailFlowViewModel
import com.syneto.piceaconnector.workflow.retailWorkFlow.RetailWorkFlowActivity
import java.util.UUID

class DGSFragment : Fragment(), DiagnosticsOperationListener {

    /**
     * Scoped to the activity through requireActivity, so every fragment of the same host gets this
     * one view model and its row lists; being lazy, first access must come after attach, as in
     * onAttach.
     */
    val viewModel: RetailFlowViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RetailFlowViewModel::class.java)
    }

    private var _binding: DgsFragmentBinding? = null

    /**
     * Throws while _binding is null, that is before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!

    companion object {
        private const val TAG = "DGSFragment"
    }

    /**
     * The set adapter wraps viewModel.testSetRows itself, so sorting that list reorders the shown
     * rows; the case adapter is replaced with a filtered copy on every displayTestCaseResults.
     */
    private var mTestSetListAdapter: TestSetListAdapter? = null
    private var mTestCaseListAdapter: TestCaseListAdapter? = null

    /**
     * Null means the test set level is shown; otherwise the cases of this set are listed.
     */
    var displayedTestSet: TestSet? = null
        private set

    /**
     * Last tapped test case; displayTestCaseResults resets it to null.
     */
    var displayedTestCase: TestCase? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registration is tied to attach and undone in onDetach.
        viewModel.registerOperationListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        viewModel.unregisterDiagnosticsListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = DgsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTestSetListAdapter = TestSetListAdapter(viewModel.testSetRows)
        // Wraps the full case list, but displayTestCaseResults replaces it with a filtered adapter
        // before cases are ever shown.
        mTestCaseListAdapter = TestCaseListAdapter(viewModel.testCaseRows)

        binding.dgsListView.setOnItemClickListener{  adapterView,
                                                     view,i, l ->
            val activity: RetailWorkFlowActivity? = activity as? RetailWorkFlowActivity
            if (activity != null) {
                // Taps are ignored between onOperationStarted and onOperationFinished.
                if (activity.operationOngoing) {
                    return@setOnItemClickListener
                }
                // At set level the tapped row must be a TestSetItemRowEntity, otherwise the cast
                // throws; the same holds for TestCaseItemRowEntity at case level.
                if (displayedTestSet == null) {
                    //Displaying test cases

                    val rowItem = binding.dgsListView.getItemAtPosition(i)
                    displayedTestSet = (rowItem as TestSetItemRowEntity).testSet
                    displayTestCaseResults()
                    (requireActivity() as RetailWorkFlowActivity).testSetSelected(displayedTestSet!!)
                } else {
                    if (displayedTestSet != null) {
                        val rowItem = binding.dgsListView.getItemAtPosition(i)
                        displayedTestCase = (rowItem as TestCaseItemRowEntity).testCase

                        //Get result details for test case
                        val testCaseStatus = viewModel.getTestCaseStatus(displayedTestCase)
                        if (testCaseStatus != null) {
                            (requireActivity() as RetailWorkFlowActivity).testCaseSelected(
                                testCaseStatus
                            )
                        }
                    }
                }
            }
        }

        // The field outlives the view, so a recreated view reopens the case list of the set that
        // was open.
        if (displayedTestSet != null) {
            displayTestCaseResults()
        } else {
            binding.dgsListView.adapter = mTestSetListAdapter
        }
    }

    /**
     * Shows progress on the adapter row associated to the test set specified.
     *
     * @param testSet The test set currently being run.
     */
    private fun updateListItemSetStarted(testSet: TestSet) {
        if (mTestSetListAdapter != null) {
            // Rows are matched by reference; after the first match the adapter is refreshed and
            // the method returns.
            for (row in viewModel.testSetRows) {
                if (row.testSet === testSet) {
                    mTestSetListAdapter!!.displayProgress(testSet)
                    mTestSetListAdapter!!.notifyDataSetChanged()
                    return
                }
            }
        }

        // Reached only when no view model row holds this exact instance; displayProgress then
        // finds no item and does nothing, so only the refresh takes effect.
        mTestSetListAdapter?.let { testSetListAdapter ->
            testSetListAdapter.displayProgress(testSet)
            testSetListAdapter.notifyDataSetChanged()
        }


    }

    /**
     * Refreshes the test set list adapter.
     */
    private fun updateListItemSetFinished() {
        mTestSetListAdapter?.let { testSetListAdapter ->
            testSetListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Shows progress on the adapter row associated to the test case specified.
     *
     * @param testCase The test case currently being run.
     */
    private fun updateListItemCaseStarted(testCase: TestCase) {
        mTestCaseListAdapter?.let { testCaseListAdapter ->
            testCaseListAdapter.displayProgress(testCase)
            testCaseListAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Refreshes the test case list adapter and rebuilds the test case list while a test set but no
     * test case is displayed.
     */
    private fun updateListItemCaseFinished() {
        // Does nothing until onViewCreated has created the adapter.
        mTestCaseListAdapter?.let { testCaseListAdapter ->
            testCaseListAdapter.notifyDataSetChanged()

            // Rebuilds the filtered list only at case level with no case tapped, so after a tap
            // finished cases merely redraw the current rows.
            if (displayedTestSet != null && displayedTestCase == null) {
                displayTestCaseResults()
            }
        }
    }

    /**
     * Updates the list adapter to display the local list of test case result objects.
     */
    fun displayTestCaseResults() {
        // Guards the binding and getString calls while the fragment is not added.
        if (isAdded) {
            binding.dgsListViewTitle.text =
                getString(R.string.diagnostics_details_title_test_cases)

            // For example, a set with five case rows, one marked not supported by the device,
            // shows four rows.
            var filteredList = arrayListOf<TestCaseItemRowEntity>()
            viewModel.testCaseRows.forEach { testCaseRow ->
                val testSet = TestCase.getTestSet(testCaseRow.testCase)
                if (testSet == displayedTestSet && testCaseRow.testCaseResult != TCR_NOT_SUPPORTED_BY_THE_DEVICE) {
                    filteredList.add(testCaseRow)
                }
            }
            // Later progress updates go to this adapter, so a case outside the filter is not found
            // and changes nothing.
            mTestCaseListAdapter = TestCaseListAdapter(filteredList)
            binding.dgsListView.adapter = mTestCaseListAdapter
            displayedTestCase = null
        }
    }

    /**
     * Updates the list adapter to display the local list of test set result objects.
     */
    fun displayTestSetResults() {
        if (isAdded) {
            // Reuses the set adapter made in onViewCreated, which keeps any progress flags set on
            // its rows.
            binding.dgsListView.adapter = mTestSetListAdapter
            binding.dgsListViewTitle.text =
                getString(R.string.diagnostics_details_title_test_sets)
            displayedTestSet = null
        }
    }

    /**
     * Enable/disable DGS test instructions view.
     *
     * @param visibility One of the visibility constants defined in View.
     */
    fun setTestInstructionsViewVisibility(visibility: Int) {
        // Throws if called while the view binding is null.
        binding.dgsTestInstructions.visibility = visibility
    }

    /**
     * Returns a new list with the test case of every test case row.
     *
     * @return The new list of test cases.
     */
    fun getTestCases(): ArrayList<TestCase> {
        val testCases =
            ArrayList<TestCase>()

        for (testCaseRow in viewModel.testCaseRows) {
            // Throws if any row holds a null test case.
            testCases.add(testCaseRow.testCase!!)
        }

        return testCases
    }

    /**
     * Resource 0 is passed because getView inflates its own row layout.
     */
    private inner class TestSetListAdapter(list: ArrayList<TestSetItemRowEntity>) :
        ArrayAdapter<TestSetItemRowEntity>(requireContext(), 0, list) {

        override fun getView(
            position: Int,
            view: View?,
            parent: ViewGroup
        ): View {
            var rowView = view

            // A null item returns the recycled view as is, and throws if there is none.
            val item = getItem(position) ?: return rowView!!

            var testSetProgress: ProgressBar
            var testSetResultIcon: ImageView
            var testSetIcon: ImageView
            var testSetName: TextView
            var testSetResult: TextView

            if (rowView == null) {
                rowView =
                    LayoutInflater.from(context).inflate(R.layout.dgs_test_set_row, parent, false)
            }
            testSetProgress = rowView!!.findViewById(R.id.test_set_progress)
            testSetResultIcon = rowView.findViewById(R.id.test_set_result_icon)
            testSetIcon = rowView.findViewById(R.id.test_set_icon)
            testSetName = rowView.findViewById(R.id.test_set_name)
            testSetResult = rowView.findViewById(R.id.test_set_result)

            // A running set shows the spinner and removes the icon; otherwise the icon is hidden
            // but keeps its space.
            if (item.displayProgress) {
                testSetProgress.visibility = View.VISIBLE
                testSetResultIcon.visibility = View.GONE
            } else {
                testSetProgress.visibility = View.GONE
                testSetResultIcon.visibility = View.INVISIBLE
            }

            // Reached only when not in progress; for example an executed set with a result other
            // than TSR_UNEXECUTED gets a visible icon, while an unexecuted one stays blank.
            if (testSetResultIcon.visibility == View.INVISIBLE) {
                if (item.testSetResult != TSR_UNEXECUTED) {
                    testSetResultIcon.visibility = View.VISIBLE
                }
            }

            // Icon and tint are set in every case, so recycled rows never keep another row's
            // result.
            testSetResultIcon.setImageResource(Utils.getResultIcon(item.testSetResult))
            testSetResultIcon.setColorFilter(
                ContextCompat.getColor(
                    context,
                    Utils.getResultColor(item.testSetResult)
                )
            )
            testSetIcon.setImageResource(item.testIconResourceID)
            testSetName.text = item.testName
            testSetResult.text = item.resultMessage

            return rowView
        }

        override fun notifyDataSetChanged() {
            // Posted to the main looper, so the refresh runs on the UI thread after the calling
            // method has returned, whatever thread calls it.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                // Keep the test set rows ordered by test set before refreshing
                viewModel.testSetRows.sortWith { testSetActivity1: TestSetItemRowEntity, testSetActivity2: TestSetItemRowEntity ->
                    val set1: Int = TestSet.toInteger(testSetActivity1.testSet)
                    val set2: Int = TestSet.toInteger(testSetActivity2.testSet)
                    if (set1 < set2) {
                        return@sortWith -1
                    }

                    if (set1 == set2)
                        0
                    else
                        1
                }
                // Calls the ArrayAdapter version, since calling this override here would post
                // again.
                super@TestSetListAdapter.notifyDataSetChanged()
            }
        }

        /**
         * Sets the "progress" flag on the test set item specified so that the corresponding list row
         * is refreshed accordingly.
         *
         * @param testSet The test set item to be updated.
         */
        fun displayProgress(testSet: TestSet) {
            // A set with no row in this adapter is ignored.
            val item = findItem(testSet) ?: return

            // The flag stays set, since nothing in this class clears it; onTestSetStarted then
            // refreshes a second time.
            item.displayProgress = true
            notifyDataSetChanged()
        }

        fun findItem(testSet: TestSet): TestSetItemRowEntity? {
            // Linear scan by reference over the adapter's own items.
            for (i in 0..<count) {
                if (getItem(i)!!.testSet === testSet) {
                    return getItem(i)
                }
            }

            return null
        }
    }

    /**
     * Draws rows the same way as the set adapter but inflates tradein_test_case_row; it keeps the
     * default notifyDataSetChanged, so its refresh is immediate and unsorted.
     */
    private inner class TestCaseListAdapter(list: ArrayList<TestCaseItemRowEntity>) :
        ArrayAdapter<TestCaseItemRowEntity>(
            requireContext(), 0, list
        ) {

        override fun getView(
            position: Int,
            view: View?,
            parent: ViewGroup
        ): View {
            var rowView = view

            // A null item returns the recycled view as is, and throws if there is none.
            val item = getItem(position) ?: return rowView!!

            var testCaseProgress: ProgressBar
            var testCaseResultIcon: ImageView
            var testCaseIcon: ImageView
            var testCaseName: TextView
            var testCaseResult: TextView

            if (rowView == null) {
                rowView = LayoutInflater.from(context).inflate(
                    R.layout.tradein_test_case_row,
                    parent, false
                )
            }
            testCaseProgress = rowView!!.findViewById(R.id.test_case_progress)
            testCaseResultIcon = rowView.findViewById(R.id.test_case_result_icon)
            testCaseIcon = rowView.findViewById(R.id.test_case_icon)
            testCaseName = rowView.findViewById(R.id.test_case_name)
            testCaseResult = rowView.findViewById(R.id.test_case_result)

            // Same spinner and icon visibility rules as the set rows, with TCR_UNEXECUTED leaving
            // the icon blank.
            if (item.displayProgress) {
                testCaseProgress.visibility = View.VISIBLE
                testCaseResultIcon.visibility = View.GONE
            } else {
                testCaseProgress.visibility = View.GONE
                testCaseResultIcon.visibility = View.INVISIBLE
            }

            if (testCaseResultIcon.visibility
                == View.INVISIBLE
            ) {
                if (item.testCaseResult != TCR_UNEXECUTED) {
                    testCaseResultIcon.visibility = View.VISIBLE
                }
            }

            // Icon and tint are set in every case, so recycled rows never keep another row's
            // result.
            testCaseResultIcon.setImageResource(Utils.getResultIcon(item.testCaseResult))
            testCaseResultIcon.setColorFilter(
                ContextCompat.getColor(
                    context,
                    Utils.getResultColor(item.testCaseResult)
                )
            )
            testCaseIcon.setImageResource(item.testIconResourceID)
            testCaseName.text = item.testName
            testCaseResult.text = item.resultMessage

            return rowView
        }

        fun displayProgress(testCase: TestCase) {
            // A case not in the current filtered list is ignored.
            val item = findItem(testCase) ?: return

            item.displayProgress = true
            notifyDataSetChanged()
        }

        fun findItem(testCase: TestCase): TestCaseItemRowEntity? {
            for (i in 0..<count) {
                if (getItem(i)!!.testCase === testCase) {
                    return getItem(i)
                }
            }

            return null
        }
    }

    override fun closeAppAfterCrash() {
        // Does nothing once the fragment has no activity.
        activity?.startActivity(Intent(context, ExitActivity::class.java))
    }

    /**
     * Leaves the permission request unanswered, so the callback is never invoked here.
     */
    override fun onPermissionsNeeded(
        permissions: Array<String>,
        callback: PermissionsCallback
    ) {
    }

    override fun onOperationStarted(
        operationID: UUID?,
        operationStatus: DiagnosticsOperationStatus
    ) {
        (activity as? RetailWorkFlowActivity)?.let {
            // Blocks list taps until onOperationFinished.
            it.operationOngoing = true
        }
    }

    /**
     * Per-row progress comes only from start and finish callbacks, so progress events are not
     * shown.
     */
    override fun onTestSetProgress(operationID: UUID?, setStatus: TestSetStatus) {
    }

    override fun onTestCaseStarted(operationID: UUID?, caseStatus: TestCaseStatus) {
        Log.d(TAG, "onTestCaseStarted()", "Diagnostics test case started: " + caseStatus.testCase)
        // Marks the row in whichever case adapter is current.
        updateListItemCaseStarted(caseStatus.testCase)
    }

    override fun onTestCaseProgress(operationID: UUID?, caseStatus: TestCaseStatus) {
    }

    override fun onTestCaseFinished(operationID: UUID?, caseStatus: TestCaseStatus) {
        Log.d(TAG, "onTestCaseFinished()", "Diagnostics test case finished: " + caseStatus.testCase)
        // Redraws case rows and may rebuild the filtered list for the open set.
        updateListItemCaseFinished()
    }

    override fun onTestSetStarted(operationID: UUID?, setStatus: TestSetStatus) {
        Log.d(TAG, "onTestSetFinished()", "Diagnostics test set finished: " + setStatus.testSet)
        // Marks the set row as running and refreshes the set list.
        updateListItemSetStarted(setStatus.testSet)
    }

    override fun onTestSetFinished(operationID: UUID?, setStatus: TestSetStatus) {
        Log.d(TAG, "onTestSetFinished()", "Diagnostics test set finished: " + setStatus.testSet)
        // Redraws set rows from their current data; the progress flag is not cleared here.
        updateListItemSetFinished()
    }

    override fun onOperationProgress(
        operationID: UUID?,
        operationStatus: DiagnosticsOperationStatus
    ) {
    }

    override fun onOperationFinished(
        operationID: UUID?,
        operationStatus: DiagnosticsOperationStatus
    ) {
        (activity as? RetailWorkFlowActivity)?.let {
            // Lets list taps through again.
            it.operationOngoing = false
        }
    }

}
