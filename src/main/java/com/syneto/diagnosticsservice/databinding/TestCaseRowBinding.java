/*
 * Holds typed references to the views of the test_case_row layout. inflate builds the view tree
 * from that layout and hands its root to bind, which looks up six child views by id and passes
 * them to the private constructor. bind can also be called on a root inflated elsewhere, as long
 * as that root is a LinearLayout containing every id. A missing id ends in a NullPointerException
 * naming the resource, so a returned binding has every field set.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;

public final class TestCaseRowBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout progressLayout;

  @NonNull
  public final ProgressBar progressSpinner;

  @NonNull
  public final ImageView testCaseIcon;

  @NonNull
  public final TextView testCaseName;

  @NonNull
  public final ImageView testCaseResultIcon;

  @NonNull
  public final TextView textViewProgressValue;

  /**
   * Private, so the only way to get an instance is through bind, after every lookup has succeeded.
   */
  private TestCaseRowBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout progressLayout, @NonNull ProgressBar progressSpinner,
      @NonNull ImageView testCaseIcon, @NonNull TextView testCaseName,
      @NonNull ImageView testCaseResultIcon, @NonNull TextView textViewProgressValue) {
    this.rootView = rootView;
    this.progressLayout = progressLayout;
    this.progressSpinner = progressSpinner;
    this.testCaseIcon = testCaseIcon;
    this.testCaseName = testCaseName;
    this.testCaseResultIcon = testCaseResultIcon;
    this.textViewProgressValue = textViewProgressValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestCaseRowBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means the root gets no layout params from a container and stays
    // detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestCaseRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root rather than the
    // parent, which is the view bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.test_case_row, parent, false);
    // Passing true together with a null parent throws a NullPointerException at the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestCaseRowBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Lookups run in field order, so only the first missing view is reported: if both testCaseIcon
    // and testCaseName are absent, the break happens while id is still R.id.testCaseIcon.
    missingId: {
      id = R.id.progress_layout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.testCaseIcon;
      ImageView testCaseIcon = ViewBindings.findChildViewById(rootView, id);
      if (testCaseIcon == null) {
        break missingId;
      }

      id = R.id.testCaseName;
      TextView testCaseName = ViewBindings.findChildViewById(rootView, id);
      if (testCaseName == null) {
        break missingId;
      }

      id = R.id.testCaseResultIcon;
      ImageView testCaseResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (testCaseResultIcon == null) {
        break missingId;
      }

      id = R.id.text_view_progress_value;
      TextView textViewProgressValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgressValue == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; a root of any other type throws
      // ClassCastException here.
      return new TestCaseRowBinding((LinearLayout) rootView, progressLayout, progressSpinner,
          testCaseIcon, testCaseName, testCaseResultIcon, textViewProgressValue);
    }
    // Reached only through a break, so id holds the absent view's id; getResourceName turns it
    // into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
