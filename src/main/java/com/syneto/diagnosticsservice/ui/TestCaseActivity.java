/*
 * Shows the screen for a single test case and tells testActivityListener when the user starts it.
 * onCreate builds the base layout, sets the icon for TEST_CASE_ID and hides the progress bar,
 * result selection, instructions and action areas. It then installs a touch handler on the scroll
 * view, so that a tap shows the progress bar and reports the user as ready. reset hides those
 * views again and reports the user as not ready, and the inherited mUserReady flag links the two
 * paths.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

public class TestCaseActivity extends TestBaseActivity {
    private final String CLASS_NAME = "TestCaseActivity";

    private LinearLayout mResultSelectionLayout;
    private ImageView mTestCaseResultImageView;
    private ProgressBar mTestCaseProgressBar;

    /*
                                            *** LIFECYCLE METHODS ***
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeBaseLayout(R.layout.common_test_case_layout);
        // If the base class has already marked the app as finishing, the rest of setup is skipped
        // and the view fields stay null.
        if(isAppFinishing) {
            return;
        }

        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "");

        // A non-null bundle means the system is recreating this activity; instead of restoring it,
        // the app is restarted and setup stops here.
        if (savedInstanceState != null) {
            Log.d(getLocalClassName(), "onCreate","close restoring app");
            isAppFinishing = true;
            restartApp();
            return;
        }

        ((ImageView) findViewById(R.id.test_case_icon_image_view)).setImageResource(Utils.getIconID(TEST_CASE_ID));
        mTestCaseResultImageView = (ImageView) findViewById(R.id.test_case_result_image_view);

        mTestCaseProgressBar = findViewById(R.id.test_case_progress_bar);
        mTestCaseProgressBar.setVisibility(View.INVISIBLE);

        setInstructionsLayoutVisibility(View.GONE);
        setActionLayoutVisibility(View.GONE);
        // This must run before any touch can arrive, because the scroll view listener reads
        // mResultSelectionLayout.
        setupResultButtonLayout();

        ScrollView scrollView = findViewById(R.id.test_case_scroll_view);
        scrollView.setOnTouchListener((view, motionEvent) -> {
            if (TEST_CASE_ID != DiagnosticsConstants.TestCase.TC_GPS && TEST_CASE_ID != DiagnosticsConstants.TestCase.TC_MOBILE_DATA &&
                    mResultSelectionLayout.getVisibility() != View.VISIBLE) { // GPS and mobile data tests are not started by taps, nor is any test while the result selection is shown
                startTestCase();
            }
            // Returning true consumes every touch on the scroll view, including ones that do not
            // start the test.
            return true;
        });
    }

    /*
                                            *** HELPER METHODS ***
     */
    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()", "");
        mResultSelectionLayout = findViewById(R.id.selections_layout);
        mResultSelectionLayout.setVisibility(View.INVISIBLE);

        setButtonsEnabled(false, false, false);
    }

    /*
                                            *** UI METHODS ***
     */
    public void reset() {
        Log.d(CLASS_NAME, "reset()", "");

        // The view changes are posted to the UI thread, but the readiness flag below is reset at
        // once on the calling thread, so it can be reported before the views are hidden.
        runOnUiThread(() -> {
            mTestCaseProgressBar.setVisibility(View.INVISIBLE);
            mResultSelectionLayout.setVisibility(View.INVISIBLE);
            mTestCaseResultImageView.setVisibility(View.INVISIBLE);

            setInstructionsLayoutVisibility(View.GONE);
            setActionLayoutVisibility(View.GONE);
        });
        mUserReady = false;
        testActivityListener.setUserReady(mUserReady);
    }

    /*
                                            *** USER INPUT METHODS ***
     */
    private void startTestCase() {
        Log.d(CLASS_NAME, "startTestCase()", "");

        runOnUiThread(() -> {
            // Show a loading indicator
            mTestCaseProgressBar.setVisibility(View.VISIBLE);
        });

        // Repeated taps show the progress bar each time, but readiness is reported only once until
        // reset clears the flag.
        if (!mUserReady) {
            mUserReady = true;
            testActivityListener.setUserReady(mUserReady);
        }
    }

}
