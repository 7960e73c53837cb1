/*
 * Gives callers typed access to the eight required views of the microphone test screen, which sits
 * under a CoordinatorLayout root. inflate builds the tree from microphone_test_layout and hands
 * its root to bind. bind searches the tree for each id in turn and returns a binding only when all
 * eight are found. Otherwise it throws a NullPointerException carrying the resource name of the
 * first one missing. Because the fields are final and set once, each one keeps pointing at the
 * same view object for the life of the binding.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class MicrophoneTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final ProgressBar microphoneCalibrationProgressbar;

  @NonNull
  public final LinearLayout microphoneLinearLayout;

  @NonNull
  public final TextView microphonePeakCount;

  @NonNull
  public final ProgressBar microphoneProgressbar;

  @NonNull
  public final ImageView microphoneResultImageView;

  @NonNull
  public final ScrollView microphoneScrollView;

  @NonNull
  public final ImageView testCaseIconImageView;

  /**
   * Reached only from bind once all eight lookups succeed, so no field is ever null.
   */
  private MicrophoneTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout,
      @NonNull ProgressBar microphoneCalibrationProgressbar,
      @NonNull LinearLayout microphoneLinearLayout, @NonNull TextView microphonePeakCount,
      @NonNull ProgressBar microphoneProgressbar, @NonNull ImageView microphoneResultImageView,
      @NonNull ScrollView microphoneScrollView, @NonNull ImageView testCaseIconImageView) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.microphoneCalibrationProgressbar = microphoneCalibrationProgressbar;
    this.microphoneLinearLayout = microphoneLinearLayout;
    this.microphonePeakCount = microphonePeakCount;
    this.microphoneProgressbar = microphoneProgressbar;
    this.microphoneResultImageView = microphoneResultImageView;
    this.microphoneScrollView = microphoneScrollView;
    this.testCaseIconImageView = testCaseIconImageView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MicrophoneTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MicrophoneTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not handed to the inflater; the root is added by hand below, which needs a
    // non-null parent. The parent given here still shapes the root's layout params.
    View root = inflater.inflate(R.layout.microphone_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root whose tree holds these ids, not only one made by inflate. The checks run in
   * the order written, and that order decides which id a failure reports.
   */
  @NonNull
  public static MicrophoneTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.action_view_layout;
      // findChildViewById searches the descendants of rootView and returns null when none has the
      // id; each null check below relies on that.
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.microphone_calibration_progressbar;
      ProgressBar microphoneCalibrationProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (microphoneCalibrationProgressbar == null) {
        break missingId;
      }

      id = R.id.microphone_linear_layout;
      LinearLayout microphoneLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (microphoneLinearLayout == null) {
        break missingId;
      }

      id = R.id.microphone_peak_count;
      TextView microphonePeakCount = ViewBindings.findChildViewById(rootView, id);
      if (microphonePeakCount == null) {
        break missingId;
      }

      id = R.id.microphone_progressbar;
      ProgressBar microphoneProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (microphoneProgressbar == null) {
        break missingId;
      }

      id = R.id.microphone_result_image_view;
      ImageView microphoneResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (microphoneResultImageView == null) {
        break missingId;
      }

      id = R.id.microphone_scroll_view;
      ScrollView microphoneScrollView = ViewBindings.findChildViewById(rootView, id);
      if (microphoneScrollView == null) {
        break missingId;
      }

      id = R.id.test_case_icon_image_view;
      ImageView testCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseIconImageView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a CoordinatorLayout, even when every
      // child was found.
      return new MicrophoneTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          microphoneCalibrationProgressbar, microphoneLinearLayout, microphonePeakCount,
          microphoneProgressbar, microphoneResultImageView, microphoneScrollView,
          testCaseIconImageView);
    }
    // With two views missing, say the peak count and the scroll view, only microphone_peak_count
    // is named, because the break happens at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
