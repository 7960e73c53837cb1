/*
 * Shows a test set as a list of test case rows and updates those rows from test engine callbacks.
 * onCreate lays out the screen and builds the rows, either from the supported test cases or from
 * the saved bundle, then attaches a TestCaseListAdapter. While the user is not yet ready, no help
 * view is shown and the set is not finishing, a back press, a home press or a touch marks the user
 * ready once through testActivityListener. mDiagnosticsOperationListener feeds test case start,
 * progress and finish signals into the adapter and closes the activity 500 ms after the test set
 * finishes.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syneto.diagnosticsservice.DiagnosticsOperationListener;
import com.syneto.diagnosticsservice.PermissionsCallback;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils;
import com.syneto.diagnosticsservice.testsets.common.TestSetUtils;
import com.syneto.diagnosticsservice.ui.views.TestCaseListAdapter;
import com.syneto.diagnosticsservice.ui.views.TestCaseRow;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;
import com.syneto.helpermodule.model.status.DiagnosticsOperationStatus;
import com.syneto.helpermodule.model.status.TestCaseStatus;
import com.syneto.helpermodule.model.status.TestSetStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TestSetActivity extends TestBaseActivity {
    private final String CLASS_NAME = "TestSetActivity";

    private TestCaseListAdapter mListAdapter;
    /**
     * constructTestCaseData appends to this list and returns it, so the adapter,
     * onSaveInstanceState and reset all work on the same list object.
     */
    private ArrayList<TestCaseRow> mTestCaseRows = new ArrayList<TestCaseRow>();
    private LinearLayout mCoordinatorLayout;

    /*
                                            *** LIFECYCLE METHODS ***
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isAppFinishing) {
            return;
        }

        Log.d(CLASS_NAME, "onCreate()", "Setting up UI.");

        // Without a listener nothing is laid out and mCoordinatorLayout stays null, so this
        // instance is closed before touch dispatch can reach getTop().
        if (testActivityListener == null) {
            Log.d(getLocalClassName(), "onCreate","close restoring app");
            finish();
            return;
        }

        SUB_CLASS_NAME = CLASS_NAME;
        initializeBaseLayout(R.layout.test_set_layout);
        setupUi();

        mCoordinatorLayout = findViewById(R.id.test_set_linear_layout);

        // On a fresh start the rows are built from the supported test cases; on recreation the
        // list saved under the same key in onSaveInstanceState is used instead.
        if (savedInstanceState == null) {
            mListAdapter = new TestCaseListAdapter(this, constructTestCaseData());
        } else {
            // The field is replaced by the restored list, so later saves and resets act on the
            // rows the adapter now shows.
            mTestCaseRows = savedInstanceState.getParcelableArrayList("mTestCaseRows");
            mListAdapter = new TestCaseListAdapter(this, mTestCaseRows);
        }

        ListView viewList = findViewById(R.id.test_case_list);
        viewList.setAdapter(mListAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(CLASS_NAME, "onSaveInstanceState()", "");
        savedInstanceState.putParcelableArrayList("mTestCaseRows", mTestCaseRows);
    }

    /*
                                            *** UI METHODS ***
     */
    public void reset() {
        Log.d(CLASS_NAME, "reset()", "");

        // Flags, queues and texts are cleared on the calling thread; the UI is rebuilt later on
        // the UI thread.
        mTestFinishing = false;
        mUserReady = false;
        mInstructionsQueue.clear();
        // This clear is required because constructTestCaseData appends to mTestCaseRows; without
        // it every row would appear twice after a reset.
        mTestCaseRows.clear();
        mActionQueue.clear();
        mInstructionsText = null;
        mActionText = null;

        runOnUiThread(() -> {
            setupUi();
            mListAdapter = new TestCaseListAdapter(TestSetActivity.this, constructTestCaseData());
            ListView viewList = findViewById(R.id.test_case_list);
            viewList.setAdapter(mListAdapter);
        });
    }

    /*
                                            *** USER INPUT METHODS ***
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(CLASS_NAME, "onKeyDown", "keyCode = " + keyCode +", event = " + event.toString());

        // The first eligible back press only reports readiness, and the real back handling is
        // posted to run 100 ms later on a Handler bound to this thread's looper.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isHelpViewVisible() && !mTestFinishing && !mUserReady) {
            mUserReady = true;
            testActivityListener.setUserReady(mUserReady);

            new Handler().postDelayed(() -> super.onKeyDown(keyCode, event), 100);
            return true;
        } else {
            // Once the user is ready, a help view is shown or the set is finishing, back goes
            // straight to the base class.
            return super.onKeyDown(keyCode, event);
        }
    }

    /*
     * Event listeners
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(CLASS_NAME, "onOptionsItemSelected()", "User clicked on a menu item: " + item.getTitle());

        // The action bar home button follows the same scheme as the back key: report readiness
        // first, then run the base handling after 100 ms.
        if (item.getItemId() == android.R.id.home && !isHelpViewVisible() && !mTestFinishing && !mUserReady) {
            mUserReady = true;
            testActivityListener.setUserReady(mUserReady);

            new Handler().postDelayed(() -> super.onOptionsItemSelected(item), 100);
            return true;
        } else {
            // Handles other action bar items
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(CLASS_NAME, "dispatchTouchEvent()", "");
        // Proceed only if the touch location is below the top of the coordinator layout
        if (ev.getRawY() > mCoordinatorLayout.getTop() && !isHelpViewVisible() && !mTestFinishing && !mUserReady) {
            mUserReady = true;
            testActivityListener.setUserReady(true);
        }
        // The event is always passed on, so views still receive touches whether or not this touch
        // set readiness.
        return super.dispatchTouchEvent(ev);
    }

    /*
                                            *** INTERNAL HELPER METHODS ***
     */
    private void setupUi() {
        Log.d(CLASS_NAME, "setupUi()", "");
        // After reset, mInstructionsText and mActionText are null, so this shows the instruction
        // and action areas with null text.
        setupResultButtonLayout();
        setTestCaseInstructions(mInstructionsText);
        setTestCaseAction(mActionText);
    }

    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()", "");
        setButtonsLayoutVisibility(View.INVISIBLE);
        setButtonsEnabled(false, false, false);
    }

    private ArrayList<TestCaseRow> constructTestCaseData() {
        Log.d(CLASS_NAME, "constructTestCaseData()", "");
        List<DiagnosticsConstants.TestCase> testCases;

        // An empty TEST_CASES means every test case supported by the set; otherwise retainAll
        // narrows TEST_CASES in place to the supported ones, which changes that list itself.
        if (TEST_CASES.isEmpty()) {
            Log.d(CLASS_NAME, "constructTestCaseData()", "TEST_CASES.isEmpty() = true");
            testCases = TestSetUtils.INSTANCE.testSetSupportedTestCases(getBaseContext(), TEST_SET_ID, testActivityListener.getSessionConfig());
        } else {
            Log.d(CLASS_NAME, "constructTestCaseData()", "TEST_CASES.isEmpty() = false");
            testCases = TEST_CASES;
            testCases.retainAll(TestSetUtils.INSTANCE.testSetSupportedTestCases(getBaseContext(), TEST_SET_ID, testActivityListener.getSessionConfig()));
        }

        for (DiagnosticsConstants.TestCase testCase : testCases) {
            // The sensors set drops fingerprint, vibrate and face ID, and the connectivity set
            // drops call and NFC. Wi-Fi and mobile data are dropped from any set when
            // Utils.isAndroidQApiRequired returns true.
            if ((TEST_SET_ID == DiagnosticsConstants.TestSet.TS_SENSORS && (testCase == DiagnosticsConstants.TestCase.TC_FINGERPRINT
                    || testCase == DiagnosticsConstants.TestCase.TC_VIBRATE ||  testCase == DiagnosticsConstants.TestCase.TC_FACE_ID))
                 || (TEST_SET_ID == DiagnosticsConstants.TestSet.TS_CONNECTIVITY &&
                    (testCase == DiagnosticsConstants.TestCase.TC_CALL || testCase == DiagnosticsConstants.TestCase.TC_NFC))
                 || (Utils.isAndroidQApiRequired(this) &&
                    (testCase == DiagnosticsConstants.TestCase.TC_WIFI || testCase == DiagnosticsConstants.TestCase.TC_MOBILE_DATA))) {
                continue;
            }
            mTestCaseRows.add(new TestCaseRow(testCase, TestCaseUtils.INSTANCE.getTestCaseName(testCase, getBaseContext())));
        }

        // Rows are sorted by ascending toInteger value, so keys 5, 2, 9 come out as 2, 5, 9;
        // Collections.sort is stable, so rows with equal keys keep their order.
        Collections.sort(mTestCaseRows, (arg0, arg1) -> {
            int value1 = DiagnosticsConstants.TestCase.toInteger(arg0.TEST_CASE);
            int value2 = DiagnosticsConstants.TestCase.toInteger(arg1.TEST_CASE);
            if (value1 < value2) {
                return -1;
            } else if (value1 == value2) {
                return 0;
            } else {
                return 1;
            }
        });

        return mTestCaseRows;
    }

    /*
                                            *** LISTENERS ***
     */
    public final DiagnosticsOperationListener mDiagnosticsOperationListener = new DiagnosticsOperationListener() {
        @Override
        public void closeAppAfterCrash() {

        }

        @Override
        public void onOperationStarted(UUID operationUuid, DiagnosticsOperationStatus operationStatus) {

        }

        @Override
        public void onOperationProgress(UUID operationUuid, DiagnosticsOperationStatus operationStatus) {

        }

        @Override
        public void onOperationFinished(UUID operationUuid, DiagnosticsOperationStatus operationStatus) {

        }

        @Override
        public void onPermissionsNeeded(String[] permissionsNeeded, PermissionsCallback permissionsCallback) {

        }

        @Override
        public void onTestCaseStarted(UUID testSetOperationUuid, TestCaseStatus testCaseStatus) {
            Log.d(CLASS_NAME, "onTestCaseStarted()", "Signal received for test: " +
                    TestCaseUtils.INSTANCE.getTestCaseName(testCaseStatus.getTestCase(), getBaseContext()));
            // The row's progress display is turned on at start and turned off in
            // onTestCaseFinished just before its result is set.
            mListAdapter.displayProgress(testCaseStatus.getTestCase(), true);
        }

        @Override
        public void onTestCaseProgress(UUID testSetOperationUuid, TestCaseStatus testCaseStatus) {
            Log.d(CLASS_NAME, "onTestCaseProgress()", "Signal received for test: " +
                    TestCaseUtils.INSTANCE.getTestCaseName(testCaseStatus.getTestCase(), getBaseContext()));
            Log.d(CLASS_NAME, "onTestCaseProgress()", "Progress for test case emitted: " + testCaseStatus.getProgress() +
                    " with message: '" + testCaseStatus.getResultMessage() + "'");
            // Progress values are forwarded to the adapter row unchanged; the result message is
            // only logged.
            mListAdapter.setProgress(testCaseStatus.getTestCase(), testCaseStatus.getProgress());
        }

        @Override
        public void onTestCaseFinished(UUID testSetOperationUuid, TestCaseStatus testCaseStatus) {
            Log.d(CLASS_NAME, "onTestCaseFinished()", "Signal received for test: " +
                    TestCaseUtils.INSTANCE.getTestCaseName(testCaseStatus.getTestCase(), getBaseContext()));
            mListAdapter.displayProgress(testCaseStatus.getTestCase(), false);
            mListAdapter.setResult(testCaseStatus.getTestCase(), testCaseStatus.getTestCaseResult());
        }

        @Override
        public void onTestSetStarted(UUID operationUuid, TestSetStatus testSetStatus) {
            Log.d(CLASS_NAME, "onTestSetStarted()", "Test set started signal received for test: " +
                    TestSetUtils.INSTANCE.getTestSetName(getBaseContext(), testSetStatus.getTestSet()));
        }

        @Override
        public void onTestSetProgress(UUID operationUuid, TestSetStatus testSetStatus) {
            Log.d(CLASS_NAME, "onTestSetProgress()", "Signal received for test: " +
                    TestSetUtils.INSTANCE.getTestSetName(getBaseContext(), testSetStatus.getTestSet()));
        }

        @Override
        public void onTestSetFinished(UUID operationUuid, TestSetStatus testSetStatus) {
            Log.d(CLASS_NAME, "onTestSetFinished()", "Signal received for test: " +
                    TestSetUtils.INSTANCE.getTestSetName(getBaseContext(), testSetStatus.getTestSet()));

            // Setting the flag stops the back, home and touch handlers from reporting readiness
            // during the 500 ms before the activity finishes.
            if (!mTestFinishing) {
                mTestFinishing = true;
            }

            // Close the activity shortly after the test set has finished
            Handler handler = new Handler();
            // new Handler() binds to the looper of the thread delivering this callback, so finish
            // runs on that thread after 500 ms.
            handler.postDelayed(() -> {
                finish();
            }, 500);
        }
    };
}
