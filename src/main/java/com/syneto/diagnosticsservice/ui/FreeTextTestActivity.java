/*
 * Collects a free-text answer. The layout is built on the UI thread, and a live character count is
 * shown for the edit field. The pass button stores the entered text as a JSON result and finishes
 * the test as passed by the user. Pass is the only enabled action, so this activity never reports
 * a failure itself.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is instantiated when an test_case of type TST_FREE_TEXT is executed.
 */
public class FreeTextTestActivity extends TestBaseActivity
{
    private final String CLASS_NAME = "FreeTextTestActivity";

    // The character counting text view
    private TextView mTextView;
    // The Edit text field
    private EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is not built when the base activity is already finishing.
        if (isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "Setting up UI");

        // Called from onCreate on the UI thread, so setupUI runs at once.
        runOnUiThread(this::setupUI);
    }

    private void setupUI() {
        initializeBaseLayout(R.layout.free_text_test_layout);

        //  Set up instructions heading and description
        setTestCaseAction(getString(R.string.tc_free_text_instructions));

        // Hide the instruction description.
        setInstructionsLayoutVisibility(View.GONE);

        //  Show the character count of the EditText
        mTextView = findViewById(R.id.free_text_test_character_limit);
        mEditText = findViewById(R.id.free_text_test_edit_text);

        mEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                // The count is recomputed from the whole text on every change and shown as, for
                // example, 12/500 after twelve characters. The 500 is only displayed here and does
                // not limit the input.
                mTextView.setText(
                        String.valueOf(mEditText.getText().length())
                                .concat("/").concat("500"));
            }
        });

        // Set up the popup help info
        setHelpViewInstructions(getString(R.string.tc_free_text_help_instructions));
        setHelpViewAdditionalInfo(getString(R.string.tc_free_text_help_additional_information));
        setHelpViewTips(getString(R.string.tc_free_text_help_tips));

        setupResultButtonLayout();

        // Resizing the window leaves room for the soft keyboard, so the edit field and pass button
        // are not covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void setupResultButtonLayout() {
        // There is no need for selections layout here. Therefore, it is hidden.
        View selectionsLayout = findViewById(R.id.selections_layout);
        // GONE also removes the layout's space, unlike INVISIBLE.
        selectionsLayout.setVisibility(View.GONE);

        FloatingActionButton passButton = findViewById(R.id.btn_image_pass);
        passButton.setOnClickListener(view -> {
            if (! mTestFinishing) {
                // Set before finishing, so a second tap does not report the result twice.
                mTestFinishing = true;
                finishTestCase();
            }
        });

        // Only the pass button is enabled.
        setButtonsEnabled(false, false, true);
    }

    private void finishTestCase()
    {
        JSONObject jsonObject = new JSONObject();
        try {
            // If put throws, the error is logged and an empty JSON object is still stored as the
            // result.
            jsonObject.put("text", mEditText.getText().toString());
        }
        catch (JSONException jsonException) {
            Log.e(CLASS_NAME, "finishTestCase()","JSONException = " + jsonException);
            jsonException.printStackTrace();
        }
        // The text is added as data before testCaseFinished is called.
        addData(DiagnosticsConstants.TestDataType.RESULT_JSON, jsonObject);

        ImageView resultImageView = findViewById(R.id.free_text_result_image_view);
        // The icon and tint are always the passed ones, matching the only result this activity
        // reports.
        resultImageView.setImageResource(Utils.getResultIcon(DiagnosticsConstants.TestCaseResult.TCR_PASSED));
        resultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(DiagnosticsConstants.TestCaseResult.TCR_PASSED)));

        testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME),
                DiagnosticsConstants.TestResultSource.USER);
    }
}
