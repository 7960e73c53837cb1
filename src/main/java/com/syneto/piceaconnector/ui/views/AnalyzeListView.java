/*
 * A ListView that shows the progress and outcome of a device analysis: one row per diagnostics
 * test set, an optional grading row, an optional device-locks row, or, when none of these apply, a
 * single overall "analyzing" row. populate builds the top-level rows. The diagnostics, verify and
 * grading update methods record each reported status in shared maps, change the matching row and
 * call notifyDataSetChanged. The adapter holds only placeholders and builds each row from the
 * model lists by position, choosing a renderer from the analyzing and drill-in state. showTestSet
 * and clearDisplayedTestSet switch between the per-case rows of one test set and the top-level
 * rows, and taps are passed on through AnalyzeListViewListener.
 */
package com.syneto.piceaconnector.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.ui.GradingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import diagnostics.DiagnosticsModel;
import diagnostics.DiagnosticsService;

import consent.ConsentHelper;

import testinfo.TestCaseInfo;

import verify.VerifyResult;
import verify.VerifyCheck;
import verify.VerifyCheckType;
import verify.VerifyService;

import grading.GradingResult;

import teststatus.TestCaseStatus;
import teststatus.TestSetStatus;

import verifystatus.VerifyCheckStatus;

import logging.Logger;

public class AnalyzeListView extends ListView implements DiagnosticsService.Listener {

    /**
     * Holds one placeholder per visible row; the real row data lives in items or displayedItems at
     * the same position.
     */
    private ListItemAdapter adapter;
    private DiagnosticsService diagnosticsManager;
    private VerifyService verifyManager;
    /**
     * Top-level rows in display order: test set headers first, then the grading row, then either
     * the device-locks row or the single analyzing row.
     */
    private final ArrayList<ResultListItem> items = new ArrayList<>();
    /**
     * Per-test-case rows of the drilled-into test set, rebuilt by showTestSet; findResultItem
     * searches only this list.
     */
    private final ArrayList<ResultListItem> displayedItems = new ArrayList<>();
    /**
     * Number of checks plus test cases the analyzing row waits for; set only in the analyzing
     * branch of populate.
     */
    private int progressTotal = 0;
    /**
     * Non-null exactly while the view is in single analyzing-row mode; isAnalyzing tests this
     * field.
     */
    private ResultListItem analyzingDeviceItem;
    /**
     * Test case last reported as started; its title is shown under the loading header of its own
     * test set and cleared when a test set finishes.
     */
    private DiagnosticsModel.TestCase currentTestCase;
    /**
     * Null while the top-level rows are shown; otherwise the test set whose case rows are
     * displayed.
     */
    private DiagnosticsModel.TestSet displayedTestSet;
    /**
     * Locked check currently running, named under the loading device-locks row; cleared when the
     * verify operation finishes.
     */
    private VerifyCheck currentVerifyCheck;
    /**
     * Latest status per test case from any started, progress or finished update, so each case has
     * at most one entry; read by the progress, summary and drill-in logic.
     */
    private final ConcurrentHashMap<DiagnosticsModel.TestCase, TestCaseStatus> testCaseResults = new ConcurrentHashMap<>();
    /**
     * Latest status per verify check, recorded only for silent updates and cleared when a verify
     * operation starts; it can hold checks outside verifyChecks.
     */
    private final ConcurrentHashMap<VerifyCheck, VerifyCheckStatus> verifyCheckResults = new ConcurrentHashMap<>();
    /**
     * Test cases from the last populate that the diagnostics service lists under their own test
     * set.
     */
    private final ArrayList<DiagnosticsModel.TestCase> testCases = new ArrayList<>();
    /**
     * Checks from the last populate that the verify service reports as locked; non-empty exactly
     * when the device-locks row exists.
     */
    private final ArrayList<VerifyCheck> verifyChecks = new ArrayList<>();
    /**
     * Test case info from the diagnostics service; reset does not clear it, so info loaded for
     * earlier runs stays available.
     */
    private HashMap<DiagnosticsModel.TestCase, TestCaseInfo> testCaseInfos = new HashMap<>();
    private AnalyzeListViewListener listener;

