/*
 * Gives typed access to the six required child views of the call test layout, namely one
 * ActionView, a button, two image views, a linear layout and a scroll view, all under a
 * CoordinatorLayout root. Both inflate overloads lead into bind, which looks each view up by id,
 * stops at the first one absent and reports it by resource name. The private constructor only
 * stores what bind found.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class CallTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView calltestActionViewLayout;

  @NonNull
  public final Button calltestManualButton;

  @NonNull
  public final ImageView calltestTestCaseIconImageView;

  @NonNull
  public final LinearLayout calltestTestCaseLinearLayout;

  @NonNull
  public final ImageView calltestTestCaseResultImageView;

  @NonNull
  public final ScrollView calltestTestCaseScrollView;

  /**
   * Only bind calls this, after every argument has been checked against null, so the fields are
   * never null once set.
   */
  private CallTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView calltestActionViewLayout, @NonNull Button calltestManualButton,
      @NonNull ImageView calltestTestCaseIconImageView,
      @NonNull LinearLayout calltestTestCaseLinearLayout,
      @NonNull ImageView calltestTestCaseResultImageView,
      @NonNull ScrollView calltestTestCaseScrollView) {
    this.rootView = rootView;
    this.calltestActionViewLayout = calltestActionViewLayout;
    this.calltestManualButton = calltestManualButton;
    this.calltestTestCaseIconImageView = calltestTestCaseIconImageView;
    this.calltestTestCaseLinearLayout = calltestTestCaseLinearLayout;
    this.calltestTestCaseResultImageView = calltestTestCaseResultImageView;
    this.calltestTestCaseScrollView = calltestTestCaseScrollView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached inflation: parent is null and attachToParent is false.
   */
  @NonNull
  public static CallTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CallTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; parent only supplies layout parameters here, and
    // the add happens in the next step when requested.
    View root = inflater.inflate(R.layout.call_test_layout, parent, false);
    // Requires a non-null parent when attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in declaration order, calltest_action_view_layout first and
   * calltest_test_case_scroll_view last. If, say, both the manual button and the scroll view are
   * absent, the break happens at the button and only its id appears in the exception.
   */
  @NonNull
  public static CallTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.calltest_action_view_layout;
      ActionView calltestActionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (calltestActionViewLayout == null) {
        break missingId;
      }

      id = R.id.calltest_manual_button;
      Button calltestManualButton = ViewBindings.findChildViewById(rootView, id);
      if (calltestManualButton == null) {
        break missingId;
      }

      id = R.id.calltest_test_case_icon_image_view;
      ImageView calltestTestCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (calltestTestCaseIconImageView == null) {
        break missingId;
      }

      id = R.id.calltest_test_case_linear_layout;
      LinearLayout calltestTestCaseLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (calltestTestCaseLinearLayout == null) {
        break missingId;
      }

      id = R.id.calltest_test_case_result_image_view;
      ImageView calltestTestCaseResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (calltestTestCaseResultImageView == null) {
        break missingId;
      }

      id = R.id.calltest_test_case_scroll_view;
      ScrollView calltestTestCaseScrollView = ViewBindings.findChildViewById(rootView, id);
      if (calltestTestCaseScrollView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a CoordinatorLayout
      // fails here with a ClassCastException.
      return new CallTestLayoutBinding((CoordinatorLayout) rootView, calltestActionViewLayout,
          calltestManualButton, calltestTestCaseIconImageView, calltestTestCaseLinearLayout,
          calltestTestCaseResultImageView, calltestTestCaseScrollView);
    }
    // id holds the value set just before the failed lookup, and getResourceName converts it for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
