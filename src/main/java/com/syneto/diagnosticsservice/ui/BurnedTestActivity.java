/*
 * Runs a manual burned-screen check in two phases, switched by taps on the scroll view. In the
 * first phase the app bar, icon, prompt and system bars are hidden so the user can inspect the
 * whole panel. In the second phase the chrome comes back and the user is asked for a result, with
 * buttons to retry, fail or pass. mTestRunning records which phase is showing. The base class's
 * mTestFinishing blocks all further input once a result is chosen. A failure also records a major
 * screen-burned issue before the result is reported.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestCaseResult;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssue;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestIssueSeverity;
import com.syneto.helpermodule.constants.DiagnosticsConstants.TestResultSource;

public class BurnedTestActivity extends TestBaseActivity {

    private static final String CLASS_NAME = "BurnedTestActivity";

    private LinearLayout mResultSelectionLayout;
    private ImageView mIconImageView;
    private AppBarLayout mAppBarLayout;
    /**
     * True while the fullscreen inspection phase is showing; the touch listener flips it, and
     * onResume reads it.
     */
    private boolean mTestRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(this.isAppFinishing) {
            return;
        }

        Log.d(CLASS_NAME, "onCreate()");

        this.SUB_CLASS_NAME = BurnedTestActivity.CLASS_NAME;

        runOnUiThread(this::setupUI);


    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(CLASS_NAME, "onResume()");

        // Keeps the bottom navigation hidden when the activity resumes in the middle of an
        // inspection.
        this.setBottomNavigationVisible(!mTestRunning);

    }

    private void setupUI(){

        // From API 28 on, short-edges cutout mode lets the window draw into a display cutout, so
        // that part of the panel can be inspected too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        this.initializeBaseLayout(R.layout.common_test_case_layout);

        ScrollView scroll_view = findViewById(R.id.test_case_scroll_view);
        // Only ACTION_DOWN events toggle anything. The listener returns true for every event, so
        // the scroll view never scrolls. Example: the first tap starts the inspection, and the
        // second tap shows the question and buttons. Further taps are then ignored while the
        // selection layout is visible, until Retry hides it again.
        scroll_view.setOnTouchListener((v, event) -> {

            if(!mTestRunning && !mTestFinishing && mResultSelectionLayout.getVisibility() != View.VISIBLE
                    && event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                    mTestRunning = true;

                    Log.d(CLASS_NAME,"setupUI()", "mTestRunning = true");

                    // Test running, report progress
                    testCaseProgress(50);

                    // Hide app bar, icon, result selection and instructions, go fullscreen
                    setUiVisibility(false);

            } else if(mTestRunning && !mTestFinishing && mResultSelectionLayout.getVisibility() != View.VISIBLE
                    && event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                mTestRunning = false;

                Log.d(CLASS_NAME,"setupUI()", "mTestRunning = false");

                // Show the UI elements again and ask for the result
                setUiVisibility(true);

            }

            return true;
        });

        this.mIconImageView = findViewById(R.id.test_case_icon_image_view);
        this.mIconImageView.setImageResource(Utils.getIconID(TEST_CASE_ID));

        // The general instructions area stays hidden; only the action text set below guides the
        // user.
        setInstructionsLayoutVisibility(View.GONE);

        super.setTestCaseAction(this.getString(R.string.tc_burned_screen_instructions));

        ProgressBar progressBar = findViewById(R.id.test_case_progress_bar);
        // This check has no timed step, so the progress bar is removed from the layout.
        progressBar.setVisibility(View.GONE);

        this.mAppBarLayout = findViewById(R.id.app_bar);

        this.setHelpViewInstructions(this.getString(R.string.tc_burned_screen_help_instructions));
        this.setHelpViewAdditionalInfo(this.getString(R.string.tc_burned_screen_help_additional_information));
        this.setHelpViewTips(this.getString(R.string.tc_burned_screen_help_tips));

        // Assigns mResultSelectionLayout, which the touch listener reads. It runs inside the same
        // synchronous setupUI call, so the field is set before any touch can arrive.
        this.setupResultButtonLayout();

    }

    private void setupResultButtonLayout() {

        Log.d(CLASS_NAME,"setupResultButtonLayout()");

        this.mResultSelectionLayout = findViewById(R.id.selections_layout);
        // INVISIBLE rather than GONE keeps the buttons' space reserved, so the layout does not
        // shift when they appear.
        this.mResultSelectionLayout.setVisibility(View.INVISIBLE);

        FloatingActionButton okImageButton = findViewById(R.id.btn_image_retry);
        okImageButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME,"setupResultButtonLayout()", "Retry button clicked");

            // Retry does not set mTestFinishing; it only resets the prompt so that another tap can
            // start a new inspection.
            if (!mTestFinishing)
                retryBurnedTest();

        });

        FloatingActionButton failImageButton = findViewById(R.id.btn_image_failure);
        failImageButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME,"setupResultButtonLayout()", "Fail button clicked");

            if (!mTestFinishing) {
                // The flag is set before finishing, so a second tap on either result button, or on
                // Retry, does nothing and only one result is reported.
                mTestFinishing = true;
                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
            }
        });

        FloatingActionButton passImageButton = findViewById(R.id.btn_image_pass);
        passImageButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME,"setupResultButtonLayout()", "Pass button clicked");

            if (!mTestFinishing) {
                mTestFinishing = true;
                finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.USER);
            }
        });

        // Buttons stay disabled until the user has run the test
        setButtonsEnabled(false, false, false);
    }

    /**
     * true switches to the result-question phase and enables all three buttons. false switches to
     * the inspection phase, where everything is hidden but still takes up its space. Both cases
     * also switch the system bars and the bottom navigation.
     */
    private void setUiVisibility(boolean visibility) {

        Log.d(CLASS_NAME,"setUiVisibility()", "visibility = " + visibility);

        if (visibility) {

            this.mAppBarLayout.setVisibility(View.VISIBLE);
            this.mIconImageView.setVisibility(View.VISIBLE);
            super.setActionLayoutVisibility(View.VISIBLE);

            super.setTestCaseAction(
                    this.getString(R.string.tc_burned_screen_result_question));

            this.mResultSelectionLayout.setVisibility(View.VISIBLE);

            setButtonsEnabled(true, true, true);

        } else {
            this.mAppBarLayout.setVisibility(View.INVISIBLE);
            this.mIconImageView.setVisibility(View.INVISIBLE);
            this.mResultSelectionLayout.setVisibility(View.INVISIBLE);
            super.setActionLayoutVisibility(View.INVISIBLE);

        }

        this.setSystemBarVisible(visibility);
        this.setBottomNavigationVisible(visibility);
    }

    /**
     * FLAG_FULLSCREEN hides the status bar during the inspection; clearing it brings the bar back.
     */
    private void setSystemBarVisible(boolean visibility) {

        Log.d(CLASS_NAME,"setSystemBarVisible()", "Setting system bar visibility to: " + visibility);

        if (visibility) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Acts only in the question phase, before a result. It restores the starting prompt and hides
     * and disables the buttons, which lets the touch listener accept the next tap.
     */
    public void retryBurnedTest(){
        Log.d(CLASS_NAME, "retryBurnedTest()");

        if (!mTestFinishing && !mTestRunning) {

            super.setTestCaseAction(this.getString(R.string.tc_burned_screen_instructions));
            this.mResultSelectionLayout.setVisibility(View.INVISIBLE);

            setButtonsEnabled(false, false, false);
        }
    }

    /**
     * Shows the result icon and tint on the result image, builds the result message from the test
     * name, and hands the result and its source to the base class.
     */
    private void finishTestCase(TestCaseResult testCaseResult, TestResultSource testResultSource){

        Log.d(CLASS_NAME, "finishTestCase()", "testCaseResult = " + testCaseResult);

        ImageView resultImageView = findViewById(R.id.test_case_result_image_view);
        resultImageView.setImageResource(Utils.getResultIcon(testCaseResult));

        resultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(testCaseResult)));

        resultImageView.setVisibility(View.VISIBLE);

        String centralText;

        // Any result other than TCR_FAILURE is described with the passed message and adds no
        // issue.
        if (testCaseResult == TestCaseResult.TCR_FAILURE) {

            centralText = this.getString(R.string.test_case_result_general_TCR_FAILURE,TEST_CASE_NAME);

            // Add Major issue
            this.addIssue(TestIssue.TI_SCREEN_BURNED, TestIssueSeverity.MAJOR);

        } else {

            centralText = this.getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
        }

        this.testCaseFinished(testCaseResult, centralText, testResultSource);
    }


}
