/*
 * Shows a call test screen inside the base test activity's frame: an action prompt, a manual test
 * button and the test case icon. A click on the manual button notifies the registered
 * CallTestListener once and marks the call as started. Whoever drives the test then calls
 * setCallStarted to switch the prompt between the initial instruction and the follow-up question,
 * and can hide the button with setManualTestButtonVisibility. setupUI must have run before those
 * two setters, since they use views it looks up.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;

public class CallTestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "CallTestActivity";

    private LinearLayout mResultSelectionLayout;

    private Button mManualTestButton;

    /**
     * Null until setListener is called; while null, clicks on the manual button do nothing.
     */
    private CallTestListener mListener;

    /**
     * Keeps the listener from being notified twice; only setCallStarted(false) makes another
     * manual click reach the listener.
     */
    private boolean mCallStarted;

    public interface CallTestListener {
        /**
         * this is called when the user has clicked on the
         * manual test button.
         */
        void manualCallTestClicked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity is already finishing, the layout is not inflated and setupUI
        // never runs.
        if (isAppFinishing) return;

        Log.d(CLASS_NAME,"onCreate()");

        // The call test layout goes into the base activity's frame rather than replacing the whole
        // content view.
        getLayoutInflater().inflate(R.layout.call_test_layout, mBaseFrameLayout);
        SUB_CLASS_NAME = CLASS_NAME;
        // onCreate runs on the UI thread, so runOnUiThread runs setupUI right away, before
        // onCreate returns.
        runOnUiThread(this::setupUI);
    }

    public void setupUI() {
        Log.d(CLASS_NAME, "setupUi()");
        mResultSelectionLayout = (LinearLayout) findViewById(R.id.calltest_test_case_linear_layout);
        mResultSelectionLayout.setVisibility(View.VISIBLE);

        mActionView = findViewById(R.id.calltest_action_view_layout);
        // This is the same text setCallStarted(false) restores, so a reset returns the screen to
        // its first state.
        mActionView.setActionText(getString(R.string.tc_vibrate_manual_action_android, getString(R.string.tc_vibrate_test_manually)));
        mActionView.setVisibility(View.VISIBLE);

        mManualTestButton = findViewById(R.id.calltest_manual_button);
        mManualTestButton.setVisibility(View.VISIBLE);

        ImageView iv = findViewById(R.id.calltest_test_case_icon_image_view);
        // The icon depends on which test case this activity was launched for.
        iv.setImageResource(Utils.getIconID(TEST_CASE_ID));
    }

    public void setListener(CallTestListener listener) {
        Log.d(CLASS_NAME, "setListener()","listener = " + listener);
        mListener = listener;
    }

    public void manualCallButtonClicked(View view) {
        Log.d(CLASS_NAME, "manualCallButtonClicked()");
        if ((!mCallStarted) && (mListener != null)) {
            Log.d(CLASS_NAME, "manualCallButtonClicked()","mCallStarted = false, mListener != null");
            mListener.manualCallTestClicked();
            // Only the flag changes here; the prompt keeps its initial text until
            // setCallStarted(true) switches it to the question.
            mCallStarted = true;
        }
    }

    public boolean isCallStarted() {
        Log.d(CLASS_NAME, "isCallStarted()","mCallStarted = " + mCallStarted);
        return mCallStarted;
    }

    public void setCallStarted(boolean started) {
        Log.d(CLASS_NAME, "setCallStarted()","started = " + started);
        mCallStarted = started;
        // For example, setCallStarted(true) shows the manual question, and setCallStarted(false)
        // brings back the initial instruction and clears the flag.
        if (mCallStarted == true) {
            mActionView.setActionText(getString(R.string.tc_call_test_manual_question));
        } else {
            mActionView.setActionText(getString(R.string.tc_vibrate_manual_action_android, getString(R.string.tc_vibrate_test_manually)));
        }
    }

    public void setManualTestButtonVisibility(boolean visible) {
        Log.d(CLASS_NAME, "setManualTestButtonVisibility()","setting manual test button visibilty = " + visible);
        if (visible) {
            mManualTestButton.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the button's space from the layout, where INVISIBLE would keep it.
            mManualTestButton.setVisibility(View.GONE);
        }
    }
}
