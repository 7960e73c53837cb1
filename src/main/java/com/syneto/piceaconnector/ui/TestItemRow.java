/*
 * Holds one row of a diagnostics list, wrapping either a test set or a test case with its title,
 * details, order, selection flag and step and case results, and lets the row be passed between
 * Android components as a Parcelable. The Parcel constructor reads fields back in exactly the
 * order writeToParcel writes them, so the two must change together.
 */
package com.syneto.piceaconnector.ui;

import android.os.Parcel;
import android.os.Parcelable;

import diagnostics.DiagnosticsModel;

public class TestItemRow implements Parcelable {
  // flag indicating the row is selected
  public boolean selected = false;

  // type id of the test set or test case
  final public int typeId;

  // order of the item
  public int order = 0;

  // test item title
  final public String title;

  // the constructors set either testSet or testCase, the other stays null
  public DiagnosticsModel.TestSet testSet = null;
  public DiagnosticsModel.TestCase testCase = null;

  // test results
  public DiagnosticsModel.StepResult stepResult = DiagnosticsModel.StepResult.TSR_UNEXECUTED;
  public DiagnosticsModel.CaseResult caseResult = DiagnosticsModel.CaseResult.TCR_UNEXECUTED;

  // test item details
  public String details;

  // constructor for test case
  public TestItemRow(DiagnosticsModel.TestCase testCase, String title, String details) {
    this.testCase = testCase;
    // typeId is final, so each constructor assigns it once: here from the wrapped test case, in
    // the other constructor from the test set.
    this.typeId = DiagnosticsModel.TestCase.typeIdOf(testCase);
    this.title = title;
    this.details = details;
  }

  // constructor for test set
  public TestItemRow(DiagnosticsModel.TestSet testSet, String title, String details) {
    this.testSet = testSet;
    this.typeId = DiagnosticsModel.TestSet.typeIdOf(testSet);
    this.title = title;
    this.details = details;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The flag is stored as one byte, 1 for true and 0 for false; reading treats any non-zero byte
    // as true.
    dest.writeByte((byte) (selected ? 1 : 0));
    dest.writeInt(typeId);
    dest.writeInt(order);
    dest.writeString(title);
    // writeValue records a type tag with each value, so the field left null by the constructor is
    // read back as null.
    dest.writeValue(testSet);
    dest.writeValue(testCase);
    dest.writeValue(stepResult);
    dest.writeValue(caseResult);
    dest.writeString(details);
  }

  public TestItemRow(Parcel in) {
    selected = in.readByte() != 0;
    typeId = in.readInt();
    order = in.readInt();
    title = in.readString();
    // The model class's own class loader is passed so readValue can rebuild that type.
    testSet = (DiagnosticsModel.TestSet) in.readValue(DiagnosticsModel.TestSet.class.getClassLoader());
    testCase = (DiagnosticsModel.TestCase) in.readValue(DiagnosticsModel.TestCase.class.getClassLoader());
    stepResult = (DiagnosticsModel.StepResult) in.readValue(DiagnosticsModel.StepResult.class.getClassLoader());
    caseResult = (DiagnosticsModel.CaseResult) in.readValue(DiagnosticsModel.CaseResult.class.getClassLoader());
    details = in.readString();
  }

  public static final Creator<TestItemRow> CREATOR = new Creator<TestItemRow>() {
    @Override
    public TestItemRow createFromParcel(Parcel in) {
      return new TestItemRow(in);
    }

    @Override
    public TestItemRow[] newArray(int size) {
      // The framework fills these slots; they start out null.
      return new TestItemRow[size];
    }
  };
}