    public AnalyzeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Clears all previous state and rebuilds the top-level rows; it does not attach the adapter,
     * since within this class only setAdapterItemList does that.
     */
    public void populate(ArrayList<DiagnosticsModel.TestSet> testSetList, ArrayList<DiagnosticsModel.TestCase> testCaseList, ArrayList<VerifyCheck> verifyCheckList, ArrayList<GradingResult> gradingResultList) {
        reset();
        // One header row per test set, in testSetList order, and only for sets with at least one
        // listed case that the service also offers; the break keeps it to a single row per set.
        for (DiagnosticsModel.TestSet testSet: testSetList) {
            for (DiagnosticsModel.TestCase testCase: testCaseList) {
                if (DiagnosticsModel.TestCase.testSetOf(testCase) == testSet && diagnosticsManager.getTestCases(testSet).contains(testCase)) {
                    ResultListItem item = new ResultListItem();
                    item.setTitle(diagnosticsManager.getTestSetTitle(testSet));
                    item.setTestSet(testSet);
                    items.add(item);
                    break;
                }
            }
        }
        // Filtered separately from the header loop because a case may be offered for a set missing
        // from testSetList.
        List<DiagnosticsModel.TestCase> availableTestCases = new ArrayList<>();
        for (DiagnosticsModel.TestCase testCase: testCaseList) {
            DiagnosticsModel.TestSet testSet = DiagnosticsModel.TestCase.testSetOf(testCase);
            if (diagnosticsManager.getTestCases(testSet).contains(testCase)) availableTestCases.add(testCase);
        }
        testCases.addAll(availableTestCases);

        // A null or empty grading list adds no grading row.
        if (gradingResultList != null && !gradingResultList.isEmpty()) {
            ResultListItem resultListItem = new ResultListItem();
            resultListItem.setTitle(getContext().getString(R.string.title_grading));
            resultListItem.setKind(ItemKind.GRADING);
            items.add(resultListItem);
        }

        // Only the checks the verify service reports as locked are kept, and they get one shared
        // row whose kind stays UNKNOWN with no test set, which is how getVerifyResultListItem
        // finds it.
        List<VerifyCheck> lockedChecks = verifyManager.getLockedChecks();
        for (VerifyCheck verifyCheck: verifyCheckList) {
            if (lockedChecks.contains(verifyCheck)) verifyChecks.add(verifyCheck);
        }
        if (!verifyChecks.isEmpty()) {
            ResultListItem resultListItem = new ResultListItem();
            resultListItem.setTitle(getContext().getString(R.string.device_locks));
            items.add(resultListItem);
        } else {
            // Nothing to list separately: show a single item with the overall analysis progress
            if (availableTestCases.isEmpty() && gradingResultList != null && gradingResultList.isEmpty())  {
                progressTotal = verifyCheckList.size() + testCaseList.size();
                analyzingDeviceItem = new ResultListItem();
                analyzingDeviceItem.setLoading(true);
                analyzingDeviceItem.setTitle(getContext().getString(R.string.analyzing_device));
                items.add(analyzingDeviceItem);
            }
        }
    }

    /**
     * Every lookup helper returns null while this is true, so in that mode updates reach only the
     * analyzing row.
     */
    private boolean isAnalyzing() {
        return analyzingDeviceItem != null;
    }

    /**
     * Static helpers run from the posted lambdas, so they take the row and adapter as arguments
     * and touch no view state beyond them.
     */
    private static void setItemProgress(ResultListItem item, int progress, ListItemAdapter adapter) {
        item.setProgress2(progress);
        adapter.notifyDataSetChanged();
    }

    private static void stopItemLoading(ResultListItem item, ListItemAdapter adapter) {
        item.setLoading(false);
        adapter.notifyDataSetChanged();
    }

