/*
 * Binds the views of vibrate_test_layout: a CoordinatorLayout root holding an ActionView, an icon
 * and a result ImageView, a LinearLayout, a ProgressBar, a ScrollView and a Button. inflate
 * creates the tree from that layout and passes its root to bind. bind fetches the seven children
 * by id in field order and calls the private constructor only after all of them are found, so each
 * public field of a returned binding is non-null. If any id is absent, bind throws a
 * NullPointerException with the resource name rather than returning a partial binding.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class VibrateTestLayoutBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, which returns it as a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final ImageView testCaseIconImageView;

  @NonNull
  public final LinearLayout testCaseLinearLayout;

  @NonNull
  public final ProgressBar testCaseProgressBar;

  @NonNull
  public final ImageView testCaseResultImageView;

  @NonNull
  public final ScrollView testCaseScrollView;

  @NonNull
  public final Button vibrateTestManualButton;

  /**
   * Private: instances come only from bind, after all seven lookups have succeeded.
   */
  private VibrateTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull ImageView testCaseIconImageView,
      @NonNull LinearLayout testCaseLinearLayout, @NonNull ProgressBar testCaseProgressBar,
      @NonNull ImageView testCaseResultImageView, @NonNull ScrollView testCaseScrollView,
      @NonNull Button vibrateTestManualButton) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.testCaseIconImageView = testCaseIconImageView;
    this.testCaseLinearLayout = testCaseLinearLayout;
    this.testCaseProgressBar = testCaseProgressBar;
    this.testCaseResultImageView = testCaseResultImageView;
    this.testCaseScrollView = testCaseScrollView;
    this.vibrateTestManualButton = vibrateTestManualButton;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VibrateTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params; the caller decides where to add it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VibrateTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout root itself; passing true
    // would return the parent, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.vibrate_test_layout, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VibrateTestLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // If both test_case_progress_bar and vibrate_test_manual_button are missing, the progress bar
    // check runs first and breaks out, so only the progress bar's name appears in the exception.
    missingId: {
      id = R.id.action_view_layout;
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.test_case_icon_image_view;
      ImageView testCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseIconImageView == null) {
        break missingId;
      }

      id = R.id.test_case_linear_layout;
      LinearLayout testCaseLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (testCaseLinearLayout == null) {
        break missingId;
      }

      id = R.id.test_case_progress_bar;
      ProgressBar testCaseProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (testCaseProgressBar == null) {
        break missingId;
      }

      id = R.id.test_case_result_image_view;
      ImageView testCaseResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseResultImageView == null) {
        break missingId;
      }

      id = R.id.test_case_scroll_view;
      ScrollView testCaseScrollView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseScrollView == null) {
        break missingId;
      }

      id = R.id.vibrate_test_manual_button;
      Button vibrateTestManualButton = ViewBindings.findChildViewById(rootView, id);
      if (vibrateTestManualButton == null) {
        break missingId;
      }

      // Casting assumes the inflated root is a CoordinatorLayout; any other root type throws
      // ClassCastException instead of the missing-view error.
      return new VibrateTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          testCaseIconImageView, testCaseLinearLayout, testCaseProgressBar, testCaseResultImageView,
          testCaseScrollView, vibrateTestManualButton);
    }
    // Runs only after a break; getResourceName expands the stored id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
