/*
 * Runs a pinch-gesture check. setupUI builds the shared test layout, feeds every touch on the
 * scroll view into a ScaleGestureDetector and wires a fail button. The first scale callback or
 * fail click sets the inherited mTestFinishing flag and calls finishTestCase, which shows the
 * result icon, records an issue on failure and reports through testCaseFinished. Because both
 * paths check and set that same flag, only the first one reports a result.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

public class PinchTestActivity extends TestBaseActivity
{
    private static final String CLASS_NAME = "PinchTestActivity";
    private ImageView mTestCaseResultImageView;
    private ProgressBar mTestCaseProgressBar;

    /**
     * After the initializations are done in the TestBaseActivity's onCreate,
     * this method creates all the necessary UI elements.
     * @param savedInstanceState Last known state of the UI elements.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Leave before tagging SUB_CLASS_NAME or building any views when the base class has
        // already decided to finish.
        if (isAppFinishing) return;

        Log.d(CLASS_NAME, "onCreate()", "Setting up UI and instructions");
        SUB_CLASS_NAME = CLASS_NAME;
        // onCreate already runs on the main thread, so runOnUiThread executes setupUI at once
        // rather than queuing it.
        runOnUiThread(this::setupUI);
    }

    /**
     * Initializes the UI elements with the necessary layouts, texts and properties.
     */
    private void setupUI()
    {
        initializeBaseLayout(R.layout.common_test_case_layout);

        setTestCaseInstructions(getString(R.string.tc_pinch_instructions));
        setTestCaseAction(getString(R.string.action_fail_if_component_malfunction));

        ImageView imageView = findViewById(R.id.test_case_icon_image_view);
        imageView.setImageResource(Utils.getIconID(TEST_CASE_ID));
        mTestCaseResultImageView = findViewById(R.id.test_case_result_image_view);
        mTestCaseProgressBar = findViewById(R.id.test_case_progress_bar);
        // The listener is an inner class, so its callbacks read and set this activity's
        // mTestFinishing directly.
        final ScaleGestureDetector mScaleDetector =
                new ScaleGestureDetector(PinchTestActivity.this, new PinchTestActivity.ScaleGestureListener());
        findViewById(R.id.test_case_scroll_view).setOnTouchListener((view, motionEvent) ->
        {
            mScaleDetector.onTouchEvent(motionEvent);
            // Returning true consumes every touch, including the initial down, which keeps later
            // move events flowing to the detector; the scroll view therefore never scrolls itself.
            return true;
        });

        setupResultButtonLayout();

        setHelpViewInstructions(getString(R.string.tc_pinch_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_pinch_help_additional_information));
        setHelpViewTips(getString(R.string.tc_pinch_help_tips));
    }

    /**
     * Sets up result button layout and onCLick events.
     */
    private void setupResultButtonLayout()
    {
        Log.d(CLASS_NAME, "setupResultButtonLayout()");

        findViewById(R.id.btn_image_failure).setOnClickListener(view ->
        {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User Clicked on the fail button.");
            // Prevents a second report if the user taps fail twice, or taps it after a pinch has
            // already passed the test.
            if(!mTestFinishing)
            {
                mTestFinishing = true;
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE, DiagnosticsConstants.TestResultSource.USER);
            }
        });
        setButtonsEnabled(false, true, false);
    }

    /**
     * Displays to the user whether they passed or failed the test.
     * @param result Whether the tester passed or failed.
     * @param source Whether the user or the calling service gave the TestCaseResult.
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult result, DiagnosticsConstants.TestResultSource source)
    {
        Log.d(CLASS_NAME, "finishTestCase()");

        // Touches views directly with no thread hop, which holds up because both callers, the
        // click listener and the touch-driven detector callback, run on the main thread.
        mTestCaseProgressBar.setVisibility(View.INVISIBLE);
        mTestCaseResultImageView.setImageResource(Utils.getResultIcon(result));
        mTestCaseResultImageView.setColorFilter(ContextCompat.getColor(PinchTestActivity.this, Utils.getResultColor(result)));
        mTestCaseResultImageView.setVisibility(View.VISIBLE);
        String resultText;

        if(result == DiagnosticsConstants.TestCaseResult.TCR_FAILURE)
        {
            Log.d(CLASS_NAME, "finishTestCase()", "Test failed");
            resultText = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
            // Only a failure records TI_PINCH_NOT_DETECTED; a pass reports with no issue attached.
            addIssue(DiagnosticsConstants.TestIssue.TI_PINCH_NOT_DETECTED, DiagnosticsConstants.TestIssueSeverity.MAJOR);
        }
        else
        {
            Log.d(CLASS_NAME, "finishTestCase()", "Test passed");
            resultText = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
        }

        testCaseFinished(result, resultText, source);
    }

    /**
     * Listens for a pinch gesture from a user's touch.
     */
    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            Log.d(CLASS_NAME, "onScale()", "Pinch gesture detected!");
            // onScale fires repeatedly during one pinch, so the first call passes the test with
            // source SERVICE, since detection rather than the user decides it. Later calls return
            // false, which lets the detector keep accumulating the scale instead of treating the
            // event as handled.
            if(!mTestFinishing)
            {
                mTestFinishing = true;
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED, DiagnosticsConstants.TestResultSource.SERVICE);
                return true;
            }
            return false;
        }
    }
}
