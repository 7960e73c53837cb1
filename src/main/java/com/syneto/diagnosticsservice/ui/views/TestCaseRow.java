/*
 * Holds the data for one test case list row in public mutable fields, and can be written to a
 * Parcel and read back. writeToParcel and the Parcel constructor handle the fields in the same
 * fixed order. Enum fields are stored as ordinals, with -1 standing for null. Any new field must
 * be added in the same position in both methods.
 */
package com.syneto.diagnosticsservice.ui.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.syneto.diagnosticsservice.util.Utils;
import com.syneto.helpermodule.constants.DiagnosticsConstants;

public class TestCaseRow implements Parcelable
{
	public DiagnosticsConstants.TestCase	TEST_CASE;
	public String				TEST_CASE_NAME;
	public boolean				DISPLAY_PROGRESS = false;
	public int					PROGRESS_VALUE = 0;
	/**
	 * The public constructor derives RESULT_ICON_RESOURCE_ID from this default value, and that
	 * field is not recomputed when RESULT is changed later.
	 */
	public DiagnosticsConstants.TestCaseResult RESULT = DiagnosticsConstants.TestCaseResult.TCR_UNEXECUTED;
	public int					CASE_ICON_RESOURCE_ID;
	public int					RESULT_ICON_RESOURCE_ID;


	protected TestCaseRow(Parcel in)
	{
		DISPLAY_PROGRESS = in.readByte() != 0;
		PROGRESS_VALUE = in.readInt();
		CASE_ICON_RESOURCE_ID = in.readInt();
		RESULT_ICON_RESOURCE_ID = in.readInt();
		TEST_CASE_NAME = in.readString();
		int tmpTEST_CASE = in.readInt();
		// -1 marks a null value; any other number indexes values(), so 2 gives the third TestCase
		// constant.
		TEST_CASE = tmpTEST_CASE == -1 ? null : DiagnosticsConstants.TestCase.values()[tmpTEST_CASE];

		int tmpRESULT = in.readInt();
		RESULT = tmpRESULT != -1 ? DiagnosticsConstants.TestCaseResult.values()[tmpRESULT] : null;
	}

	public TestCaseRow(DiagnosticsConstants.TestCase testCase, String testCaseName)
	{
		this.TEST_CASE = testCase;
		this.TEST_CASE_NAME = testCaseName;
		this.CASE_ICON_RESOURCE_ID = Utils.getIconID(testCase);
		// Field initializers run before this body, so RESULT is still TCR_UNEXECUTED here.
		this.RESULT_ICON_RESOURCE_ID = Utils.getResultIcon(RESULT);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte((byte) (DISPLAY_PROGRESS ? 1 : 0));
		dest.writeInt(PROGRESS_VALUE);
		dest.writeInt(CASE_ICON_RESOURCE_ID);
		dest.writeInt(RESULT_ICON_RESOURCE_ID);
		dest.writeString(TEST_CASE_NAME);
		// The parcel is read back in exactly this order: flag byte, three ints, name, then the two
		// ordinals.
		dest.writeInt(TEST_CASE == null ? -1 : TEST_CASE.ordinal());
		dest.writeInt(RESULT != null ? RESULT.ordinal() : -1);
	}

	public static final Parcelable.Creator<TestCaseRow> CREATOR = new Parcelable.Creator<TestCaseRow>() {
		@Override
		public TestCaseRow createFromParcel(Parcel in)
		{
			return new TestCaseRow(in);
		}

		@Override
		public TestCaseRow[] newArray(int size)
		{
			return new TestCaseRow[size];
		}
	};
}
