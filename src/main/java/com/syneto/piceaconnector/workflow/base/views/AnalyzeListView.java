/*
 * Shows the progress and results of a device analysis run as a list. The list has one row per
 * diagnostics test set, plus optional grading and device-lock (verify) rows, or a single
 * placeholder row when none of those apply. initializeListItems builds the row models, then the
 * diagnostics, verify and grading callbacks update those models and the stored statuses, and most
 * updates call notifyDataSetChanged so rows are rebuilt. The adapter holds only a row count:
 * getView reads the models directly and picks the placeholder, operation or per-test-case layout
 * from the dummy mode and mDisplayedTestSet. displayTestCaseResults swaps in rows for one test
 * set's cases, built from stored statuses, and displayOperationResults swaps back; taps go to
 * AnalyzeListViewListener.
 */
package com.syneto.piceaconnector.workflow.base.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.DiagnosticsInstanceReporter;
import com.syneto.diagnosticsservice.tests.common.BaseTest;
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils;
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCase;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestSet;
import com.syneto.helpermodule.constants.GradingConstants.GradingItem;
import com.syneto.helpermodule.constants.VerifyConstants.CheckStatus;
import com.syneto.helpermodule.constants.VerifyConstants.CheckType;
import com.syneto.helpermodule.constants.VerifyConstants.ErrorCode;
import com.syneto.helpermodule.model.status.TestCaseStatus;
import com.syneto.helpermodule.model.status.TestSetStatus;
import com.syneto.helpermodule.model.workflowConfig.DiagnosticsSessionConfig;
import com.syneto.piceaconnector.OnTheFlyUtils;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.GradingResult;
import com.syneto.verifyservice.VerifyService;
import com.syneto.verifyservice.statuses.VerifyCheckStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A ListView that draws its own rows from internal result models and also receives per-test
 * instance data through DiagnosticsInstanceReporter.
 */
public class AnalyzeListView extends ListView implements DiagnosticsInstanceReporter {


    private static final String TAG = "AnalyzeListView";




    /**
     * Kind of top-level row. Only the grading row is tagged explicitly; every other row keeps
     * UNKNOWN, and getVerifyResultListItem tells the verify row apart by its missing test set plus
     * a type other than GRADING.
     */
    private enum AnalyzeType {

        UNKNOWN,
        DIAGNOSTICS,
        VERIFY,
        GRADING
    }




    /**
     * Outcome shown on a row. Each value except UNKNOWN maps one-to-one onto
     * AnalyzeListViewItem.Status in the view builders; UNKNOWN leaves the row status untouched.
     */
    private enum AnalyzeResult {

        UNKNOWN,

        PASSED,

        FAILED,

        WARNING,

        SKIPPED,

        CANCELED
    }



    /**
     * Mutable model behind one row. It is either a top-level operation (test set, verify, grading
     * or placeholder) or a single test case, and it is never handed to the adapter, which only
     * knows how many rows exist.
     */
    private static class AnalyzeResultListItem {

        private String title = "";

        private String summary = "";

        private AnalyzeResult analyzeResult = AnalyzeResult.UNKNOWN;

        /**
         * True while the row should show its progress layout instead of a result; every view
         * builder branches on this first.
         */
        private boolean inProgress;

        /**
         * Percentage from 0 to 100, fed straight into the row's ProgressBar.
         */
        private int progress;

        /**
         * Set only on test-case rows; null on every top-level row.
         */
        private TestCase testCase;

        /**
         * Set on test-set rows and test-case rows; a null value is how the verify, grading and
         * placeholder rows are recognised.
         */
        private TestSet testSet;

        private AnalyzeType mAnalyzeType = AnalyzeType.UNKNOWN;

        String getTitle() {

            return title;
        }

        void setTitle(String title) {

            this.title = title;
        }

        String getSummary() {

            return summary;
        }

        void setSummary(String summary) {

            this.summary = summary;
        }

        AnalyzeResult getAnalyzeResult() {

            return analyzeResult;
        }

        void setAnalyzeResult(AnalyzeResult analyzeResult) {

            this.analyzeResult = analyzeResult;
        }

        boolean isInProgress() {

            return inProgress;
        }

        void setInProgress(boolean inProgress) {

            this.inProgress = inProgress;
        }

        int getProgress() {

            return progress;
        }

        void setProgress(int progress) {

            this.progress = progress;
        }

        TestCase getTestCase() {

            return testCase;
        }

        void setTestCase(TestCase testCase) {

            this.testCase = testCase;
        }

        TestSet getTestSet() {

            return testSet;
        }

        void setTestSet(TestSet testSet) {

            this.testSet = testSet;
        }

        void setType(AnalyzeType type) {

            mAnalyzeType = type;
        }

        AnalyzeType getAnalyzeType() {

            return mAnalyzeType;
        }
    }




    /**
     * Receives taps. Every click handler copies it into a local first, so a listener that is null
     * at tap time is simply skipped.
     */
    private AnalyzeListViewListener mAnalyzeListViewListener;


    /**
     * Obtained in init and used to drop requested checks the device does not support.
     */
    private VerifyService mVerifyService;


    /**
     * One adapter serves both the operation list and the test-case list; only its count changes
     * between them.
     */
    private ListViewItemAdapter mListViewItemAdapter;


    /**
     * Top-level rows in display order: test sets first, then grading, then either verify or the
     * placeholder.
     */
    private final ArrayList<AnalyzeResultListItem> mOperationResultListItems = new ArrayList<>();


    /**
     * Rows of mDisplayedTestSet, rebuilt by each displayTestCaseResults call. Test case updates
     * can only reach rows held in this list.
     */
    private final ArrayList<AnalyzeResultListItem> mTestCaseResultListItems = new ArrayList<>();


    /**
     * Denominator for placeholder progress; a value of zero makes the placeholder complete on its
     * first update.
     */
    private int mTotalDummyOperationItems = 0;


    /**
     * Non-null only in placeholder mode; isDummyOperation tests it, and in that mode the test set,
     * verify and grading lookups return null.
     */
    private AnalyzeResultListItem mDummyOperationListItem;


