/*
 * Runs a manual WDI check in which the user reports the result with a pass or a fail button.
 * Unlike the other tests here, the layout, instructions and help texts are set up directly in
 * onCreate rather than posted through runOnUiThread. Both buttons set the inherited mTestFinishing
 * flag before finishing, so only the first click counts. A fail also records the
 * TI_WDI_INDICATOR_TRIGGERED issue with MAJOR severity before finishTestCase shows the result icon
 * and calls testCaseFinished.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

public class WDITestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "WDITestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppFinishing) {
            return;
        }
        Log.d(CLASS_NAME, "onCreate()", "setting up UI and instructions.");
        // The base layout must be in place before the findViewById calls below, which read views
        // from it.
        initializeBaseLayout(R.layout.common_test_case_layout);
        SUB_CLASS_NAME = CLASS_NAME;

        ImageView imageView = findViewById(R.id.test_case_icon_image_view);
        imageView.setImageResource(Utils.getIconID(TEST_CASE_ID));

        setTestCaseInstructions(getString(R.string.tc_wdi_instructions));
        setTestCaseAction(getString(R.string.tc_wdi_action));
        // The progress bar is hidden at once because this test waits only for the user.
        View progressBar = findViewById(R.id.test_case_progress_bar);
        progressBar.setVisibility(View.INVISIBLE);

        //setupHelpView
        setHelpViewInstructions(getString(R.string.tc_wdi_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_wdi_help_additional_information));
        setHelpViewTips(getString(R.string.tc_wdi_help_tips));

        //setupButtonLayout;
        setupResultButtonLayout();
    }

    private void setupResultButtonLayout() {
        FloatingActionButton fab_fail = findViewById(R.id.btn_image_failure);
        fab_fail.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the fail button.");
            if (!mTestFinishing) {
                mTestFinishing = true;
                // The issue is added here rather than in finishTestCase, so it is recorded only
                // when the user clicks fail.
                addIssue(DiagnosticsConstants.TestIssue.TI_WDI_INDICATOR_TRIGGERED,
                        DiagnosticsConstants.TestIssueSeverity.MAJOR);
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE,
                        DiagnosticsConstants.TestResultSource.USER);
            }
        });

        FloatingActionButton fab_pass = findViewById(R.id.btn_image_pass);
        fab_pass.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button.");
            if (!mTestFinishing) {
                mTestFinishing = true;
                finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                        DiagnosticsConstants.TestResultSource.USER);
            }
        });
        setButtonsEnabled(false, true, true);
    }

    /**
     * Applies the result colour before the icon, then picks the general pass or fail message
     * naming TEST_CASE_NAME and passes the result, the message and the source to testCaseFinished.
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult result,
            DiagnosticsConstants.TestResultSource source) {
        ImageView imageView = findViewById(R.id.test_case_result_image_view);
        imageView.setColorFilter(ContextCompat.getColor(this,
                Utils.getResultColor(result)));
        imageView.setImageResource(Utils.getResultIcon(result));
        String message;

        if (result == DiagnosticsConstants.TestCaseResult.TCR_FAILURE) {
            Log.d(CLASS_NAME, "finishTestCase()", "Test failed.");
            message = getString(R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME);
        } else {
            Log.d(CLASS_NAME, "finishTestCase()", "Test passed.");
            message = getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME);
        }
        testCaseFinished(result, message, source);
    }
}