    // Runs on a background thread and fills the item's progress bar in steps on the UI thread
    private void animateItemProgress(ResultListItem item, ListItemAdapter adapter) {
        // The handler is bound to the main looper and is taken before the loop, so the posts go
        // to the UI thread even though this runs on a background thread.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // Posts 11 steps (0, 10, …, 100) about 50 ms apart. The copy into currentProgress is
        // needed because the lambda can capture only an effectively final value.
        int progress = 0;
        while (progress <= 100) {
            int currentProgress = progress;
            uiHandler.post(() -> setItemProgress(item, currentProgress, adapter));
            progress += 10;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        uiHandler.post(() -> stopItemLoading(item, adapter));
    }

    /**
     * Passes show = true for the row's test set; the view argument is not used.
     */
    private void notifyTestSetSelected(ResultListItem item, View view) {
        if (listener != null) listener.onTestSetSelected(item.getTestSet(), true);
    }

    /**
     * Passes show = false through the same listener method; it is wired only to a passed battery
     * test set row.
     */
    private void notifyTestSetDeselected(ResultListItem item, View view) {
        if (listener != null) listener.onTestSetSelected(item.getTestSet(), false);
    }

    private void notifyRecheckClicked(View view) {
        if (listener != null) listener.onRecheckClicked();
    }

    private void notifyVerifyCheckSelected(VerifyCheckStatus verifyCheckStatus, View view) {
        if (listener != null) listener.onVerifyCheckSelected(verifyCheckStatus.getCheck());
    }

    /**
     * Rows without a test case, such as test set headers, send nothing.
     */
    private void notifyTestCaseSelected(ResultListItem item) {
        DiagnosticsModel.TestCase testCase = item.getTestCase();
        if (testCase != null && listener != null) listener.onTestCaseSelected(testCase);
    }

    /**
     * Keeps listener, adapter and testCaseInfos; everything that describes one populate run is
     * dropped.
     */
    private void reset() {
        progressTotal = 0;
        analyzingDeviceItem = null;
        currentTestCase = null;
        displayedTestSet = null;
        currentVerifyCheck = null;
        items.clear();
        displayedItems.clear();
        testCaseResults.clear();
        verifyCheckResults.clear();
        testCases.clear();
        verifyChecks.clear();
    }

    /**
     * Only called in analyzing mode, so analyzingDeviceItem is non-null here. Progress counts
     * distinct checks and cases that have reported anything: with progressTotal 5 and 3 map
     * entries it is (int)(0.6 × 100) = 60. A total of 0 counts as done at once.
     */
    private synchronized void updateDiagnosticsProgress() {
        int progress;
        if (progressTotal == 0) {
            progress = 100;
        } else {
            progress = (int) (((float) (verifyCheckResults.size() + testCaseResults.size()) / progressTotal) * 100);
        }
        analyzingDeviceItem.setProgress2(progress);
        // Only an exact 100 turns the row into the finished, passed "device analyzed" state.
        if (progress == 100) {
            analyzingDeviceItem.setLoading(false);
            analyzingDeviceItem.setTitle(getContext().getString(R.string.device_analyzed));
            analyzingDeviceItem.setStatus(ResultStatus.PASSED);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The divisor cannot be zero when a row is found, because the device-locks row exists only
     * when verifyChecks is non-empty. With 3 locked checks and 1 of them recorded, the bar shows
     * 33.
     */
    private synchronized void updateVerifyProgress() {
        Logger.e("AnalyzeListView", "updateListItemVerifyOperationProgress()", "Updating verify operation results list item.");
        ResultListItem resultListItem = getVerifyResultListItem();
        if (resultListItem != null) {
            int progress = 0;
            // Recorded checks that are not locked are skipped, so they do not push the bar ahead.
            for (VerifyCheck verifyCheck: verifyCheckResults.keySet()) {
                if (verifyChecks.contains(verifyCheck)) progress += 1;
            }
            resultListItem.setProgress2((int) (((float) progress / verifyChecks.size()) * 100));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The grading row is the only one with kind GRADING and no test set.
     */
    private ResultListItem getGradingResultListItem() {
        if (!isAnalyzing()) {
            for (ResultListItem item: items) {
                if (item.getTestSet() == null && item.getKind() == ItemKind.GRADING) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Matches the first row with no test set that is not the grading row; outside analyzing mode
     * only the device-locks row fits.
     */
    private ResultListItem getVerifyResultListItem() {
        if (!isAnalyzing()) {
            for (ResultListItem item: items) {
                if (item.getTestSet() == null && item.getKind() != ItemKind.GRADING) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Each call starts its own thread; the thread ends after its final post.
     */
    private void startProgressAnimation(ResultListItem item, ListItemAdapter adapter) {
        new Thread(() -> animateItemProgress(item, adapter)).start();
    }

    /**
     * The adapter uses this for every position while analyzing, which is fine because that mode
     * has exactly one row. It returns a progress view while loading, and otherwise null with only
     * the status icon set.
     */
    private View getAnalyzingView(ResultItemView itemView) {
        View customView = null;
        itemView.setTitle(analyzingDeviceItem.getTitle());
        if (analyzingDeviceItem.isLoading()) {
            itemView.showProgress();
            customView = LayoutInflater.from(getContext()).inflate(R.layout.test_result_view, itemView, false);
            ProgressBar progressBar = customView.findViewById(R.id.test_result_progress_bar);
            progressBar.setProgress(analyzingDeviceItem.getProgress());
        } else {
            itemView.setSummary(analyzingDeviceItem.getSummary());
            // UNKNOWN falls to default and leaves the row with no status icon.
            switch (analyzingDeviceItem.getStatus()) {
                case PASSED:
                    itemView.setStatus(ResultItemView.Status.PASSED);
                    break;
                case FAILED:
                    itemView.setStatus(ResultItemView.Status.FAILED);
                    break;
                case WARNING:
                    itemView.setStatus(ResultItemView.Status.WARNING);
                    break;
                case SKIPPED:
                    itemView.setStatus(ResultItemView.Status.SKIPPED);
                    break;
                case CANCELED:
                    itemView.setStatus(ResultItemView.Status.CANCELED);
                    break;
                default:
                    break;
            }
        }
        return customView;
    }

    /**
     * Renders top-level rows. Loading rows get a progress view that depends on whether they are a
     * test set header or the device-locks row. Finished rows get a status, and test set headers
     * also get a tap target. The remaining rows get the verify layout with its bar hidden.
     */
    private View getItemView(int position, ResultItemView itemView) {
        View customView = null;
        ResultListItem item = items.get(position);
        if (item == null) return null;
        itemView.setTitle(item.getTitle());
        if (item.isLoading()) {
            itemView.showProgress();
            // Scrolls on every bind of a loading row, which keeps the running row on screen as
            // updates arrive.
            smoothScrollToPosition(position);
            if (item.getTestSet() != null) {
                customView = LayoutInflater.from(getContext()).inflate(R.layout.test_result_view, itemView, false);
                ProgressBar progressBar = customView.findViewById(R.id.test_result_progress_bar);
                progressBar.setProgress(item.getProgress());
                // The running case's title appears only under the header of the set that case
                // belongs to.
                if (currentTestCase != null && DiagnosticsModel.TestCase.testSetOf(currentTestCase) == item.getTestSet()) {
                    TextView textView = customView.findViewById(R.id.test_result_text_view);
                    textView.setText(getContext().getString(R.string.testing, diagnosticsManager.getTestCaseTitle(currentTestCase)));
                }
            } else {
                customView = LayoutInflater.from(getContext()).inflate(R.layout.verify_result_view, itemView, false);
                ProgressBar progressBar = customView.findViewById(R.id.verify_result_progress_bar);
                progressBar.setProgress(item.getProgress());
                if (currentVerifyCheck != null) {
                    TextView textView = customView.findViewById(R.id.verify_result_text_view);
                    textView.setText(getContext().getString(R.string.checking, ConsentHelper.getVerifyCheckName(getContext(), currentVerifyCheck)));
                }
                // The recheck button stays hidden while checks are running.
                itemView.findViewById(R.id.analyze_list_view_item_recheck_button).setVisibility(GONE);
            }
        } else {
            itemView.setSummary(item.getSummary());
            switch (item.getStatus()) {
                case PASSED:
                    itemView.setStatus(ResultItemView.Status.PASSED);
                    break;
                case FAILED:
                    itemView.setStatus(ResultItemView.Status.FAILED);
                    break;
                case WARNING:
                    itemView.setStatus(ResultItemView.Status.WARNING);
                    break;
                case SKIPPED:
                    itemView.setStatus(ResultItemView.Status.SKIPPED);
                    break;
                case CANCELED:
                    itemView.setStatus(ResultItemView.Status.CANCELED);
                    break;
                default:
                    break;
            }
            if (item.getTestSet() != null) {
                // A set that ended with issues gets an arrow and opens its case rows with show =
                // true.
                if (item.getStatus() == ResultStatus.FAILED || item.getStatus() == ResultStatus.WARNING || item.getStatus() == ResultStatus.CANCELED || item.getStatus() == ResultStatus.SKIPPED) {
                    itemView.setRightIconImage(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_right));
                    itemView.setOnClickListener(view -> notifyTestSetSelected(item, view));
                } else if (item.getStatus() == ResultStatus.PASSED && item.testSet == DiagnosticsModel.TestSet.TS_BATTERY) {
                    itemView.setRightIconImage(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_right));
                    itemView.setOnClickListener(view -> notifyTestSetDeselected(item, view));
                }
            } else {
                // Grading and device-locks rows both land here. Grading is only ever set to
                // PASSED, CANCELED or FAILED, so only the device-locks row can reach the WARNING
                // branch below.
                customView = LayoutInflater.from(getContext()).inflate(R.layout.verify_result_view, itemView, false);
                customView.findViewById(R.id.verify_result_progress_bar).setVisibility(GONE);
                customView.findViewById(R.id.verify_result_text_view).setVisibility(GONE);
                if (item.getStatus() == ResultStatus.WARNING) {
                    View recheckButton = itemView.findViewById(R.id.analyze_list_view_item_recheck_button);
                    recheckButton.setVisibility(VISIBLE);
                    recheckButton.setOnClickListener(this::notifyRecheckClicked);

                    LinearLayout linearLayout = customView.findViewById(R.id.verify_result_linear_layout);
                    // One tappable row for each recorded check with a message, including checks
                    // that are not locked; passed and unsupported checks add nothing.
                    for (VerifyCheckStatus verifyCheckStatus: verifyCheckResults.values()) {
                        String verifyCheckMessage = getVerifyCheckMessage(verifyCheckStatus);
                        if (verifyCheckMessage != null) {
                            View verifyCheckView = LayoutInflater.from(getContext()).inflate(R.layout.verify_result_list_view_row_item, linearLayout, false);
                            verifyCheckView.setOnClickListener(view -> notifyVerifyCheckSelected(verifyCheckStatus, view));
                            TextView textView = verifyCheckView.findViewById(R.id.verify_result_text_view);
                            textView.setText(verifyCheckMessage);
                            verifyCheckView.findViewById(R.id.verify_instruction_indicator).setVisibility(VISIBLE);
                            linearLayout.addView(verifyCheckView);
                        }
                    }
                }
            }
        }
        return customView;
    }

    /**
     * Fills the adapter with null placeholders so getCount matches the list length; the row data
     * itself is read from items or displayedItems by position in getView.
     */
    private void setAdapterItemList(ArrayList<ResultListItem> itemList) {
        adapter.clear();
        adapter.addAll(new ResultItemView[itemList.size()]);
        setAdapter(adapter);
    }

    /**
     * Compares by reference and finds a row only while that case's test set is drilled into;
     * otherwise case updates change only testCaseResults.
     */
    private ResultListItem findResultItem(DiagnosticsModel.TestCase testCase) {
        for (ResultListItem item: displayedItems) {
            if (item.getTestCase() == testCase) return item;
        }
        return null;
    }

    /**
     * Renders a drilled-in test case row: a progress view with the case title while loading,
     * otherwise its summary, any loaded info and a status.
     */
    private View getDisplayedItemView(int position, ResultItemView itemView) {
        View customView = null;
        ResultListItem item = displayedItems.get(position);
        if (item == null) return null;
        itemView.setTitle(item.getTitle());
        if (item.isLoading()) {
            itemView.showProgress();
            smoothScrollToPosition(position);
            customView = LayoutInflater.from(getContext()).inflate(R.layout.test_result_view, itemView, false);
            ProgressBar progressBar = customView.findViewById(R.id.test_result_progress_bar);
            progressBar.setProgress(item.getProgress());
            TextView textView = customView.findViewById(R.id.test_result_text_view);
            textView.setText(getContext().getString(R.string.testing, diagnosticsManager.getTestCaseTitle(item.testCase)));
        } else {
            itemView.setSummary(item.getSummary());
            // Passes null when no info has arrived for this case yet.
            itemView.setTestCaseInfo(testCaseInfos.get(item.testCase));
            if (item.testCase == DiagnosticsModel.TestCase.TC_BATTERY_STRESS) itemView.showRetestInfo();
            switch (item.getStatus()) {
                case PASSED:
                    itemView.setStatus(ResultItemView.Status.PASSED);
                    break;
                case FAILED:
                    itemView.setStatus(ResultItemView.Status.FAILED);
                    break;
                case WARNING:
                    itemView.setStatus(ResultItemView.Status.WARNING);
                    break;
                case SKIPPED:
                    itemView.setStatus(ResultItemView.Status.SKIPPED);
                    break;
                case CANCELED:
                    itemView.setStatus(ResultItemView.Status.CANCELED);
                    break;
                default:
                    break;
            }
            // Any ended result other than PASSED gets a refresh icon; the retry tap sends this
            // row's test case to the listener.
            if (item.getStatus() == ResultStatus.FAILED || item.getStatus() == ResultStatus.WARNING || item.getStatus() == ResultStatus.CANCELED || item.getStatus() == ResultStatus.SKIPPED) {
                itemView.setRightIconImage(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_refresh));
                itemView.setRetryClickListener(() -> notifyTestCaseSelected(item));
            }
        }
        return customView;
    }

    /**
     * Returns the first top-level row for the set. A set whose header was skipped in populate
     * yields null, so its updates change nothing on screen.
     */
    private ResultListItem findTestSetItem(DiagnosticsModel.TestSet testSet) {
        if (!isAnalyzing()) {
            for (ResultListItem item: items) {
                if (item.getTestSet() == testSet) return item;
            }
        }
        return null;
    }

    /**
     * PASSED and NOT_SUPPORTED yield null, and callers use that null to skip the check entirely.
     */
    private String getVerifyCheckMessage(VerifyCheckStatus verifyCheckStatus) {
        VerifyResult result = verifyCheckStatus.getResult();
        if (result == VerifyResult.NOT_SUPPORTED || result == VerifyResult.PASSED) return null;
        else return ConsentHelper.getVerifyResultMessage(getContext(), result, VerifyCheckType.fromCode(verifyCheckStatus.getCode()), verifyCheckStatus.getCheck());
    }

    /**
     * True if any of the set's cases has the given result. With null it is true when some case of
     * the set has no recorded status yet; for example, set A with cases A1 = FAILURE and A2
     * unreported matches both null and TCR_FAILURE.
     */
    private boolean hasTestCaseResult2(DiagnosticsModel.CaseResult caseResult, DiagnosticsModel.TestSet testSet) {
        Logger.e("AnalyzeListView", "hasTestCaseResult()", "Checking if test case result '" + caseResult + "' is found from test set: " + testSet);

        for (DiagnosticsModel.TestCase testCase: testCases) {
            if (DiagnosticsModel.TestCase.testSetOf(testCase) == testSet) {
                TestCaseStatus caseStatus = testCaseResults.get(testCase);
                if ((caseResult == null && caseStatus == null) || (caseStatus != null && caseStatus.getResult() == caseResult)) return true;
            }
        }
        return false;
    }

    /**
     * A check counts as an issue if its code is non-zero, even when its result is PASSED, or if
     * its result is anything other than PASSED or NOT_SUPPORTED; checks that are not locked are
     * included.
     */
    private boolean hasVerifyIssues2() {
        Logger.e("AnalyzeListView", "hasVerifyIssues()", "Checking if verify check issues have been found.");
        for (VerifyCheckStatus verifyCheckStatus: verifyCheckResults.values()) {
            if (verifyCheckStatus.getCode() != 0 || (verifyCheckStatus.getResult() != VerifyResult.PASSED && verifyCheckStatus.getResult() != VerifyResult.NOT_SUPPORTED)) return true;
        }
        return false;
    }

    /**
     * Both services are fetched through getInstance with this view's context before any populate
     * or update can use them.
     */
    private void initialize() {
        diagnosticsManager = DiagnosticsService.getInstance(getContext());
        verifyManager = VerifyService.getInstance(getContext());
        adapter = new ListItemAdapter(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The view is registered with the diagnostics service while it is attached, so test case
        // info loaded later fills testCaseInfos and the service keeps no view that left the screen.
        diagnosticsManager.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the superclass detaches, matching the registration in
        // onAttachedToWindow.
        diagnosticsManager.removeListener(null, this);
        super.onDetachedFromWindow();
    }

    /**
     * Any result other than PASSED or CANCELED is shown as FAILED; the call does nothing while
     * analyzing or when no grading row exists.
     */
    public synchronized void updateGradingOperationFinished(GradingActivity.Result result) {
        Logger.e("AnalyzeListView", "updateListItemGradingOperationFinished()", "Updating Grading operation results list item.");
        ResultListItem resultListItem = getGradingResultListItem();
        if (resultListItem != null) {
            resultListItem.setLoading(false);
            resultListItem.setProgress2(100);
            if (result == GradingActivity.Result.PASSED) {
                resultListItem.setStatus(ResultStatus.PASSED);
            } else if (result == GradingActivity.Result.CANCELED) {
                resultListItem.setStatus(ResultStatus.CANCELED);
            } else {
                resultListItem.setStatus(ResultStatus.FAILED);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public synchronized void updateTestCaseFinished(TestCaseStatus testCaseStatus) {
        Logger.e("AnalyzeListView", "updateListItemTestCaseFinished()", "Updating Diagnostics test case result list item.");
        // Recorded before the branch, so later drill-ins and test set summaries see this result
        // even when no row is on screen.
        testCaseResults.put(testCaseStatus.getTestCase(), testCaseStatus);
        if (isAnalyzing()) {
            updateDiagnosticsProgress();
        } else {
            ResultListItem resultListItem = findResultItem(testCaseStatus.getTestCase());
            if (resultListItem != null) {
                // A first attempt animates the bar to 100 on a background thread, which also
                // clears loading at the end; a retry jumps straight to 100. In both cases the
                // status below is set at once.
                if (testCaseStatus.getAttempt() <= 1) {
                    startProgressAnimation(resultListItem, adapter);
                } else {
                    resultListItem.setLoading(false);
                    resultListItem.setProgress2(100);
                }
                if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_CANCELED) {
                    resultListItem.setSummary(testCaseStatus.getMessage());
                    resultListItem.setStatus(ResultStatus.CANCELED);
                } else if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_FAILURE) {
                    resultListItem.setSummary(testCaseStatus.getMessage());
                    resultListItem.setStatus(ResultStatus.FAILED);
                } else if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_SKIPPED) {
                    resultListItem.setSummary(testCaseStatus.getMessage());
                    resultListItem.setStatus(ResultStatus.SKIPPED);
                } else if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_WARNING) {
                    resultListItem.setSummary(testCaseStatus.getMessage());
                    resultListItem.setStatus(ResultStatus.WARNING);
                } else if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_PASSED) {
                    resultListItem.setStatus(ResultStatus.PASSED);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public synchronized void updateTestCaseProgress(TestCaseStatus testCaseStatus) {
        Logger.e("AnalyzeListView", "updateListItemTestCaseProgress()", "Updating Diagnostics test case result list item.");
        // Storing the status here means a case that has only reported progress already counts
        // toward analyzing progress and no longer matches the null check in hasTestCaseResult2.
        testCaseResults.put(testCaseStatus.getTestCase(), testCaseStatus);
        ResultListItem resultListItem = findResultItem(testCaseStatus.getTestCase());
        if (resultListItem != null) resultListItem.setProgress2(testCaseStatus.getProgress());
        adapter.notifyDataSetChanged();
    }

    public synchronized void updateTestCaseStarted(TestCaseStatus testCaseStatus) {
        Logger.e("AnalyzeListView", "updateListItemTestCaseStarted()", "Updating Diagnostics test case result list item.");
        // Set even when no row matches, so the test set header can name the running case.
        currentTestCase = testCaseStatus.getTestCase();
        testCaseResults.put(testCaseStatus.getTestCase(), testCaseStatus);
        ResultListItem resultListItem = findResultItem(testCaseStatus.getTestCase());
        if (resultListItem != null) {
            resultListItem.setLoading(true);
            resultListItem.setProgress2(0);
            // Clears the previous attempt's summary and status so a retried row shows only
            // progress.
            resultListItem.setSummary("");
            resultListItem.setStatus(ResultStatus.UNKNOWN);
        }
        adapter.notifyDataSetChanged();
    }

    public synchronized  void updateTestSetFinished(TestSetStatus testSetStatus) {
        Logger.e("AnalyzeListView", "updateListItemTestSetFinished()", "Updating Diagnostics test set result list item.");
        // Cleared first so the finished header no longer names a running case.
        currentTestCase = null;
        DiagnosticsModel.TestSet testSet = testSetStatus.getTestSet();
        ResultListItem resultListItem = findTestSetItem(testSet);
        if (resultListItem != null) {
            resultListItem.setLoading(false);
            resultListItem.setProgress2(100);
            // Precedence: unreported or canceled cases win, then failure, skipped, warning and
            // passed. A set with one failure and one warning ends FAILED. If nothing matches, the
            // row keeps UNKNOWN from its started update.
            if (hasTestCaseResult2(null, testSet) || hasTestCaseResult2(DiagnosticsModel.CaseResult.TCR_CANCELED, testSet)) {
                resultListItem.setStatus(ResultStatus.CANCELED);
                resultListItem.setSummary(getContext().getString(R.string.diagnostics_continue_instructions));
            } else if (hasTestCaseResult2(DiagnosticsModel.CaseResult.TCR_FAILURE, testSet)) {
                resultListItem.setStatus(ResultStatus.FAILED);
            } else if (hasTestCaseResult2(DiagnosticsModel.CaseResult.TCR_SKIPPED, testSet)) {
                resultListItem.setStatus(ResultStatus.SKIPPED);
            } else if (hasTestCaseResult2(DiagnosticsModel.CaseResult.TCR_WARNING, testSet)) {
                resultListItem.setStatus(ResultStatus.WARNING);
            } else if (hasTestCaseResult2(DiagnosticsModel.CaseResult.TCR_PASSED, testSet)) {
                resultListItem.setStatus(ResultStatus.PASSED);
            }
            // Counts failures and warnings of this set from all recorded statuses: 1 gives "1"
            // plus the single-issue string, and 2 or more use the plural string formatted with the
            // count.
            if (resultListItem.getStatus() == ResultStatus.FAILED || resultListItem.getStatus() == ResultStatus.WARNING) {
                int issueCount = 0;
                for (TestCaseStatus testCaseStatus: testCaseResults.values()) {
                    if (DiagnosticsModel.TestCase.testSetOf(testCaseStatus.getTestCase()) == testSet) {
                        DiagnosticsModel.CaseResult caseResult = testCaseStatus.getResult();
                        if (caseResult == DiagnosticsModel.CaseResult.TCR_FAILURE || caseResult == DiagnosticsModel.CaseResult.TCR_WARNING) issueCount++;
                    }
                }
                if (issueCount == 1) {
                    resultListItem.setSummary(String.format(Locale.getDefault(), "%d %s", 1, getContext().getString(R.string.issue)));
                } else if (issueCount > 1) {
                    resultListItem.setSummary(getContext().getString(R.string.issues, issueCount));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public synchronized void updateTestSetProgress(TestSetStatus testSetStatus) {
        Logger.e("AnalyzeListView", "updateListItemTestSetProgress()", "Updating Diagnostics test set result list item.");
        ResultListItem resultListItem = findTestSetItem(testSetStatus.getTestSet());
        // Only top-level headers are updated; nothing happens while analyzing.
        if (resultListItem != null) resultListItem.setProgress2(testSetStatus.getProgress());
        adapter.notifyDataSetChanged();
    }

    public synchronized void updateTestSetStarted(TestSetStatus testSetStatus) {
        Logger.e("AnalyzeListView", "updateListItemTestSetStarted()", "Updating Diagnostics test set result list item.");
        ResultListItem resultListItem = findTestSetItem(testSetStatus.getTestSet());
        if (resultListItem != null) {
            // Resets the header to a clean loading state, so the result of any previous run of
            // this set is hidden.
            resultListItem.setLoading(true);
            resultListItem.setProgress2(0);
            resultListItem.setSummary("");
            resultListItem.setStatus(ResultStatus.UNKNOWN);
        }
        adapter.notifyDataSetChanged();
    }

    public synchronized void updateVerifyCheckFinished(VerifyCheckStatus verifyCheckStatus, boolean isSilent) {
        Logger.e("AnalyzeListView", "updateListItemVerifyCheckFinished()", "Updating Verify check results.");
        // Only silent updates are recorded; the progress refresh below runs either way.
        if (isSilent) verifyCheckResults.put(verifyCheckStatus.getCheck(), verifyCheckStatus);
        if (isAnalyzing()) {
            updateDiagnosticsProgress();
        } else {
            updateVerifyProgress();
        }
    }

    public synchronized void updateVerifyCheckProgress(VerifyCheckStatus verifyCheckStatus, boolean isSilent) {
        Logger.e("AnalyzeListView", "updateListItemVerifyCheckProgress()", "Updating Verify check results.");
        // Nothing on screen changes here; the recorded status is read on the next refresh.
        if (isSilent) verifyCheckResults.put(verifyCheckStatus.getCheck(), verifyCheckStatus);
    }

    public synchronized void updateVerifyCheckStarted(VerifyCheckStatus verifyCheckStatus, boolean isSilent) {
        Logger.e("AnalyzeListView", "updateListItemVerifyCheckStarted()", "Updating Verify check results.");
        // Only locked checks are named under the device-locks row.
        if (verifyChecks.contains(verifyCheckStatus.getCheck())) currentVerifyCheck = verifyCheckStatus.getCheck();
        if (isSilent) verifyCheckResults.put(verifyCheckStatus.getCheck(), verifyCheckStatus);
    }

    public synchronized void updateVerifyOperationFinished() {
        Logger.e("AnalyzeListView", "updateListItemVerifyOperationFinished()", "Updating verify operation results list item.");
        currentVerifyCheck = null;
        ResultListItem resultListItem = getVerifyResultListItem();
        if (resultListItem != null) {
            resultListItem.setLoading(false);
            resultListItem.setProgress2(100);
            // WARNING with an empty summary is what makes getItemView show the recheck button and
            // the per-check rows.
            if (hasVerifyIssues2()) {
                resultListItem.setSummary("");
                resultListItem.setStatus(ResultStatus.WARNING);
            } else {
                resultListItem.setStatus(ResultStatus.PASSED);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public synchronized void updateVerifyOperationStarted() {
        Logger.e("AnalyzeListView", "updateListItemVerifyOperationStarted()", "Updating Verify operation results list item.");
        // Cleared first so issues and progress from an earlier verify run do not carry over.
        verifyCheckResults.clear();
        ResultListItem resultListItem = getVerifyResultListItem();
        if (resultListItem != null) {
            resultListItem.setLoading(true);
            resultListItem.setProgress2(0);
            resultListItem.setSummary("");
            resultListItem.setStatus(ResultStatus.UNKNOWN);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTestCaseInfoLoaded(TestCaseInfo info) {
        testCaseInfos.put(info.testCase, info);
    }

    public DiagnosticsModel.TestSet getDisplayedTestSet() {
        return displayedTestSet;
    }

    /**
     * Returns to the top-level rows, re-sizing the adapter from items.
     */
    public void clearDisplayedTestSet() {
        displayedTestSet = null;
        setAdapterItemList(items);
    }

    /**
     * Rebuilds the case rows of one set from the recorded results. Cases that have not reported
     * stay UNKNOWN, and a status with any other result leaves the row's status unset.
     */
    public void showTestSet(DiagnosticsModel.TestSet testSet) {
        displayedItems.clear();
        displayedTestSet = testSet;
        for (DiagnosticsModel.TestCase testCase: testCases) {
            if (DiagnosticsModel.TestCase.testSetOf(testCase) == testSet) {
                ResultListItem item = new ResultListItem();
                item.setTitle(diagnosticsManager.getTestCaseTitle(testCase));
                item.setTestCase(testCase);
                item.setTestSet(testSet);
                TestCaseStatus testCaseStatus = testCaseResults.get(testCase);
                if (testCaseStatus != null) {
                    if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_CANCELED) {
                        item.setSummary(testCaseStatus.getMessage());
                        item.setStatus(ResultStatus.CANCELED);
                    } else if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_FAILURE) {
                        item.setSummary(testCaseStatus.getMessage());
                        item.setStatus(ResultStatus.FAILED);
                    } else if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_SKIPPED) {
                        item.setSummary(testCaseStatus.getMessage());
                        item.setStatus(ResultStatus.SKIPPED);
                    } else if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_WARNING) {
                        item.setSummary(testCaseStatus.getMessage());
                        item.setStatus(ResultStatus.WARNING);
                    } else if (testCaseStatus.getResult() == DiagnosticsModel.CaseResult.TCR_PASSED) {
                        item.setStatus(ResultStatus.PASSED);
                    }
                }
                displayedItems.add(item);
            }
        }
        setAdapterItemList(displayedItems);
    }

    public void setAnalyzeListViewListener(AnalyzeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the taps wired in the row renderers; every notify method checks for a null listener
     * first.
     */
    public interface AnalyzeListViewListener {
        void onTestSetSelected(DiagnosticsModel.TestSet testSet, boolean show);
        void onRecheckClicked();
        void onVerifyCheckSelected(VerifyCheck verifyCheck);
        void onTestCaseSelected(DiagnosticsModel.TestCase testCase);
    }

    /**
     * UNKNOWN is the reset state and maps to no status icon in the renderers.
     */
    private enum ResultStatus {
        UNKNOWN, PASSED, FAILED, WARNING, SKIPPED, CANCELED
    }

    /**
     * populate sets only GRADING; every other row keeps UNKNOWN.
     */
    private enum ItemKind {
        UNKNOWN, DIAGNOSTICS, VERIFY, GRADING
    }

    /**
     * getView builds a fresh ResultItemView for every position, numbering rows from 1 and marking
     * the last. It then picks a renderer: the analyzing row, a top-level row or a drilled-in case
     * row.
     */
    private class ListItemAdapter extends ArrayAdapter<ResultItemView> {

        ListItemAdapter(Context context) {
            super(context, 0);
        }

        @Override
        @SuppressLint("ViewHolder")
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultItemView itemView = new ResultItemView(getContext());
            itemView.setPosition(position + 1, false);
            itemView.setIsLastListItem(position == getCount() - 1);
            if (isAnalyzing()) {
                itemView.setCustomView(getAnalyzingView(itemView));
            } else {
                if (displayedTestSet == null) {
                    itemView.setCustomView(getItemView(position, itemView));
                } else {
                    itemView.setCustomView(getDisplayedItemView(position, itemView));
                }
            }
            return itemView;
        }
    }

    /**
     * Mutable model of one row. A test set header has only testSet; a case row has both testSet
     * and testCase; the grading row has kind GRADING; the device-locks and analyzing rows have
     * neither.
     */
    private static class ResultListItem {

        private ResultStatus status = ResultStatus.UNKNOWN;
        private ItemKind kind = ItemKind.UNKNOWN;
        private String title = "";
        private String summary = "";
        private int progress = 0;
        private boolean loading;
        private DiagnosticsModel.TestSet testSet;
        private DiagnosticsModel.TestCase testCase;

        ResultStatus getStatus() {
            return status;
        }

        ItemKind getKind() {
            return kind;
        }

        int getProgress() {
            return progress;
        }

        String getSummary() {
            return summary;
        }

        DiagnosticsModel.TestCase getTestCase() {
            return testCase;
        }

        DiagnosticsModel.TestSet getTestSet() {
            return testSet;
        }

        String getTitle() {
            return title;
        }

        boolean isLoading() {
            return loading;
        }

        void setStatus(ResultStatus status) {
            this.status = status;
        }

        void setLoading(boolean loading) {
            this.loading = loading;
        }

        void setProgress2(int progress) {
            this.progress = progress;
        }

        void setSummary(String summary) {
            this.summary = summary;
        }

        void setTestCase(DiagnosticsModel.TestCase testCase) {
            this.testCase = testCase;
        }

        void setTestSet(DiagnosticsModel.TestSet testSet) {
            this.testSet = testSet;
        }

        void setTitle(String title) {
            this.title = title;
        }

        void setKind(ItemKind kind) {
            this.kind = kind;
        }
    }
}
