/*
 * Runs a display colour test: the user taps the screen to start a full-screen sweep of the
 * background through shades of red, then green, then blue, and then judges the display with pass,
 * fail or retry buttons. A worker thread started by changeColors steps the shared red, green and
 * blue fields, posts each colour and progress step to the UI thread, and calls endTest there once
 * the blue sweep ends. mTestRunning and mTestFinishing gate the tap, retry and result buttons so a
 * sweep cannot start during another one or after a result. Retry resets the channels so the next
 * tap runs a full sweep.
 */
package com.syneto.diagnosticsservice.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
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

public class ColorsTestActivity extends TestBaseActivity {
    private final static String CLASS_NAME = "ColorsTestActivity";
    /**
     * Each channel counts up from 1 to 255 during its phase, and 0 marks that phase as done, so
     * all three must start at 1, as retry restores them, for a full sweep.
     */
    private int red = 1, green = 1, blue = 1;
    private ImageView mIconImageView;
    private ProgressBar mProgressBar;
    private LinearLayout mResultSelectionLayout;
    /**
     * True from the tap until the worker thread finishes its sweep; while set, taps and retry are
     * ignored and onResume keeps the bottom navigation hidden.
     */
    private boolean mTestRunning;
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isAppFinishing) return;

        Log.d(CLASS_NAME, "onCreate()", "Setting up UI.");

        SUB_CLASS_NAME = CLASS_NAME;
        runOnUiThread(this::setupUI);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(CLASS_NAME, "onResume()");
        // bottom navigation stays hidden while the test is running
        setBottomNavigationVisible(!mTestRunning);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Log.d(CLASS_NAME, "onWindowFocusChanged()", "hasFocus = " + hasFocus);

        // Applied again on each focus gain; the bar is null until setupUI has run.
        if (hasFocus && mProgressBar != null) {
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the top margin adds the
            // cutout height so the bar sits below a notch.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -2);
            params.setMargins(dpToPx(25), (getDisplayCutoutHeight() + dpToPx(25)), dpToPx(25), 0);
            mProgressBar.setLayoutParams(params);
        }
    }

    private void setupUI() {
        Log.d(CLASS_NAME, "setupUI()");

        initializeBaseLayout(R.layout.common_test_case_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and newer the window may draw into a cutout on the short edges, so the
            // sweep colour covers the whole screen.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        ((ScrollView) findViewById(R.id.test_case_scroll_view)).setOnTouchListener((view, event) -> {
            // Returning true consumes every touch, so the scroll view never scrolls; a sweep
            // starts only on a finger down while idle, unfinished and with the result buttons
            // hidden, so after a sweep the user must press retry first.
            if (!mTestRunning && !mTestFinishing && mResultSelectionLayout.getVisibility() != View.VISIBLE) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    startColorsTest();
            }
            return true;
        });

        mCoordinatorLayout = findViewById(R.id.base_coordinator_layout);
        mIconImageView = findViewById(R.id.test_case_icon_image_view);
        mIconImageView.setImageResource(Utils.getIconID(TEST_CASE_ID));
        ProgressBar progressBar = findViewById(R.id.test_case_progress_bar);
        // The layout's own progress bar is hidden and replaced by a horizontal bar added straight
        // to the coordinator layout, which onWindowFocusChanged positions.
        progressBar.setVisibility(View.GONE);
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(ColorsTestActivity.this, R.color.dgslibrary_primary_light), PorterDuff.Mode.SRC_IN);
        // One step per colour change, three channels of 255 each; the sweep traced in changeColors
        // posts 759 steps.
        mProgressBar.setMax(3 * 255);
        mProgressBar.setVisibility(View.GONE);
        mCoordinatorLayout.addView(mProgressBar);
        mAppBarLayout = findViewById(R.id.app_bar);

        setTestCaseInstructions(getString(R.string.tc_colors_instructions));
        setTestCaseAction(getString(R.string.tap_the_screen_to_start_the_test));
        setHelpViewInstructions(getString(R.string.tc_colors_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_colors_help_additional_information));
        setHelpViewTips(getString(R.string.tc_colors_help_tips));
        setupResultButtonLayout();
    }

    private void setupResultButtonLayout() {
        mResultSelectionLayout = findViewById(R.id.selections_layout);
        mResultSelectionLayout.setVisibility(View.INVISIBLE);

        FloatingActionButton mRetryButton = findViewById(R.id.btn_image_retry);
        mRetryButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the retry button.");

            // Retry is ignored once a result is recorded; retryColorsTest also ignores it during a
            // sweep.
            if (!mTestFinishing) {
                retryColorsTest();
            }
        });

        FloatingActionButton mFailureButton = findViewById(R.id.btn_image_failure);
        mFailureButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");

            if (!mTestFinishing) {
                // mTestFinishing is set here because finishTestCase has no guard of its own, so a
                // second press records nothing.
                mTestFinishing = true;
                finishTestCase(TestCaseResult.TCR_FAILURE, TestResultSource.USER);
            }
        });

        FloatingActionButton mPassButton = findViewById(R.id.btn_image_pass);
        mPassButton.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button.");

            if (!mTestFinishing) {
                mTestFinishing = true;
                finishTestCase(TestCaseResult.TCR_PASSED, TestResultSource.USER);
            }
        });
        // All result buttons start disabled; endTest enables them after a sweep.
        setButtonsEnabled(false, false, false);
    }

    /**
     * Hides the regular UI and starts cycling the background colors.
     */
    private void startColorsTest() {
        Log.d(CLASS_NAME, "startColorsTest()");

        mTestRunning = true;
        mAppBarLayout.setVisibility(View.INVISIBLE);
        mIconImageView.setVisibility(View.INVISIBLE);
        mResultSelectionLayout.setVisibility(View.INVISIBLE);
        mActionView.setVisibility(View.INVISIBLE);
        setSystemBarVisible(false);
        setBottomNavigationVisible(false);
        mProgressBar.setVisibility(View.VISIBLE);
        changeColors();
    }

    private void changeColors() {
        Log.d(CLASS_NAME, "changeColors()");

        // The loop runs off the UI thread so its 8 ms sleeps do not block the screen; every view
        // update goes through runOnUiThread.
        new Thread(() -> {
            while (true) {
                // Trace from 1,1,1: red climbs 2..255 over 254 passes; at 255 it drops to 0,
                // progress 25 is reported and green starts in the same pass, sweeping as (0, g,
                // 1); blue then sweeps as (0, 0, b); when blue reaches 255 it drops to 0, 75 is
                // reported, and the check below ends the loop on pass 760, about 6 s at 8 ms per
                // pass.
                if (red <= 255 && red > 0)
                    red++;
                if (red >= 255) {
                    red = 0;
                    testCaseProgress(25);
                }
                if (red == 0 && green <= 255 && green > 0)
                    green++;
                if (green >= 255) {
                    green = 0;
                    testCaseProgress(50);
                }
                if (green == 0 && blue > 0 && blue <= 255)
                    blue++;
                if (blue >= 255) {
                    blue = 0;
                    testCaseProgress(75);
                }
                // Blue at 0 is the end marker; the normal screen is restored by endTest on the UI
                // thread.
                if (blue == 0) {
                    red = 255;
                    green = 255;
                    blue = 255;
                    mTestRunning = false;
                    runOnUiThread(this::endTest);
                    break;
                }
                runOnUiThread(() -> {
                    mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                    mCoordinatorLayout.setBackgroundColor(Color.rgb(red, green, blue));
                });
                try {
                    // Sets the pace at 8 ms per step; an interrupt is only logged and the sweep
                    // goes on.
                    Thread.sleep(8);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(CLASS_NAME, "changeColors()", "InterruptedException: " + e);
                }
            }
        }).start();
    }


    /**
     * Resets the test so that it can be started again.
     */
    public void retryColorsTest() {
        Log.d(CLASS_NAME, "retryColorsTest()");
        // Does nothing during a sweep or after a result; otherwise restores the start prompt,
        // hides and disables the result buttons, and resets the channels to 1 so the next tap runs
        // a full sweep.
        if (!mTestFinishing && !mTestRunning) {
            setInstructionsLayoutVisibility(View.VISIBLE);
            setTestCaseInstructions(getString(R.string.tc_colors_instructions));
            setTestCaseAction(getString(R.string.tap_the_screen_to_start_the_test));
            mResultSelectionLayout.setVisibility(View.INVISIBLE);
            setButtonsEnabled(false, false, false);
            // reset colors
            red = 1;
            green = 1;
            blue = 1;
        }
    }

    private void setSystemBarVisible(boolean visible) {
        Log.d(CLASS_NAME, "setSystemBarVisible()", "Setting system bar visibility to: " + visible);

        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // FLAG_FULLSCREEN hides the status bar during the sweep; clearing it in endTest brings
            // it back.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * Runs on the UI thread after a sweep: resets the bar to 0 for a later run, paints the
     * background white, hides the instructions and shows the validation prompt with all three
     * result buttons enabled.
     */
    private void endTest() {
        Log.d(CLASS_NAME, "endTest()");
        mProgressBar.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
        mCoordinatorLayout.setBackgroundColor(Color.WHITE);
        mAppBarLayout.setVisibility(View.VISIBLE);
        mIconImageView.setVisibility(View.VISIBLE);
        setInstructionsLayoutVisibility(View.GONE);
        setTestCaseAction(getString(R.string.tc_colors_validation));
        mActionView.setVisibility(View.VISIBLE);
        mResultSelectionLayout.setVisibility(View.VISIBLE);
        setButtonsEnabled(true, true, true);
        setSystemBarVisible(true);
        setBottomNavigationVisible(true);
    }

    /**
     * Callers set mTestFinishing before calling; shows the result icon tinted for the result,
     * records TI_COLORS_BROKEN as a major issue only on failure, and reports the result to the
     * base class.
     */
    private void finishTestCase(TestCaseResult pTestCaseResult, TestResultSource pTestResultSource) {
        ImageView resultImage = findViewById(R.id.test_case_result_image_view);
        resultImage.setImageResource(Utils.getResultIcon(pTestCaseResult));
        resultImage.setColorFilter(ContextCompat.getColor(ColorsTestActivity.this, Utils.getResultColor(pTestCaseResult)));
        resultImage.setVisibility(View.VISIBLE);

        String resultMessage;
        if (pTestCaseResult == TestCaseResult.TCR_FAILURE) {
            resultMessage = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
            addIssue(TestIssue.TI_COLORS_BROKEN, TestIssueSeverity.MAJOR);
        } else {
            resultMessage = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
        }
        testCaseFinished(pTestCaseResult, resultMessage, pTestResultSource);
    }
}