    /**
     * Running test case, named on its test set row's status line; it is cleared when any test set
     * finishes.
     */
    private TestCase mCurrentTestCase;


    /**
     * Running check, named on the verify row; it is only set for checks contained in
     * mVerifyChecks.
     */
    private CheckType mCurrentVerifyCheck;


    /**
     * Null while the operation list is shown; otherwise getView uses the test-case layouts for
     * this set.
     */
    private TestSet mDisplayedTestSet;


    /**
     * Latest status per test case across all sets. It survives list rebuilds, so
     * displayTestCaseResults and hasTestCaseResult can read results of cases whose rows were not
     * shown.
     */
    private final ConcurrentHashMap<TestCase, TestCaseStatus> mTestCaseStatuses = new ConcurrentHashMap<>();


    /**
     * Statuses of must-pass checks only. It is cleared when a verify run starts and by reset, and
     * it drives verify progress, issue detection and the instruction rows.
     */
    private final ConcurrentHashMap<CheckType, VerifyCheckStatus> mVerifyCheckStatuses = new ConcurrentHashMap<>();


    /**
     * Every requested test case, unfiltered, in the caller's order.
     */
    private final ArrayList<TestCase> mTestCases = new ArrayList<>();


    /**
     * Requested checks that the service supports; its size is the verify progress denominator.
     */
    private final ArrayList<CheckType> mVerifyChecks = new ArrayList<>();


    /**
     * Latest instance data per test case, filled by onInstanceDataUpdate and passed to each
     * finished test-case row.
     */
    private final HashMap<TestCase, BaseTest> mInstanceData = new HashMap<>();




    public AnalyzeListView(Context context) {

        super(context);
        init();
    }

