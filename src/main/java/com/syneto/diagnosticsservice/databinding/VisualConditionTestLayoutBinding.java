/*
 * Binds the views of visual_condition_test_layout: a CoordinatorLayout root holding an ActionView,
 * an icon ImageView, a result ImageView and a NumberPicker. inflate builds the tree from that
 * layout and forwards its root to bind. bind resolves the four children by id in order and
 * constructs the binding only once all of them are found. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class VisualConditionTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final ImageView testCaseIconImageView;

  @NonNull
  public final ImageView visualConditionResultImageView;

  @NonNull
  public final NumberPicker visualConditionTestNumberPicker;

  /**
   * Private, so bind's checks are the only path to an instance and no field can be null.
   */
  private VisualConditionTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull ImageView testCaseIconImageView,
      @NonNull ImageView visualConditionResultImageView,
      @NonNull NumberPicker visualConditionTestNumberPicker) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.testCaseIconImageView = testCaseIconImageView;
    this.visualConditionResultImageView = visualConditionResultImageView;
    this.visualConditionTestNumberPicker = visualConditionTestNumberPicker;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VisualConditionTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree without a parent, so no container layout params apply and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VisualConditionTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the return value as the layout root; the parent is attached
    // manually below when requested.
    View root = inflater.inflate(R.layout.visual_condition_test_layout, parent, false);
    if (attachToParent) {
      // A null parent here with attachToParent set to true throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VisualConditionTestLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Order decides which id is reported: with both the result image and the number picker
    // missing, the break happens at visual_condition_result_image_view.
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

      id = R.id.visual_condition_result_image_view;
      ImageView visualConditionResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (visualConditionResultImageView == null) {
        break missingId;
      }

      id = R.id.visual_condition_test_number_picker;
      NumberPicker visualConditionTestNumberPicker = ViewBindings.findChildViewById(rootView, id);
      if (visualConditionTestNumberPicker == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout; a layout whose root is another type throws
      // ClassCastException.
      return new VisualConditionTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          testCaseIconImageView, visualConditionResultImageView, visualConditionTestNumberPicker);
    }
    // id still holds the id whose lookup failed; getResourceName converts it into a readable
    // package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
