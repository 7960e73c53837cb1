/*
 * Gives callers typed access to the three floating action buttons of the result selection layout
 * and to its LinearLayout root. inflate builds the tree from result_selection_layout and passes
 * the root to bind. bind looks up the three buttons by id in turn and throws, naming the first one
 * missing. Unlike the buttons, resultSelectionLayout is not looked up, because it is the root
 * itself.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;

public final class ResultSelectionLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton btnImageFailure;

  @NonNull
  public final FloatingActionButton btnImagePass;

  @NonNull
  public final FloatingActionButton btnImageRetry;

  @NonNull
  public final LinearLayout resultSelectionLayout;

  /**
   * Called only from bind once all three buttons are found. rootView and resultSelectionLayout
   * receive the same object.
   */
  private ResultSelectionLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton btnImageFailure,
      @NonNull FloatingActionButton btnImagePass,
      @NonNull FloatingActionButton btnImageRetry,
      @NonNull LinearLayout resultSelectionLayout) {
    this.rootView = rootView;
    this.btnImageFailure = btnImageFailure;
    this.btnImagePass = btnImagePass;
    this.btnImageRetry = btnImageRetry;
    this.resultSelectionLayout = resultSelectionLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResultSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller adds the root where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResultSelectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the manual add below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.result_selection_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only the three buttons can cause a missing-view failure; the root needs only to be a
   * LinearLayout for the casts below to pass.
   */
  @NonNull
  public static ResultSelectionLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_image_failure;
      FloatingActionButton btnImageFailure = ViewBindings.findChildViewById(rootView, id);
      if (btnImageFailure == null) {
        break missingId;
      }

      id = R.id.btn_image_pass;
      FloatingActionButton btnImagePass = ViewBindings.findChildViewById(rootView, id);
      if (btnImagePass == null) {
        break missingId;
      }

      id = R.id.btn_image_retry;
      FloatingActionButton btnImageRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnImageRetry == null) {
        break missingId;
      }

      // The root is the layout this field names, so a cast stands in for a lookup. A root that is
      // not a LinearLayout throws ClassCastException here.
      LinearLayout resultSelectionLayout = (LinearLayout) rootView;

      return new ResultSelectionLayoutBinding((LinearLayout) rootView, btnImageFailure,
          btnImagePass, btnImageRetry, resultSelectionLayout);
    }
    // id can only be one of the three button ids, since the root cast happens after the block's
    // last break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
