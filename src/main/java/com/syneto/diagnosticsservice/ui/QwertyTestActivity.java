/*
 * Builds its layout from onCreate and shows a live count of the characters typed into the text
 * field. Pass and fail each set mTestFinishing before finishTestCase runs. finishTestCase saves
 * the typed text as a JSON result, shows the result icon and reports the verdict with source USER.
 * Retry only clears the field, and the counter then drops back through the same text watcher.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.databinding.QwertyTestLayoutBinding;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity of the test case TC_HWBTN_QWERTY: the user types on the physical keyboard into the text field, then
 * tells whether every key worked.
 */
public class QwertyTestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "QwertyTestActivity";

    private QwertyTestLayoutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = CLASS_NAME;
        Log.d(CLASS_NAME, "onCreate()", "Setting up UI");
        // onCreate already runs on the UI thread, so runOnUiThread runs setupUI at once.
        runOnUiThread(this::setupUI);
    }

    private void setupUI() {
        binding = QwertyTestLayoutBinding.inflate(getLayoutInflater(), mBaseFrameLayout, true);
        mActionView = binding.actionViewLayout;

        setTestCaseAction(TEST_CASE_DESCRIPTION);
        setInstructionsLayoutVisibility(View.GONE);

        // The counter shows how many characters the keyboard has typed so far.
        binding.qwertyTestEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Updated on every change, so typing "abc" shows 3, and a retry that clears the
                // field shows 0.
                binding.qwertyTestCharacterLimit.setText(String.valueOf(s.length()));
            }
        });

        setHelpViewInstructions(TEST_CASE_DESCRIPTION);

        // Fail adds a MAJOR broken-keyboard issue before finishing. Retry does not check
        // mTestFinishing; it only empties the field.
        listenToResultButtons(new ResultButtonListener() {
            @Override
            public void onFailButtonClicked() {
                if (!mTestFinishing) {
                    mTestFinishing = true;
                    addIssue(DiagnosticsConstants.TestIssue.TI_QWERTY_KEYBOARD_BROKEN, DiagnosticsConstants.TestIssueSeverity.MAJOR);
                    finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_FAILURE);
                }
            }

            @Override
            public void onPassButtonClicked() {
                if (!mTestFinishing) {
                    mTestFinishing = true;
                    finishTestCase(DiagnosticsConstants.TestCaseResult.TCR_PASSED);
                }
            }

            @Override
            public void onRetryButtonClicked() {
                binding.qwertyTestEditText.setText("");
            }
        }, mRetryEnabled, true, true);

        // Resizing keeps the text field and the buttons visible above a soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Worked example: typing "qwe" stores {"text":"qwe"} as the result JSON. If put fails, the
     * error is logged and the empty object is still added.
     */
    private void finishTestCase(DiagnosticsConstants.TestCaseResult result) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", binding.qwertyTestEditText.getText().toString());
        } catch (JSONException jsonException) {
            Log.e(CLASS_NAME, "finishTestCase()", "JSONException = " + jsonException);
        }
        addData(DiagnosticsConstants.TestDataType.RESULT_JSON, jsonObject);

        binding.qwertyResultImageView.setImageResource(Utils.getResultIcon(result));
        binding.qwertyResultImageView.setColorFilter(ContextCompat.getColor(this, Utils.getResultColor(result)));

        // The message is the passed text for TCR_PASSED and the failure text for any other result.
        testCaseFinished(result,
                getString(result == DiagnosticsConstants.TestCaseResult.TCR_PASSED
                        ? R.string.test_case_result_general_TCR_PASSED : R.string.test_case_result_general_TCR_FAILURE, TEST_CASE_NAME),
                DiagnosticsConstants.TestResultSource.USER);
    }
}
