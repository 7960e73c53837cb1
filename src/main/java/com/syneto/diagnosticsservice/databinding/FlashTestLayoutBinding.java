/*
 * Gives typed access to the views of the flash_test_layout resource. Either inflate overload
 * inflates that layout and hands its root to bind. bind looks up seven child views by id in a
 * fixed order and builds the instance only when all are found; otherwise it throws, naming the
 * first missing id. getRoot returns the CoordinatorLayout root that bind received.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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

public final class FlashTestLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts it to CoordinatorLayout, so a layout
   * whose root has another type fails with ClassCastException, but only after all seven lookups
   * succeed.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final LinearLayout flashLinearLayout;

  @NonNull
  public final ProgressBar flashProgressBar;

  @NonNull
  public final ImageView flashResultImageView;

  @NonNull
  public final ScrollView flashScrollView;

  @NonNull
  public final SurfaceView flashSurface;

  @NonNull
  public final ImageView testCaseIconImageView;

  /**
   * Private, so instances come only from bind, which has already null-checked each child view
   * argument.
   */
  private FlashTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull LinearLayout flashLinearLayout,
      @NonNull ProgressBar flashProgressBar, @NonNull ImageView flashResultImageView,
      @NonNull ScrollView flashScrollView, @NonNull SurfaceView flashSurface,
      @NonNull ImageView testCaseIconImageView) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.flashLinearLayout = flashLinearLayout;
    this.flashProgressBar = flashProgressBar;
    this.flashResultImageView = flashResultImageView;
    this.flashScrollView = flashScrollView;
    this.flashSurface = flashSurface;
    this.testCaseIconImageView = testCaseIconImageView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlashTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlashTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root rather than parent, while
    // parent, if given, still supplies layout params. Attaching is done by hand below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.flash_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlashTestLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the first unfound id in it and the later
    // lookups never run. Example: if flash_progress_bar is absent, the first two views are found,
    // id ends as R.id.flash_progress_bar, and the remaining four are skipped.
    missingId: {
      id = R.id.action_view_layout;
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.flash_linear_layout;
      LinearLayout flashLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (flashLinearLayout == null) {
        break missingId;
      }

      id = R.id.flash_progress_bar;
      ProgressBar flashProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (flashProgressBar == null) {
        break missingId;
      }

      id = R.id.flash_result_image_view;
      ImageView flashResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (flashResultImageView == null) {
        break missingId;
      }

      id = R.id.flash_scroll_view;
      ScrollView flashScrollView = ViewBindings.findChildViewById(rootView, id);
      if (flashScrollView == null) {
        break missingId;
      }

      id = R.id.flash_surface;
      SurfaceView flashSurface = ViewBindings.findChildViewById(rootView, id);
      if (flashSurface == null) {
        break missingId;
      }

      id = R.id.test_case_icon_image_view;
      ImageView testCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseIconImageView == null) {
        break missingId;
      }

      return new FlashTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          flashLinearLayout, flashProgressBar, flashResultImageView, flashScrollView, flashSurface,
          testCaseIconImageView);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
