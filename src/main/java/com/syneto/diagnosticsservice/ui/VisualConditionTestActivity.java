/*
 * Lets the user rate a component's visual condition on a picker and always reports the test as
 * passed by the user, with the chosen grade stored as a number in a JSON result. setupUI fills the
 * picker with seven labels, from best to worst followed by a not-available entry, and wires only
 * the pass button. Its handler reads the picker, sets mTestFinishing so that further clicks are
 * ignored, and calls finishTestCase.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class VisualConditionTestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "VisualConditionTestActivity";
    private NumberPicker mGradePicker;
    private String[] mGradingValues;
    private String mGradingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isAppFinishing) {
            return;
        }
        Log.d(CLASS_NAME, "onCreate()", "");

        SUB_CLASS_NAME = CLASS_NAME;
        runOnUiThread(this::setupUI);
    }

    private void setupUI() {
        initializeBaseLayout(R.layout.visual_condition_test_layout);

        // Index order matters: finishTestCase turns the picker index into the grade number, so
        // inserting or reordering labels shifts every stored grade.
        mGradingValues = new String[7];
        mGradingValues[0] = "A+";
        mGradingValues[1] = "A-";
        mGradingValues[2] = "B+";
        mGradingValues[3] = "B-";
        mGradingValues[4] = "C+";
        mGradingValues[5] = "C-";
        mGradingValues[6] = getString(R.string.component_condition_not_available);
        mGradePicker = findViewById(R.id.visual_condition_test_number_picker);
        mGradePicker.setMinValue(0);
        mGradePicker.setMaxValue(mGradingValues.length - 1);
        // Without wrapping, the best entry and the last entry are not adjacent on the wheel.
        mGradePicker.setWrapSelectorWheel(false);
        mGradePicker.setDisplayedValues(mGradingValues);

        ImageView imageView = (ImageView) findViewById(R.id.test_case_icon_image_view);
        imageView.setImageResource(Utils.getIconID(TEST_CASE_ID));

        // For the back-cover test the last label reads as missing instead of not available. This
        // array entry is also the text that goes into the result message.
        if (TEST_CASE_ID == DiagnosticsConstants.TestCase.TC_BACK_COVER) {
            mGradingValues[6] = getString(R.string.component_missing);
        }

        setupResultButtonLayout();
    }

    private void setupResultButtonLayout() {
        FloatingActionButton fab_pass = findViewById(R.id.btn_image_pass);
        fab_pass.setOnClickListener(view -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button.");
            if (!mTestFinishing) {
                mTestFinishing = true;
                mGradingResult = mGradingValues[mGradePicker.getValue()];
                finishTestCase();
            }
        });
        setButtonsEnabled(false, false, true);
    }

    private void finishTestCase() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Reverses the index so that a higher number is better: A+ at index 0 gives 7 - 1 = 6,
            // C- at index 5 gives 1, and the last entry at index 6 gives 0.
            jsonObject.put("grade", mGradingValues.length - (mGradePicker.getValue() + 1));
        } catch (JSONException e) {
            Log.d(CLASS_NAME, "finishTestCase()", "JSONException = " + e);
            e.printStackTrace();
        }
        addData(DiagnosticsConstants.TestDataType.RESULT_JSON, jsonObject);

        ImageView imageView = findViewById(R.id.visual_condition_result_image_view);
        imageView.setImageResource(Utils.getResultIcon(DiagnosticsConstants.TestCaseResult.TCR_PASSED));
        imageView.setColorFilter(ContextCompat.getColor(this,
                Utils.getResultColor(DiagnosticsConstants.TestCaseResult.TCR_PASSED)));
        testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_PASSED,
                getString(R.string.tc_device_grade_result_with_grade, TEST_CASE_NAME, mGradingResult),
                DiagnosticsConstants.TestResultSource.USER);
    }
}
