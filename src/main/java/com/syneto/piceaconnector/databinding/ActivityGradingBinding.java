/*
 * Wraps the activity_grading layout: a frame layout, a text view, two image views, a nested
 * constraint layout and a GradingQRView under a PBKConstraintLayout root. The inflate methods
 * build the tree and hand it to bind. bind checks each child in turn, builds the binding through
 * the private constructor, and throws on the first child it cannot find. Unlike the other fields,
 * backgroundView is not searched for: it is the root itself, so rootView and backgroundView hold
 * the same object.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.workflow.customWorkFlow.grading.views.GradingQRView;

public final class ActivityGradingBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  /**
   * Same instance as rootView, so a change made through either field affects one view.
   */
  @NonNull
  public final PBKConstraintLayout backgroundView;

  @NonNull
  public final PBKFrameLayout gradingFrameLayout;

  @NonNull
  public final PBKTextView gradingInstructionText;

  @NonNull
  public final PBKImageView gradingLoadingSpinner;

  @NonNull
  public final PBKConstraintLayout gradingLoadingView;

  @NonNull
  public final PBKImageView gradingQrCodeImage;

  /**
   * If the view found under grading_qr_view is of another class, the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final GradingQRView gradingQrView;

  private ActivityGradingBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKConstraintLayout backgroundView, @NonNull PBKFrameLayout gradingFrameLayout,
      @NonNull PBKTextView gradingInstructionText, @NonNull PBKImageView gradingLoadingSpinner,
      @NonNull PBKConstraintLayout gradingLoadingView, @NonNull PBKImageView gradingQrCodeImage,
      @NonNull GradingQRView gradingQrView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.gradingFrameLayout = gradingFrameLayout;
    this.gradingInstructionText = gradingInstructionText;
    this.gradingLoadingSpinner = gradingLoadingSpinner;
    this.gradingLoadingView = gradingLoadingView;
    this.gradingQrCodeImage = gradingQrCodeImage;
    this.gradingQrView = gradingQrView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGradingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGradingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value as the new root; the parent only supplies layout
    // params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_grading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGradingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root serves as the background view, so it is cast rather than searched and can never
      // be the missing view. A root of another class throws ClassCastException here, before any
      // child lookup.
      PBKConstraintLayout backgroundView = (PBKConstraintLayout) rootView;

      // id is written before each search, so the exception reports the first missing view. With
      // both the spinner and the QR view absent, it names grading_loading_spinner.
      id = R.id.grading_frame_layout;
      PBKFrameLayout gradingFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (gradingFrameLayout == null) {
        break missingId;
      }

      id = R.id.grading_instruction_text;
      PBKTextView gradingInstructionText = ViewBindings.findChildViewById(rootView, id);
      if (gradingInstructionText == null) {
        break missingId;
      }

      id = R.id.grading_loading_spinner;
      PBKImageView gradingLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (gradingLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.grading_loading_view;
      PBKConstraintLayout gradingLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (gradingLoadingView == null) {
        break missingId;
      }

      id = R.id.grading_qrCodeImage;
      PBKImageView gradingQrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (gradingQrCodeImage == null) {
        break missingId;
      }

      id = R.id.grading_qr_view;
      GradingQRView gradingQrView = ViewBindings.findChildViewById(rootView, id);
      if (gradingQrView == null) {
        break missingId;
      }

      return new ActivityGradingBinding((PBKConstraintLayout) rootView, backgroundView,
          gradingFrameLayout, gradingInstructionText, gradingLoadingSpinner, gradingLoadingView,
          gradingQrCodeImage, gradingQrView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
