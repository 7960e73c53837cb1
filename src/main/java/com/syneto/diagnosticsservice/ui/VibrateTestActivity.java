/*
 * Shows the stages of a vibration test that is driven by the object calling setListener and the
 * public methods. The activity itself only forwards clicks on the manual button to that listener
 * and swaps the instructions, the progress bar and the result selection in answer to those calls.
 * Each public method posts its view changes with runOnUiThread, so callers on any thread can use
 * it. They rely on the views that setupUI stores in fields, so they belong after onCreate has run.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;

public class VibrateTestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "VibrateTestActivity";
    private VibrateTestListener mListener;
    private ProgressBar mTestCaseProgressBar;
    private LinearLayout mResultSelectionLayout;
    private Button mManualTestButton;

    /**
     * Receives clicks on the manual test button. Only one listener is held, and a later
     * setListener call replaces it.
     */
    public interface VibrateTestListener {
        void manualTestClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "Setting up UI.");
        runOnUiThread(this::setupUI);
    }

    private void setupUI() {
        Log.d(CLASS_NAME, "setupUi()", "Setting up UI, result buttons, and instructions.");
        initializeBaseLayout(R.layout.vibrate_test_layout);
        ImageView imageView = (ImageView) findViewById(R.id.test_case_icon_image_view);
        imageView.setImageResource(Utils.getIconID(TEST_CASE_ID));

        setTestCaseInstructions(getString(R.string.tc_vibrate_instructions));
        setTestCaseAction(getString(R.string.tc_vibrate_manual_action_android,
                getString(R.string.tc_vibrate_test_manually)));

        mTestCaseProgressBar = findViewById(R.id.test_case_progress_bar);
        // Stays hidden until calibrationStarted shows it.
        mTestCaseProgressBar.setVisibility(View.INVISIBLE);
        mManualTestButton = findViewById(R.id.vibrate_test_manual_button);
        // The click handler is wired only when the layout supplies the button.
        if (mManualTestButton != null) {
            mManualTestButton.setOnClickListener(v -> manualButtonClicked());
        }

        setupResultButtonLayout();
    }

    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()", "");
        mResultSelectionLayout = findViewById(R.id.selections_layout);
        // The result selection stays hidden until showManualTestResultSelection or
        // showFallbackResultSelection makes it visible.
        mResultSelectionLayout.setVisibility(View.INVISIBLE);
    }

    public void setListener(VibrateTestListener listener) {
        Log.d(CLASS_NAME, "setListener()", "Setting listener.");
        mListener = listener;
    }

    private void manualButtonClicked() {
        Log.d(CLASS_NAME, "manualButtonClicked()", "");
        // With no listener set, a click does nothing.
        if (mListener != null) {
            mListener.manualTestClicked();
        }
    }

    public void hideManualButton() {
        Log.d(CLASS_NAME, "hideManualButton()", "");
        runOnUiThread(() -> {
            setActionLayoutVisibility(View.GONE);
            mManualTestButton.setVisibility(View.GONE);
        });
    }

    /**
     * Unlike showFallbackResultSelection, this also hides the manual button and shows the
     * instructions layout alongside the result selection.
     */
    public void showManualTestResultSelection() {
        Log.d(CLASS_NAME, "showManualTestResultSelection()", "");
        runOnUiThread(() -> {
            setTestCaseInstructions(getString(R.string.tc_vibrate_enable_instructions));
            setTestCaseAction(getString(R.string.tc_vibrate_fallback_action));
            mManualTestButton.setVisibility(View.GONE);
            setActionLayoutVisibility(View.VISIBLE);
            setInstructionsLayoutVisibility(View.VISIBLE);
            mResultSelectionLayout.setVisibility(View.VISIBLE);
        });
    }

    public void calibrationStarted() {
        Log.d(CLASS_NAME, "calibrationStarted()", "");
        runOnUiThread(() -> {
            setTestCaseInstructions(getString(R.string.tc_vibrate_calibrating));
            // Nothing in this class hides the progress bar again once it is shown here.
            mTestCaseProgressBar.setVisibility(View.VISIBLE);
        });
    }

    public void vibrateTestStarted() {
        Log.d(CLASS_NAME, "vibrateTestStarted()", "");
        runOnUiThread(() -> {
            setTestCaseInstructions(getString(R.string.tc_vibrate_test_ongoing));
        });
    }

    public void showFallbackResultSelection() {
        Log.d(CLASS_NAME, "showFallbackResultSelection()", "");
        runOnUiThread(() -> {
            setTestCaseInstructions(getString(R.string.tc_vibrate_fallback));
            setTestCaseAction(getString(R.string.tc_vibrate_fallback_action));
            setActionLayoutVisibility(View.VISIBLE);
            mResultSelectionLayout.setVisibility(View.VISIBLE);
        });
    }
}
