/*
 * Runs a sales-box checklist screen: the user taps each of five accessory rows (headset, data
 * cable, charger, SIM tool, printed manual) to mark it present, then presses pass. setupUi gives
 * every row a click listener and an entry in three maps, keyed by its view id or by the row
 * itself. onLayoutClicked toggles a row's state, its check icon and a list of marked names. The
 * pass button locks the rows and calls finishTestCase, which adds an informative issue for each
 * unmarked item, stores 1/0 flags as JSON and finishes the test as passed.
 */
package com.syneto.diagnosticsservice.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.tests.common.TestCaseUtils;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesBoxContentTestActivity extends TestBaseActivity {
    private final String CLASS_NAME = "SalesBoxContentTestActivity";
    private LinearLayout mHeadsetLayout = null;
    private LinearLayout mDataCableLayout = null;
    private LinearLayout mChargerLayout = null;
    private LinearLayout mSimToolLayout = null;
    private LinearLayout mPrintedManualLayout = null;
    /**
     * Maps a row's view id to the display name of its item, so onLayoutClicked can tell which name
     * to add to or remove from mBoxContentList.
     */
    private final SparseArray<String> mBoxItemMap = new SparseArray<>();
    /**
     * Holds true while a row is marked present. setupUi starts every row at false, and
     * finishTestCase reads this map for both the issues and the JSON flags.
     */
    private final Map<LinearLayout, Boolean> mItemState = new HashMap<>();
    /**
     * Holds the check icon shown for a row while it is marked; the icon becomes invisible again
     * when the row is unmarked.
     */
    private final Map<LinearLayout, ImageView> mLayoutIcons = new HashMap<>();
    private ImageView mStatusImageView = null;
    /**
     * Holds the names of the currently marked items in tap order. It is only logged here and is
     * not part of the stored result.
     */
    private final ArrayList<String> mBoxContentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops before inflating the layout when the base activity is already finishing, so no
        // views or listeners are set up.
        if (isAppFinishing) {
            return;
        }
        SUB_CLASS_NAME = "SalesBoxContentTestActivity";
        Log.d(CLASS_NAME, "onCreate()", "setupUi()");
        // The base layout must be inflated before setupUi, because every findViewById there looks
        // up views in this layout.
        initializeBaseLayout(R.layout.sales_box_content_test_layout);
        setupUi();
        setupResultButtonLayout();
    }

    private void setupResultButtonLayout() {
        Log.d(CLASS_NAME, "setupResultButtonLayout()", "");
        FloatingActionButton pass_button = findViewById(R.id.btn_image_pass);
        pass_button.setOnClickListener(v -> {
            Log.d(CLASS_NAME, "setupResultButtonLayout()", "User clicked on the pass button, mTestFinishing = " + mTestFinishing);
            // Once mTestFinishing is set, further taps are ignored, so a second tap before the
            // screen closes cannot add the issues or finish the test again.
            if (!mTestFinishing) {
                mTestFinishing = true;
                mStatusImageView.setVisibility(View.VISIBLE);
                mStatusImageView.setImageResource(R.drawable.ic_done);
                mStatusImageView.setColorFilter(ContextCompat.getColor(this, R.color.dgslibrary_test_result_passed));
                hideResultButtonLayout();
                // Rows are made unclickable before the result is taken, so the checklist cannot
                // change after the pass button is pressed.
                setLayoutsDisabled();
                finishTestCase();
            }
        });
        setButtonsEnabled(false, false, true);
    }

    private void hideResultButtonLayout() {
        Log.d(CLASS_NAME, "hideResultButtonLayout()", "");
        LinearLayout selections_layout = findViewById(R.id.selections_layout);
        selections_layout.setVisibility(View.GONE);
    }

    private void setLayoutsDisabled() {
        Log.d(CLASS_NAME, "setLayoutsDisabled()", "mItemState = " + mItemState);
        if (mItemState != null) {
            // Walks every registered row; all five were put in this map by setupUi.
            for (LinearLayout layout : mItemState.keySet()) {
                layout.setClickable(false);
            }
        }
    }

    private void setupUi() {
        Log.d(CLASS_NAME, "setupUi()", "");

        ImageView test_case_icon_image_view = findViewById(R.id.test_case_icon_image_view);
        test_case_icon_image_view.setImageResource(Utils.getIconID(TEST_CASE_ID));

        setTestCaseAction(getString(R.string.tc_sales_box_content_instructions));
        setInstructionsLayoutVisibility(View.GONE);

        ImageView headset_done;
        // Each of the five rows is registered the same way: a click listener plus entries in
        // mBoxItemMap, mItemState and mLayoutIcons. A new item needs all three entries and its own
        // check in finishTestCase.
        mHeadsetLayout = findViewById(R.id.sales_box_content_line_1);
        mHeadsetLayout.setOnClickListener(this::onLayoutClicked);
        headset_done = findViewById(R.id.headset_done);
        mBoxItemMap.put(mHeadsetLayout.getId(), getString(R.string.tc_sales_box_content_headset));
        mItemState.put(mHeadsetLayout, false);
        mLayoutIcons.put(mHeadsetLayout, headset_done);

        ImageView usb_done;
        mDataCableLayout = findViewById(R.id.sales_box_content_line_2);
        mDataCableLayout.setOnClickListener(this::onLayoutClicked);
        usb_done = findViewById(R.id.usb_done);
        mBoxItemMap.put(mDataCableLayout.getId(), getString(R.string.tc_sales_box_content_data_cable));
        mItemState.put(mDataCableLayout, false);
        mLayoutIcons.put(mDataCableLayout, usb_done);

        ImageView charger_done;
        mChargerLayout = findViewById(R.id.sales_box_content_line_3);
        mChargerLayout.setOnClickListener(this::onLayoutClicked);
        charger_done = findViewById(R.id.charger_done);
        mBoxItemMap.put(mChargerLayout.getId(), getString(R.string.tc_sales_box_content_charger));
        mItemState.put(mChargerLayout, false);
        mLayoutIcons.put(mChargerLayout, charger_done);

        ImageView sim_tool_done;
        mSimToolLayout = findViewById(R.id.sales_box_content_line_4);
        mSimToolLayout.setOnClickListener(this::onLayoutClicked);
        sim_tool_done = findViewById(R.id.sim_tool_done);
        mBoxItemMap.put(mSimToolLayout.getId(), getString(R.string.tc_sales_box_content_sim_tool));
        mItemState.put(mSimToolLayout, false);
        mLayoutIcons.put(mSimToolLayout, sim_tool_done);

        ImageView printed_manual_done;
        mPrintedManualLayout = findViewById(R.id.sales_box_content_line_5);
        mPrintedManualLayout.setOnClickListener(this::onLayoutClicked);
        printed_manual_done = findViewById(R.id.printed_manual_done);
        mBoxItemMap.put(mPrintedManualLayout.getId(), getString(R.string.tc_sales_box_content_printed_manual));
        mItemState.put(mPrintedManualLayout, false);
        mLayoutIcons.put(mPrintedManualLayout, printed_manual_done);

        mStatusImageView = findViewById(R.id.sales_box_content_test_status_imageView);

        setHelpViewInstructions(getString(R.string.tc_sales_box_content_help_instructions));
        // The additional-info text is formatted with the display name of the free-text test case,
        // looked up through TestCaseUtils.
        setHelpViewAdditionalInfo(getString(R.string.tc_sales_box_content_help_additional_information, TestCaseUtils.INSTANCE.getTestCaseName(DiagnosticsConstants.TestCase.TC_FREE_TEXT, this)));
        setHelpViewTips(getString(R.string.tc_sales_box_content_help_tips));
    }

    public void onLayoutClicked(View v) {
        Log.d(CLASS_NAME, "onCheckboxClicked", "Layout clicked!");

        // The name is found by the clicked view's id, which matches the id used as the key in
        // setupUi.
        String item = mBoxItemMap.get(v.getId());

        Log.d(CLASS_NAME, "onCheckboxClicked", "Clicked layout");

        // Finds the row again by id so the same LinearLayout object serves as the key into
        // mItemState and mLayoutIcons.
        LinearLayout layout = findViewById(v.getId());
        if (layout != null) {
            Log.d(CLASS_NAME, "onCheckboxClicked", "Get correct image using the clicked layout");
            ImageView done_image = mLayoutIcons.get(layout);

            // The first tap on a row marks it and the second unmarks it. For example, tapping the
            // charger row twice adds and then removes "charger", shows and then hides its icon,
            // and leaves its state false.
            if (Boolean.FALSE.equals(mItemState.get(layout))) {
                mBoxContentList.add(item);
                done_image.setVisibility(View.VISIBLE);
                mItemState.put(layout, true);
            } else {
                removeItemFromList(item);
                done_image.setVisibility(View.INVISIBLE);
                mItemState.put(layout, false);
            }
        }
        for (String i : mBoxContentList) {
            Log.d(CLASS_NAME, "onCheckboxClicked", i);
        }
    }

    /**
     * The list holds each name at most once, because a name is added only when its row goes from
     * false to true, so removing the first match clears it.
     */
    private void removeItemFromList(String item) {
        Log.d(CLASS_NAME, "removeItemFromList", "Removing " + item + " from the mBoxContentList");
        mBoxContentList.remove(item);
    }

    private void finishTestCase() {
        // Every item left unmarked adds one informative issue. For example, if only the headset
        // and charger are marked, issues are added for the USB cable, the SIM tool and the guides.
        if (Boolean.FALSE.equals(mItemState.get(mHeadsetLayout))) {
            Log.d(CLASS_NAME, "finishTestCase()", "TestIssue.TI_SALES_BOX_HEADSET");
            addIssue(DiagnosticsConstants.TestIssue.TI_SALES_BOX_HEADSET, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
        }
        if (Boolean.FALSE.equals(mItemState.get(mDataCableLayout))) {
            Log.d(CLASS_NAME, "finishTestCase()", "TestIssue.TI_SALES_BOX_USB_CABLE");
            addIssue(DiagnosticsConstants.TestIssue.TI_SALES_BOX_USB_CABLE, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
        }
        if (Boolean.FALSE.equals(mItemState.get(mChargerLayout))) {
            Log.d(CLASS_NAME, "finishTestCase()", "TestIssue.TI_SALES_BOX_CHARGER");
            addIssue(DiagnosticsConstants.TestIssue.TI_SALES_BOX_CHARGER, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
        }
        if (Boolean.FALSE.equals(mItemState.get(mSimToolLayout))) {
            Log.d(CLASS_NAME, "finishTestCase()", "TestIssue.TI_SALES_BOX_SIM_TOOL");
            addIssue(DiagnosticsConstants.TestIssue.TI_SALES_BOX_SIM_TOOL, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
        }
        if (Boolean.FALSE.equals(mItemState.get(mPrintedManualLayout))) {
            Log.d(CLASS_NAME, "finishTestCase()", "TestIssue.TI_SALES_BOX_GUIDES");
            addIssue(DiagnosticsConstants.TestIssue.TI_SALES_BOX_GUIDES, DiagnosticsConstants.TestIssueSeverity.INFORMATIVE);
        }

        // Records each item as 1 if marked and 0 if not. In the example above the result is
        // {"headset":1,"usbcable":0,"charger":1,"simtool":0,"guides":0}.
        JSONObject jsonResult = new JSONObject();
        try {
            jsonResult.put("headset", Boolean.TRUE.equals(mItemState.get(mHeadsetLayout)) ? 1 : 0);
            jsonResult.put("usbcable",  Boolean.TRUE.equals(mItemState.get(mDataCableLayout)) ? 1 : 0);
            jsonResult.put("charger",  Boolean.TRUE.equals(mItemState.get(mChargerLayout)) ? 1 : 0);
            jsonResult.put("simtool",  Boolean.TRUE.equals(mItemState.get(mSimToolLayout)) ? 1 : 0);
            jsonResult.put("guides",  Boolean.TRUE.equals(mItemState.get(mPrintedManualLayout)) ? 1 : 0);
        } catch (JSONException e) {
            Log.e(CLASS_NAME, "finishTestCase()", "JSONException = " + e, e);
            e.printStackTrace();
        }

        // The JSON is attached as result data before the test is finished, so it goes out with the
        // result.
        addData(DiagnosticsConstants.TestDataType.RESULT_JSON, jsonResult);
        // The test is always reported as passed with the user as source; missing items appear only
        // as informative issues and as 0 flags in the JSON.
        testCaseFinished(DiagnosticsConstants.TestCaseResult.TCR_PASSED, getString(R.string.test_case_result_general_TCR_PASSED, TEST_CASE_NAME), DiagnosticsConstants.TestResultSource.USER);
    }
}
