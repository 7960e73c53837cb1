package com.syneto.diagnosticsservice.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.Log;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

import java.util.ArrayList;
import java.util.List;

public class TestCaseListAdapter extends ArrayAdapter<TestCaseRow>
{
	private static final String	CLASS_NAME = "TestCaseListAdapter";

	private final Context mContext;

	public TestCaseListAdapter(Context context, ArrayList<TestCaseRow> casesList)
	{
		super(context, 0, casesList);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Positions past the end and null rows return convertView unchanged, which may be null.
		if (position >= getCount()) {
			return convertView;
		}

		TestCaseRow caseRowItem = getItem(position);

		if (caseRowItem == null) {
			Log.e(CLASS_NAME, "getView()", "caseRowItem was null! Return empty view");
			return convertView;
		}

		// Rows are recycled; each visibility and image below is set on every call so no state is
		// left over from an earlier row.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.test_case_row, parent, false);

		int resultColor = Utils.getResultColor(caseRowItem.RESULT);
		int resultIconResId = Utils.getResultIcon(caseRowItem.RESULT);

		FrameLayout progressLayout = convertView.findViewById(R.id.progress_layout);
		ProgressBar progressSpinner = convertView.findViewById(R.id.progress_spinner);
		TextView progressPercentage = convertView.findViewById(R.id.text_view_progress_value);
		ImageView testCaseResultIcon = convertView.findViewById(R.id.testCaseResultIcon);
		ImageView testCaseIcon = convertView.findViewById(R.id.testCaseIcon);
		TextView testCaseName = convertView.findViewById(R.id.testCaseName);

		progressLayout.setVisibility(caseRowItem.DISPLAY_PROGRESS ? View.VISIBLE : View.GONE);
		progressSpinner.setVisibility(caseRowItem.DISPLAY_PROGRESS ? View.VISIBLE : View.GONE);
		progressPercentage.setVisibility(caseRowItem.DISPLAY_PROGRESS ? View.VISIBLE : View.GONE);
		// With progress shown, the result icon is GONE; otherwise INVISIBLE serves as a marker for
		// the check below.
		testCaseResultIcon.setVisibility(caseRowItem.DISPLAY_PROGRESS ? View.GONE : View.INVISIBLE);

		// Without progress the icon stays hidden, still taking space, for unexecuted cases and is
		// shown for every other result.
		if (testCaseResultIcon.getVisibility() == View.INVISIBLE)
			testCaseResultIcon.setVisibility(caseRowItem.RESULT == DiagnosticsConstants.TestCaseResult.TCR_UNEXECUTED ? View.INVISIBLE : View.VISIBLE);

		testCaseResultIcon.setImageResource(resultIconResId);
		testCaseResultIcon.setColorFilter(ContextCompat.getColor(mContext, resultColor));
		testCaseIcon.setImageResource(caseRowItem.CASE_ICON_RESOURCE_ID);
		testCaseIcon.setColorFilter(Color.BLACK);
		testCaseName.setText(caseRowItem.TEST_CASE_NAME);
		progressPercentage.setText(caseRowItem.PROGRESS_VALUE + "%");

		return convertView;
	}

	/**
	 * Method to update the item with matching test case value in the list once its result has been obtained.
	 *
	 * @param testCase the test case which result is to be updated.
	 * @param result the result to set for the test case item.
	 */
	public void setResult(DiagnosticsConstants.TestCase testCase, DiagnosticsConstants.TestCaseResult result)
	{
		// Updates only the first row whose TEST_CASE matches; a missing case is logged and
		// ignored.
		TestCaseRow itemRow = findItem(testCase);

		if (itemRow == null)
			return;

		itemRow.RESULT = result;
		notifyDataSetChanged();
	}

	/**
	 * Method to update the item with matching test case value in the list if it is meant that display a progress bar.
	 *
	 * @param testCase is the test case of which progress bar should be displayed.
	 * @param display boolean used to set is progress bar to be displayed or not.
	 */
	public void displayProgress(DiagnosticsConstants.TestCase testCase, boolean display)
	{
		TestCaseRow itemRow = findItem(testCase);

		if (itemRow == null)
			return;

		itemRow.DISPLAY_PROGRESS = display;
		notifyDataSetChanged();
	}

	/**
	 * Method to update the item with matching test case value in the list a progress value to be displayed as
	 * percentage.
	 *
	 * @param testCase is the test case of which progress value should be set.
	 * @param progress the progress value which should be displayed.
	 */
	public void setProgress(DiagnosticsConstants.TestCase testCase, int progress)
	{
		TestCaseRow itemRow = findItem(testCase);

		if (itemRow == null)
			return;

		itemRow.PROGRESS_VALUE = progress;
		notifyDataSetChanged();
	}

	private TestCaseRow findItem(DiagnosticsConstants.TestCase testCase)
	{
		TestCaseRow itemRow = null;
		// Linear scan by identity of the enum value, so a null testCase matches only rows with a
		// null TEST_CASE; but the warning below calls toString() and throws on null.
		for (int listIndex = 0; listIndex < getCount(); listIndex++) {
			if (getItem(listIndex) != null && getItem(listIndex).TEST_CASE == testCase) {
				itemRow = getItem(listIndex);
				break;
			}
		}

		if (itemRow == null) {
			Log.w(CLASS_NAME, "displayProgress()", "Item not found with TestCase: " + testCase.toString());
		}

		return itemRow;
	}

	private List<TestCaseRow> getAllItems()
	{
		List<TestCaseRow> items = new ArrayList<>();

		for (int i = 0; i < getCount(); i++) {
			items.add(getItem(i));
		}

		return items;
	}
}