    public AnalyzeListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public AnalyzeListView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        init();
    }




    /**
     * Shared by every constructor, so the verify service and the adapter exist before any public
     * method runs.
     */
    private void init() {

        mVerifyService = VerifyService.getInstance(getContext());

        mListViewItemAdapter = new ListViewItemAdapter(getContext());
    }




    /**
     * Replays statuses that have already finished. Test cases go first so that, when test set rows
     * are summarized, hasTestCaseResult finds each case's result. An interrupted test case update
     * is ignored and the loop moves on to the next case.
     */
    public void setResults(HashMap<TestCase, TestCaseStatus> testCaseStatuses,
                           HashMap<TestSet, TestSetStatus> testSetStatuses) {

        for (TestCase testCase : testCaseStatuses.keySet()) {
            try {
                updateListItemTestCaseFinished(testCaseStatuses.get(testCase));
            } catch (InterruptedException ignored) {

            }
        }

        for (TestSet testSet : testSetStatuses.keySet()) {
            updateListItemTestSetFinished(testSetStatuses.get(testSet));
        }
    }




    /**
     * Clears all run state before initializeListItems rebuilds it; the listener, adapter, verify
     * service and instance data map are kept.
     */
    private void reset() {

        mTotalDummyOperationItems = 0;
        mDummyOperationListItem = null;
        mCurrentTestCase = null;
        mDisplayedTestSet = null;
        mCurrentVerifyCheck = null;

        mOperationResultListItems.clear();
        mTestCaseResultListItems.clear();
        mTestCaseStatuses.clear();
        mVerifyCheckStatuses.clear();

        mTestCases.clear();
        mVerifyChecks.clear();
    }




    /**
     * True only when the view has a parent and its own visibility is VISIBLE; the visibility of
     * ancestors is not consulted.
     */
    public boolean isVisible() {

        return (getParent() != null && getVisibility() == VISIBLE);
    }




    public void setAnalyzeListViewListener(AnalyzeListViewListener listener) {

        mAnalyzeListViewListener = listener;
    }




    /**
     * Builds the top-level rows for a new run, in this order: one row per entry of testSets that
     * has at least one case in testCases, then a grading row when gradingItems has entries, then a
     * verify row when any requested check is supported. The placeholder row is used only when
     * there is no supported check, no test case, and a grading list that is non-null but empty.
     * Nothing is displayed here; call displayOperationResults afterwards.
     */
    public void initializeListItems(ArrayList<TestSet> testSets,
                                    ArrayList<TestCase> testCases,
                                    ArrayList<CheckType> verifyChecks,
                                    ArrayList<GradingItem> gradingItems,
                                    DiagnosticsSessionConfig config) {

        reset();

        for (TestSet testSet : testSets) {

            // The break keeps one row per test set however many of its cases are requested; sets
            // with no requested case get no row.
            for (TestCase testCase : testCases) {

                if (TestCase.getTestSet(testCase) != testSet)
                    continue;

                AnalyzeResultListItem testSetResultListItem = new AnalyzeResultListItem();
                testSetResultListItem.setTitle(TestSetUtils.INSTANCE.getTestSetName(getContext(), testSet));
                testSetResultListItem.setTestSet(testSet);
                mOperationResultListItems.add(testSetResultListItem);

                break;
            }
        }

        // Kept unfiltered, so test cases whose set is missing from testSets are still stored here.
        mTestCases.addAll(testCases);

        if (gradingItems != null && !gradingItems.isEmpty()) {
            AnalyzeResultListItem gradingResultListItem = new AnalyzeResultListItem();
            gradingResultListItem.setTitle(getContext().getString(com.syneto.gradingservice.R.string.title_grading));
            gradingResultListItem.setType(AnalyzeType.GRADING);
            mOperationResultListItems.add(gradingResultListItem);
        }

        // Unsupported checks are dropped, so a request that holds only unsupported checks gets no
        // verify row.
        List<CheckType> supportedChecks = mVerifyService.getSupportedChecks();
        for (CheckType checkType : verifyChecks) {
            if (supportedChecks.contains(checkType)) {
                mVerifyChecks.add(checkType);
            }
        }

        if (!mVerifyChecks.isEmpty()) {

            AnalyzeResultListItem verifyResultListItem = new AnalyzeResultListItem();
            verifyResultListItem.setTitle(getContext().getString(R.string.device_locks));
            mOperationResultListItems.add(verifyResultListItem);

        } else if (mTestCases.isEmpty() && gradingItems != null && gradingItems.isEmpty()) {

            // A single placeholder item tracks the overall progress instead of per-operation items
            mTotalDummyOperationItems = verifyChecks.size() + testCases.size();

            // Because mTestCases is empty in this branch, the total equals the number of
            // requested, all unsupported, checks. For example, 2 such checks give a total of 2,
            // and the row completes once two check statuses are stored.
            mDummyOperationListItem = new AnalyzeResultListItem();
            // Starts in progress, so getDummyOperationResultListItemView shows a progress bar
            // until the placeholder reaches 100.
            mDummyOperationListItem.setInProgress(true);
            mDummyOperationListItem.setTitle(getContext().getString(R.string.analyzing_device));
            mOperationResultListItems.add(mDummyOperationListItem);
        }
    }




    /**
     * Switches back to the top-level list; clearing mDisplayedTestSet makes getView use the
     * operation layouts.
     */
    public void displayOperationResults() {

        mDisplayedTestSet = null;

        setAdapterItemList(mOperationResultListItems);
    }




    /**
     * Rebuilds the rows for one test set from the stored statuses and switches getView to the
     * test-case layouts. Cases reported as not supported by the device are left out. A case with
     * no status yet gets a row with an UNKNOWN result and an empty summary, and a passed case gets
     * no summary.
     */
    public void displayTestCaseResults(TestSet testSet) {

        // Cleared before rebuilding, so progress callbacks can only find rows that belong to this
        // set.
        mTestCaseResultListItems.clear();
        mDisplayedTestSet = testSet;

        for (TestCase testCase : mTestCases) {

            if (TestCase.getTestSet(testCase) != testSet)
                continue;

            TestCaseStatus testCaseStatus = mTestCaseStatuses.get(testCase);
            if (testCaseStatus != null
                    && testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE)
                continue;
            
            AnalyzeResultListItem testCaseResultListItem = new AnalyzeResultListItem();
            testCaseResultListItem.setTitle(TestCaseUtils.INSTANCE.getTestCaseName(testCase, getContext()));
            testCaseResultListItem.setTestCase(testCase);
            testCaseResultListItem.setTestSet(testSet);

            if (testCaseStatus != null) {
                if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_CANCELED) {
                    testCaseResultListItem.setSummary(testCaseStatus.getResultMessage());
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.CANCELED);

                } else if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_FAILURE) {
                    testCaseResultListItem.setSummary(testCaseStatus.getResultMessage());
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.FAILED);

                } else if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_SKIPPED
                        || testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_NOT_SUPPORTED_BY_THE_DEVICE) {
                    testCaseResultListItem.setSummary(testCaseStatus.getResultMessage());
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.SKIPPED);

                } else if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_WARNING) {
                    testCaseResultListItem.setSummary(testCaseStatus.getResultMessage());
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.WARNING);

                } else if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_PASSED) {
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.PASSED);
                }
            }

            mTestCaseResultListItems.add(testCaseResultListItem);
        }

        setAdapterItemList(mTestCaseResultListItems);
    }




    public TestSet getDisplayedTestSet() {

        return mDisplayedTestSet;
    }




    private void setAdapterItemList(ArrayList<AnalyzeResultListItem> items) {

        // The adapter only needs the item count; views are built from the result items
        mListViewItemAdapter.clear();
        // An array of nulls with the list's length. For example, three test set rows give a
        // getCount() of 3, and getView reads the matching model list by position.
        mListViewItemAdapter.addAll(new AnalyzeListViewItem[items.size()]);

        // Setting the adapter again makes the ListView query every row anew for the new list.
        setAdapter(mListViewItemAdapter);
    }




    /**
     * Finds the verify row as the first top-level row that has no test set and is not the grading
     * row. In placeholder mode it returns null, so verify updates leave the placeholder to
     * updateDummyOperationListItem.
     */
    private AnalyzeResultListItem getVerifyResultListItem() {

        if (isDummyOperation())
            return null;

        for (AnalyzeResultListItem listItem : mOperationResultListItems) {
            if (listItem.getTestSet() == null && listItem.getAnalyzeType() != AnalyzeType.GRADING) {
                return listItem;
            }
        }

        return null;
    }




    /**
     * Finds the grading row as the top-level row with no test set that is tagged GRADING; it
     * returns null in placeholder mode or when no grading was requested.
     */
    private AnalyzeResultListItem getGradingResultListItem() {

        if (isDummyOperation())
            return null;

        for (AnalyzeResultListItem listItem : mOperationResultListItems) {
            if (listItem.getTestSet() == null && listItem.getAnalyzeType() == AnalyzeType.GRADING) {
                return listItem;
            }
        }

        return null;
    }




    /**
     * Searches only the rows of the displayed test set. It returns null for cases of other sets,
     * or before any set has been opened, and callers then only record the status.
     */
    private AnalyzeResultListItem getTestCaseResultListItem(TestCase testCase) {

        for (AnalyzeResultListItem listItem : mTestCaseResultListItems) {
            if (listItem.getTestCase() == testCase) {
                return listItem;
            }
        }

        return null;
    }




    /**
     * Finds rows by identity of their test set, returning the first match. It returns null in
     * placeholder mode and for sets that had no requested case.
     */
    private AnalyzeResultListItem getTestSetResultListItem(TestSet testSet) {

        if (isDummyOperation())
            return null;

        for (AnalyzeResultListItem listItem : mOperationResultListItems) {
            if (listItem.getTestSet() == testSet) {
                return listItem;
            }
        }

        return null;
    }




    /**
     * Marks a case as running. It becomes the case named on its test set row, its status is
     * stored, and its row, if shown, is reset to an empty in-progress state at 0%.
     */
    public synchronized void updateListItemTestCaseStarted(TestCaseStatus testCaseStatus) {

        Log.d(TAG, "updateListItemTestCaseStarted()", "Updating Diagnostics test case result list item.");

        mCurrentTestCase = testCaseStatus.getTestCase();
        mTestCaseStatuses.put(testCaseStatus.getTestCase(), testCaseStatus);

        AnalyzeResultListItem testCaseResultListItem = getTestCaseResultListItem(testCaseStatus.getTestCase());
        if (testCaseResultListItem != null) {

            testCaseResultListItem.setInProgress(true);
            testCaseResultListItem.setProgress(0);
            testCaseResultListItem.setSummary("");
            testCaseResultListItem.setAnalyzeResult(AnalyzeResult.UNKNOWN);
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Stores the new status and, if the case's row is shown, copies its percentage. The test set
     * row's bar is driven separately by updateListItemTestSetProgress.
     */
    public synchronized void updateListItemTestCaseProgress(TestCaseStatus testCaseStatus) {

        Log.d(TAG, "updateListItemTestCaseProgress()", "Updating Diagnostics test case result list item.");

        mTestCaseStatuses.put(testCaseStatus.getTestCase(), testCaseStatus);

        AnalyzeResultListItem testCaseResultListItem = getTestCaseResultListItem(testCaseStatus.getTestCase());
        if (testCaseResultListItem != null) {

            testCaseResultListItem.setProgress(testCaseStatus.getProgress());
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Records the final status of a case. In placeholder mode it only advances the placeholder;
     * otherwise it settles the case's row, when that row is shown.
     */
    public synchronized void updateListItemTestCaseFinished(TestCaseStatus testCaseStatus) throws InterruptedException {

        Log.d(TAG, "updateListItemTestCaseFinished()", "Updating Diagnostics test case result list item.");

        mTestCaseStatuses.put(testCaseStatus.getTestCase(), testCaseStatus);

        if (isDummyOperation()) {

            updateDummyOperationListItem();

        } else {

            AnalyzeResultListItem testCaseResultListItem = getTestCaseResultListItem(testCaseStatus.getTestCase());
            if (testCaseResultListItem != null) {

                // A test whose elapsed time is at most 1 is animated from 0 to 100 by delayItemUI
                // so the row is not replaced at once. Longer tests jump straight to 100 and leave
                // the in-progress state.
                if (testCaseStatus.getElapsedTime() <= 1) {
                    delayItemUI(testCaseResultListItem, mListViewItemAdapter);
                } else {
                    testCaseResultListItem.setInProgress(false);
                    testCaseResultListItem.setProgress(100);
                }

                // Result and summary are set at once, even while the animation runs; the row keeps
                // its progress layout until delayItemUI clears inProgress. Results other than the
                // five handled here leave the row's result unchanged.
                if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_CANCELED) {
                    testCaseResultListItem.setSummary(testCaseStatus.getResultMessage());
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.CANCELED);

                } else if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_FAILURE) {
                    testCaseResultListItem.setSummary(testCaseStatus.getResultMessage());
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.FAILED);

                } else if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_SKIPPED) {
                    testCaseResultListItem.setSummary(testCaseStatus.getResultMessage());
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.SKIPPED);

                } else if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_WARNING) {
                    testCaseResultListItem.setSummary(testCaseStatus.getResultMessage());
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.WARNING);

                } else if (testCaseStatus.getTestCaseResult() == TestCaseResult.TCR_PASSED) {
                    testCaseResultListItem.setAnalyzeResult(AnalyzeResult.PASSED);
                }
            }
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Resets the set's row to an empty in-progress state at 0%; in placeholder mode no row is
     * found and only the adapter is notified.
     */
    public synchronized void updateListItemTestSetStarted(TestSetStatus testSetStatus) {

        Log.d(TAG, "updateListItemTestSetStarted()", "Updating Diagnostics test set result list item.");

        AnalyzeResultListItem testSetResultListItem = getTestSetResultListItem(testSetStatus.getTestSet());
        if (testSetResultListItem != null) {

            testSetResultListItem.setInProgress(true);
            testSetResultListItem.setProgress(0);
            testSetResultListItem.setSummary("");
            testSetResultListItem.setAnalyzeResult(AnalyzeResult.UNKNOWN);
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Copies the set's overall percentage into its row's progress bar.
     */
    public synchronized void updateListItemTestSetProgress(TestSetStatus testSetStatus) {

        Log.d(TAG, "updateListItemTestSetProgress()", "Updating Diagnostics test set result list item.");

        AnalyzeResultListItem testSetResultListItem = getTestSetResultListItem(testSetStatus.getTestSet());
        if (testSetResultListItem != null) {

            testSetResultListItem.setProgress(testSetStatus.getProgress());
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Settles a test set row from its cases' stored statuses, by precedence. Any case with no
     * status or a canceled result makes the row CANCELED with the continue instructions; otherwise
     * FAILED, SKIPPED, WARNING and PASSED are tried in that order. For example, cases with PASSED,
     * WARNING and FAILURE results give FAILED.
     */
    public synchronized void updateListItemTestSetFinished(TestSetStatus testSetStatus) {

        Log.d(TAG, "updateListItemTestSetFinished()", "Updating Diagnostics test set result list item.");

        int issues = 0;

        // Once a set finishes, the running-case line no longer appears on any test set row.
        mCurrentTestCase = null;

        TestSet testSet = testSetStatus.getTestSet();

        AnalyzeResultListItem testSetResultListItem = getTestSetResultListItem(testSet);
        if (testSetResultListItem != null) {

            testSetResultListItem.setInProgress(false);
            testSetResultListItem.setProgress(100);

            // Passing null matches a requested case of this set that never reported, so an
            // incomplete set is shown as canceled.
            if (hasTestCaseResult(null, testSet)
                    || hasTestCaseResult(TestCaseResult.TCR_CANCELED, testSet)) {

                testSetResultListItem.setAnalyzeResult(AnalyzeResult.CANCELED);
                testSetResultListItem.setSummary(getContext().getString(R.string.diagnostics_continue_instructions));

            } else if (hasTestCaseResult(TestCaseResult.TCR_FAILURE, testSet)) {

                testSetResultListItem.setAnalyzeResult(AnalyzeResult.FAILED);

            } else if (hasTestCaseResult(TestCaseResult.TCR_SKIPPED, testSet)) {

                testSetResultListItem.setAnalyzeResult(AnalyzeResult.SKIPPED);

            } else if (hasTestCaseResult(TestCaseResult.TCR_WARNING, testSet)) {

                testSetResultListItem.setAnalyzeResult(AnalyzeResult.WARNING);

            } else if (hasTestCaseResult(TestCaseResult.TCR_PASSED, testSet)) {

                testSetResultListItem.setAnalyzeResult(AnalyzeResult.PASSED);
            }

            // Failed and warning sets get an issue count: each stored status of this set with a
            // FAILURE or WARNING result counts once. For example, one failure and two warnings
            // give 3.
            if (testSetResultListItem.getAnalyzeResult() == AnalyzeResult.FAILED
                    || testSetResultListItem.getAnalyzeResult() == AnalyzeResult.WARNING) {

                for (TestCaseStatus status : mTestCaseStatuses.values()) {

                    if (TestCase.getTestSet(status.getTestCase()) == testSet
                            && (status.getTestCaseResult() == TestCaseResult.TCR_FAILURE
                            || status.getTestCaseResult() == TestCaseResult.TCR_WARNING)) {

                        issues++;
                    }
                }

                // A count of exactly 1 is formatted as the number followed by the singular word in
                // the default locale; larger counts pass the number as a format argument to the
                // plural string resource.
                if (issues == 1) {

                    testSetResultListItem.setSummary(String.format(Locale.getDefault(),
                            "%d %s",
                            issues,
                            getContext().getString(R.string.issue))
                    );

                } else if (issues > 1) {

                    testSetResultListItem.setSummary(getContext().getString(R.string.issues,
                            issues
                    ));
                }
            }
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Names the check as current only when it belongs to mVerifyChecks, and stores its status only
     * when it must pass. Neither step notifies the adapter, so the name appears on the next
     * redraw.
     */
    public synchronized void updateListItemVerifyCheckStarted(VerifyCheckStatus status, boolean mustPass) {

        Log.d(TAG, "updateListItemVerifyCheckStarted()", "Updating Verify check results.");

        if (mVerifyChecks.contains(status.getCheckType())) {
            mCurrentVerifyCheck = status.getCheckType();
        }

        if (mustPass) {
            mVerifyCheckStatuses.put(status.getCheckType(), status);
        }
    }




    /**
     * Stores the status of a must-pass check; no row is redrawn.
     */
    public synchronized void updateListItemVerifyCheckProgress(VerifyCheckStatus status, boolean mustPass) {

        Log.d(TAG, "updateListItemVerifyCheckProgress()", "Updating Verify check results.");

        if (mustPass) {
            mVerifyCheckStatuses.put(status.getCheckType(), status);
        }
    }




    /**
     * Stores a must-pass status, then recomputes either the placeholder's progress or the verify
     * row's progress from the number of stored statuses.
     */
    public synchronized void updateListItemVerifyCheckFinished(VerifyCheckStatus status, boolean mustPass) {

        Log.d(TAG, "updateListItemVerifyCheckFinished()", "Updating Verify check results.");

        if (mustPass) {

            mVerifyCheckStatuses.put(status.getCheckType(), status);
        }

        if (isDummyOperation()) {

            updateDummyOperationListItem();

        } else {

            updateListItemVerifyOperationProgress();
        }
    }




    /**
     * Clears stored check statuses first so that counts and issues from an earlier verify run do
     * not carry over, then resets the verify row to 0% in progress.
     */
    public synchronized void updateListItemVerifyOperationStarted() {

        Log.d(TAG, "updateListItemVerifyOperationStarted()", "Updating Verify operation results list item.");

        mVerifyCheckStatuses.clear();

        AnalyzeResultListItem verifyResultListItem = getVerifyResultListItem();
        if (verifyResultListItem != null) {

            verifyResultListItem.setInProgress(true);
            verifyResultListItem.setProgress(0);
            verifyResultListItem.setSummary("");
            verifyResultListItem.setAnalyzeResult(AnalyzeResult.UNKNOWN);
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Computes the percentage of supported checks that have a stored status, ignoring statuses of
     * checks outside mVerifyChecks. The verify row only exists when mVerifyChecks has entries, so
     * the divisor is positive whenever the row is found. For example, 4 supported checks with 3
     * stored statuses give (3 / 4) * 100 = 75.
     */
    private synchronized void updateListItemVerifyOperationProgress() {

        Log.d(TAG, "updateListItemVerifyOperationProgress()", "Updating verify operation results list item.");

        AnalyzeResultListItem verifyResultListItem = getVerifyResultListItem();
        if (verifyResultListItem != null) {

            int verifyResultCount = 0;
            for (CheckType checkType : mVerifyCheckStatuses.keySet()) {

                if (mVerifyChecks.contains(checkType)) {
                    verifyResultCount++;
                }
            }

            int progress = (int) (((float) verifyResultCount / (float) mVerifyChecks.size()) * 100);
            verifyResultListItem.setProgress(progress);
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Completes the verify row. It becomes WARNING with an empty summary when any stored status
     * counts as an issue, and PASSED otherwise, including when no must-pass status was stored. The
     * current check name is cleared either way.
     */
    public synchronized void updateListItemVerifyOperationFinished() {

        Log.d(TAG, "updateListItemVerifyOperationFinished()", "Updating verify operation results list item.");

        mCurrentVerifyCheck = null;

        AnalyzeResultListItem verifyResultListItem = getVerifyResultListItem();
        if (verifyResultListItem != null) {

            verifyResultListItem.setInProgress(false);
            verifyResultListItem.setProgress(100);

            if (hasVerifyIssues()) {

                verifyResultListItem.setSummary("");
                verifyResultListItem.setAnalyzeResult(AnalyzeResult.WARNING);

            } else {

                verifyResultListItem.setAnalyzeResult(AnalyzeResult.PASSED);
            }
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Only logs; the grading row is not put into progress here or in
     * updateListItemGradingOperationProgress.
     */
    public synchronized void updateListItemGradingOperationStarted() {

        Log.d(TAG, "updateListItemGradingOperationStarted()", "Updating Grading operation results list item.");
    }




    public synchronized void updateListItemGradingOperationProgress() {

        Log.d(TAG, "updateListItemGradingOperationProgress()", "Updating Grading operation results list item.");
    }




    /**
     * Maps the grading outcome onto the row: PASSED and CANCELED carry over, and every other value
     * becomes FAILED. Unlike the other updates, this one notifies the adapter only when a grading
     * row exists.
     */
    public synchronized void updateListItemGradingOperationFinished(GradingResult result) {

        Log.d(TAG, "updateListItemGradingOperationFinished()", "Updating Grading operation results list item.");

        AnalyzeResultListItem gradingResultListItem = getGradingResultListItem();
        if (gradingResultListItem != null) {

            gradingResultListItem.setInProgress(false);
            gradingResultListItem.setProgress(100);

            if (result == GradingResult.PASSED) {
                gradingResultListItem.setAnalyzeResult(AnalyzeResult.PASSED);

            } else if (result == GradingResult.CANCELED) {
                gradingResultListItem.setAnalyzeResult(AnalyzeResult.CANCELED);

            } else {
                gradingResultListItem.setAnalyzeResult(AnalyzeResult.FAILED);
            }

            mListViewItemAdapter.notifyDataSetChanged();
        }
    }




    /**
     * Progress is the number of stored test case and check statuses over
     * mTotalDummyOperationItems, and a total of 0 gives 100 at once. For example, a total of 4
     * with 2 stored check statuses gives (2 / 4) * 100 = 50. Only at exactly 100 does the row
     * switch to the analyzed title and PASSED. Callers only invoke this in placeholder mode, so
     * the row is non-null.
     */
    private synchronized void updateDummyOperationListItem() {

        int progress;

        if (mTotalDummyOperationItems == 0) {

            progress = 100;

        } else {

            progress = (int) (((float) ((mVerifyCheckStatuses.size() + mTestCaseStatuses.size()))
                    / mTotalDummyOperationItems) * 100);
        }

        mDummyOperationListItem.setProgress(progress);

        if (progress == 100) {

            mDummyOperationListItem.setInProgress(false);
            mDummyOperationListItem.setTitle(getContext().getString(R.string.device_analyzed));
            mDummyOperationListItem.setAnalyzeResult(AnalyzeResult.PASSED);
        }

        mListViewItemAdapter.notifyDataSetChanged();
    }




    /**
     * Returns null for checks that passed or are not supported; the verify row uses that null to
     * skip them. For any other status, the text comes from OnTheFlyUtils, built from the check
     * status, the error code converted by ErrorCode.fromInteger, and the check type.
     */
    private String getVerifyResultInstructions(VerifyCheckStatus status) {

        CheckStatus checkStatus = status.getCheckStatus();

        if (checkStatus == CheckStatus.NOT_SUPPORTED
                || checkStatus == CheckStatus.PASSED) {

            return null;
        }

        return OnTheFlyUtils.getVerifyStatusString(getContext(),
                checkStatus,
                ErrorCode.fromInteger(status.getErrorCode()),
                status.getCheckType()
        );
    }




    /**
     * Scans the requested cases of the given set in mTestCases order. A null testCaseResult
     * matches a case with no stored status; any other value matches a stored status with that
     * result. A set with no requested cases yields false.
     */
    private boolean hasTestCaseResult(TestCaseResult testCaseResult, TestSet testSet) {

        Log.d(TAG, "hasTestCaseResult()", "Checking if test case result '" + testCaseResult
                + "' is found from test set: " + testSet);

        for (TestCase testCase : mTestCases) {

            if (TestCase.getTestSet(testCase) != testSet)
                continue;

            TestCaseStatus status = mTestCaseStatuses.get(testCase);

            if ((testCaseResult == null && status == null)
                    || (status != null && status.getTestCaseResult() == testCaseResult)) {

                return true;
            }
        }

        return false;
    }




    /**
     * A status is only fine when its error code is 0 and its check status is PASSED or
     * NOT_SUPPORTED; anything else is an issue. An empty map yields false.
     */
    private boolean hasVerifyIssues() {

        Log.d(TAG, "hasVerifyIssues()", "Checking if verify check issues have been found.");

        for (VerifyCheckStatus status : mVerifyCheckStatuses.values()) {

            if (status.getErrorCode() == 0
                    && (status.getCheckStatus() == CheckStatus.PASSED
                    || status.getCheckStatus() == CheckStatus.NOT_SUPPORTED)) {

                continue;
            }

            return true;
        }

        return false;
    }




    private boolean isDummyOperation() {
        return mDummyOperationListItem != null;
    }




    /**
     * Fills the placeholder row. While it is in progress, this returns a test_result_view whose
     * bar shows the placeholder's percentage. Once it is done, the summary and status are set on
     * the row itself and null is returned as the custom view.
     */
    private View getDummyOperationResultListItemView(AnalyzeListViewItem customListViewItem) {


        customListViewItem.setTitle(mDummyOperationListItem.getTitle());


        if (mDummyOperationListItem.isInProgress()) {


            customListViewItem.setActive();


            View view = LayoutInflater.from(getContext()).inflate(R.layout.test_result_view, customListViewItem, false);


            ProgressBar progressBar = view.findViewById(R.id.test_result_progress_bar);
            progressBar.setProgress(mDummyOperationListItem.getProgress());

            return view;
        }


        customListViewItem.setSummary(mDummyOperationListItem.getSummary());
        switch (mDummyOperationListItem.getAnalyzeResult()) {
            case PASSED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.PASSED);
                break;

            case WARNING:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.WARNING);
                break;

            case FAILED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.FAILED);
                break;

            case SKIPPED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.SKIPPED);
                break;

            case CANCELED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.CANCELED);
                break;
        }

        return null;
    }




    /**
     * Builds a top-level row according to its state. In-progress rows get a progress layout and
     * are scrolled into view. Finished test set rows get a status and, for results worth opening,
     * an arrow and a click handler. A finished row without a test set gets the verify layout,
     * which lists instructions only when the result is WARNING.
     */
    private View getOperationResultListItemView(final int index, AnalyzeListViewItem customListViewItem) {


        final AnalyzeResultListItem listItemData = mOperationResultListItems.get(index);
        if (listItemData == null) {
            return null;
        }


        customListViewItem.setTitle(listItemData.getTitle());


        if (listItemData.isInProgress()) {


            customListViewItem.setActive();
            // Scrolling on each rebuild keeps the running row on screen as the run moves down the
            // list.
            smoothScrollToPosition(index);


            if (listItemData.getTestSet() != null) {


                View view = LayoutInflater.from(getContext()).inflate(R.layout.test_result_view, customListViewItem, false);


                ProgressBar progressBar = view.findViewById(R.id.test_result_progress_bar);
                progressBar.setProgress(listItemData.getProgress());


                // The running-case line appears only on the row of the set that owns the running
                // case.
                if (mCurrentTestCase != null) {

                    TestSet testSet = TestCase.getTestSet(mCurrentTestCase);
                    if (testSet == listItemData.getTestSet()) {

                        String testCaseName = TestCaseUtils.INSTANCE.getTestCaseName(mCurrentTestCase, getContext());

                        TextView statusTextView = view.findViewById(R.id.test_result_text_view);
                        statusTextView.setText(getContext().getString(R.string.testing, testCaseName));
                    }
                }

                return view;
            }


            // In-progress rows without a test set use the verify layout, showing the progress bar
            // and, when known, the name of the check being run.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.verify_result_view, customListViewItem, false);


            ProgressBar progressBar = view.findViewById(R.id.verify_result_progress_bar);
            progressBar.setProgress(listItemData.getProgress());


            if (mCurrentVerifyCheck != null) {

                TextView statusTextView = view.findViewById(R.id.verify_result_text_view);
                statusTextView.setText(getContext().getString(R.string.checking, OnTheFlyUtils.getCheckName(getContext(), mCurrentVerifyCheck)));
            }


            // The recheck button is hidden while checks run; it is only shown further down, on a
            // finished row with a WARNING result.
            View recheckBtn = customListViewItem.findViewById(R.id.analyze_list_view_item_recheck_button);
            recheckBtn.setVisibility(View.GONE);

            return view;
        }


        customListViewItem.setSummary(listItemData.getSummary());
        switch (listItemData.getAnalyzeResult()) {
            case PASSED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.PASSED);
                break;

            case WARNING:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.WARNING);
                break;

            case FAILED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.FAILED);
                break;

            case SKIPPED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.SKIPPED);
                break;

            case CANCELED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.CANCELED);
                break;
        }


        // Finished test set rows return null as the custom view, so only the status, summary and
        // optional arrow are shown.
        if (listItemData.getTestSet() != null) {


            // Sets with any outcome except PASSED open with showResult true; the arrow icon
            // signals that the row can be tapped.
            if (listItemData.getAnalyzeResult() == AnalyzeResult.FAILED
                    || listItemData.getAnalyzeResult() == AnalyzeResult.WARNING
                    || listItemData.getAnalyzeResult() == AnalyzeResult.CANCELED
                    || listItemData.getAnalyzeResult() == AnalyzeResult.SKIPPED) {

                customListViewItem.setRightIconImage(ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_keyboard_arrow_right));

                customListViewItem.setOnClickListener(v -> {
                    AnalyzeListViewListener listener = mAnalyzeListViewListener;
                    if (listener != null) {
                        listener.onTestSetSelected(listItemData.getTestSet(),
                                true
                        );
                    }
                });

                return null;
            }


            // A passed battery set can also be opened, with showResult false; other passed sets
            // get no click handler.
            if (listItemData.getAnalyzeResult() == AnalyzeResult.PASSED
                    && listItemData.testSet == TestSet.TS_BATTERY) {

                customListViewItem.setRightIconImage(ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_keyboard_arrow_right));

                customListViewItem.setOnClickListener(v -> {
                    AnalyzeListViewListener listener = mAnalyzeListViewListener;
                    if (listener != null) {
                        listener.onTestSetSelected(listItemData.getTestSet(),
                                false
                        );
                    }
                });
            }
            return null;
        }


        // Verify operation item: list the instructions of every check with an issue
        View view = LayoutInflater.from(getContext()).inflate(R.layout.verify_result_view, customListViewItem, false);


        // On the finished layout the progress bar and status line are hidden, leaving room for the
        // instruction rows.
        ProgressBar progressBar = view.findViewById(R.id.verify_result_progress_bar);
        progressBar.setVisibility(View.GONE);


        TextView textView = view.findViewById(R.id.verify_result_text_view);
        textView.setVisibility(View.GONE);


        // Only a WARNING result, which updateListItemVerifyOperationFinished sets when issues
        // exist, shows the recheck button and the instruction rows. A PASSED, CANCELED or FAILED
        // row without a test set returns the empty layout.
        if (listItemData.getAnalyzeResult() == AnalyzeResult.WARNING) {


            View recheckBtn = customListViewItem.findViewById(R.id.analyze_list_view_item_recheck_button);


            recheckBtn.setVisibility(View.VISIBLE);


            recheckBtn.setOnClickListener(v -> {
                AnalyzeListViewListener listener = mAnalyzeListViewListener;
                if (listener != null) {
                    listener.onRecheckClicked();
                }
            });


            LinearLayout resultLinearLayout = view.findViewById(R.id.verify_result_linear_layout);

            // Adds one row per stored status that has instructions, following the map's iteration
            // order rather than the order of mVerifyChecks. Tapping a row reports that check type
            // to the listener.
            for (VerifyCheckStatus status : mVerifyCheckStatuses.values()) {

                final String instructions = getVerifyResultInstructions(status);
                if (instructions == null)
                    continue;


                View rowView = LayoutInflater.from(getContext()).inflate(R.layout.verify_result_list_view_row_item, resultLinearLayout, false);


                rowView.setOnClickListener(v -> {
                    AnalyzeListViewListener listener = mAnalyzeListViewListener;
                    if (listener != null) {
                        listener.onVerifyCheckSelected(status.getCheckType());
                    }
                });


                // The outer textView variable is reused to point at the inflated row's own text
                // view.
                textView = rowView.findViewById(R.id.verify_result_text_view);
                textView.setText(instructions);


                ImageView instructIndicator = rowView.findViewById(R.id.verify_instruction_indicator);
                instructIndicator.setVisibility(View.VISIBLE);


                resultLinearLayout.addView(rowView);
            }
        }

        return view;
    }




    /**
     * Builds a test case row. While in progress it shows the bar and the case name. Once finished
     * it shows the summary, any instance data, the battery stress layout for that case, and the
     * status; results other than PASSED also get a refresh icon whose retry handler asks the
     * listener to rerun the case.
     */
    private View getTestCaseResultListItemView(final int index, AnalyzeListViewItem customListViewItem) {


        AnalyzeResultListItem listItemData = mTestCaseResultListItems.get(index);
        if (listItemData == null) {
            return null;
        }


        customListViewItem.setTitle(listItemData.getTitle());


        if (listItemData.isInProgress()) {


            customListViewItem.setActive();
            smoothScrollToPosition(index);


            View view = LayoutInflater.from(getContext()).inflate(R.layout.test_result_view, customListViewItem, false);


            ProgressBar progressBar = view.findViewById(R.id.test_result_progress_bar);
            progressBar.setProgress(listItemData.getProgress());


            String testCaseName = TestCaseUtils.INSTANCE.getTestCaseName(listItemData.testCase, getContext());

            TextView statusTextView = view.findViewById(R.id.test_result_text_view);
            statusTextView.setText(getContext().getString(R.string.testing, testCaseName));

            return view;
        }


        customListViewItem.setSummary(listItemData.getSummary());


        // This is null when no instance data was reported for this case, and it is passed on as
        // is.
        BaseTest instanceData = mInstanceData.get(listItemData.testCase);
        customListViewItem.processInstanceData(instanceData);


        if (listItemData.testCase == TestCase.TC_BATTERY_STRESS) {
            customListViewItem.setupBatteryResultView();
        }

        switch (listItemData.getAnalyzeResult()) {
            case PASSED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.PASSED);
                break;

            case WARNING:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.WARNING);
                break;

            case FAILED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.FAILED);
                break;

            case SKIPPED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.SKIPPED);
                break;

            case CANCELED:
                customListViewItem.setStatus(AnalyzeListViewItem.Status.CANCELED);
                break;
        }


        if (listItemData.getAnalyzeResult() == AnalyzeResult.FAILED
                || listItemData.getAnalyzeResult() == AnalyzeResult.WARNING
                || listItemData.getAnalyzeResult() == AnalyzeResult.CANCELED
                || listItemData.getAnalyzeResult() == AnalyzeResult.SKIPPED) {

            customListViewItem.setRightIconImage(ContextCompat.getDrawable(getContext(),
                    R.drawable.ic_refresh));

            // The test case is read when the retry fires, and nothing is sent when the row has no
            // case or no listener is set.
            customListViewItem.setRetryClickListener(() -> {

                final TestCase testCase = listItemData.getTestCase();

                if (testCase != null) {

                    final AnalyzeListViewListener listener = mAnalyzeListViewListener;
                    if (listener != null) {
                        listener.onTestCaseSelected(testCase);
                    }
                }
            });
            return null;
        }

        return null;
    }




    // Animates the item's progress to 100 in steps so very short tests are still visible
    private void delayItemUI(final AnalyzeResultListItem item, final ListViewItemAdapter adapter) {

        // Runs on a new thread so the 50 ms sleeps do not block the caller, which holds the view's
        // lock inside updateListItemTestCaseFinished. Steps 0, 10, ..., 100 make eleven posts over
        // about 550 ms, and a last post clears inProgress so the row switches to its result
        // layout.
        final Thread t = new Thread(() -> {

            // A main-looper handler is used so posts work even when the view is not attached to
            // a window.
            final Handler uiHandler = new Handler(Looper.getMainLooper());

            for (int i = 0; i <= 100; i += 10) {

                final int progress = i;
                uiHandler.post(() -> {
                    item.setProgress(progress);
                    adapter.notifyDataSetChanged();
                });

                try {
                    // An interrupt is logged and the loop goes on with the next step.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "delayItemUI()", "InterruptedException: " + e);
                    e.printStackTrace();
                }
            }

            uiHandler.post(() -> {
                item.setInProgress(false);
                adapter.notifyDataSetChanged();
            });
        });
        t.start();
    }




    /**
     * Keeps the latest instance data per test case id, replacing older data.
     * getTestCaseResultListItemView reads it when a finished row is drawn.
     */
    @Override
    public void onInstanceDataUpdate(BaseTest instanceData) {

        mInstanceData.put(instanceData.getTestCaseId(), instanceData);
    }




    /**
     * Callbacks for taps: retrying a test case, opening a test set, opening a verify check's
     * instructions, and rechecking the device locks.
     */
    public interface AnalyzeListViewListener {

        void onTestCaseSelected(TestCase testCase);

        void onTestSetSelected(TestSet testSet, boolean showResult);

        void onVerifyCheckSelected(CheckType checkType);

        void onRecheckClicked();
    }




    /**
     * Holds only null entries that set the row count; getView sends each position to the view
     * builders of the outer class.
     */
    private class ListViewItemAdapter extends ArrayAdapter<AnalyzeListViewItem> {

        ListViewItemAdapter(final Context context) {

            super(context, 0);
        }




        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {


            // A new row view is built for every position and convertView is ignored, so no layout
            // or click handler carries over from a recycled row.
            AnalyzeListViewItem customListViewItem = new AnalyzeListViewItem(getContext());
            // Rows are numbered from 1, and the final position is flagged through
            // setIsLastListItem.
            customListViewItem.setItemNumber(position + 1, false);
            customListViewItem.setIsLastListItem(position == getCount() - 1);


            // Placeholder mode takes precedence over the displayed test set; otherwise
            // mDisplayedTestSet picks between the operation rows and the test-case rows.
            if (isDummyOperation()) {

                View resultView = getDummyOperationResultListItemView(customListViewItem);
                customListViewItem.setCustomView(resultView);

                return customListViewItem;
            }


            if (mDisplayedTestSet == null) {

                View resultView = getOperationResultListItemView(position, customListViewItem);
                customListViewItem.setCustomView(resultView);

                return customListViewItem;
            }


            View resultView = getTestCaseResultListItemView(position, customListViewItem);
            customListViewItem.setCustomView(resultView);

            return customListViewItem;
        }
    }
}
