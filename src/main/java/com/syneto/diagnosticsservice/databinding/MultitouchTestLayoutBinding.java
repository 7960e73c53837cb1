/*
 * Gives callers typed access to the six required views of the multitouch test screen under a
 * CoordinatorLayout root. inflate builds the tree from multitouch_test_layout and passes the root
 * to bind. bind looks up each id in a fixed order and returns an instance only when all are
 * present. Otherwise it reports the first missing id in a NullPointerException. The ids
 * action_view_layout and test_case_icon_image_view are also used by other screens, but each bind
 * searches only below the root it is given, so the same id in another tree has no effect here.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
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

public final class MultitouchTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final LinearLayout multitouchLinearLayout;

  @NonNull
  public final ImageView multitouchResultImageView;

  @NonNull
  public final ScrollView multitouchScrollView;

  @NonNull
  public final ImageView testCaseIconImageView;

  @NonNull
  public final ProgressBar testCaseProgressBar;

  /**
   * Private and called only by bind after all six lookups succeed, which keeps every field
   * non-null.
   */
  private MultitouchTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull LinearLayout multitouchLinearLayout,
      @NonNull ImageView multitouchResultImageView, @NonNull ScrollView multitouchScrollView,
      @NonNull ImageView testCaseIconImageView, @NonNull ProgressBar testCaseProgressBar) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.multitouchLinearLayout = multitouchLinearLayout;
    this.multitouchResultImageView = multitouchResultImageView;
    this.multitouchScrollView = multitouchScrollView;
    this.testCaseIconImageView = testCaseIconImageView;
    this.testCaseProgressBar = testCaseProgressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultitouchTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so no parent shapes the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultitouchTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step rather than the inflater, so a true attachToParent needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.multitouch_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the order below, and the first one that returns null ends the search.
   */
  @NonNull
  public static MultitouchTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.action_view_layout;
      // Returns null when no descendant of rootView carries this id, and that triggers the break.
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.multitouch_linear_layout;
      LinearLayout multitouchLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (multitouchLinearLayout == null) {
        break missingId;
      }

      id = R.id.multitouch_result_image_view;
      ImageView multitouchResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (multitouchResultImageView == null) {
        break missingId;
      }

      id = R.id.multitouch_scroll_view;
      ScrollView multitouchScrollView = ViewBindings.findChildViewById(rootView, id);
      if (multitouchScrollView == null) {
        break missingId;
      }

      id = R.id.test_case_icon_image_view;
      ImageView testCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseIconImageView == null) {
        break missingId;
      }

      id = R.id.test_case_progress_bar;
      ProgressBar testCaseProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (testCaseProgressBar == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new MultitouchTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          multitouchLinearLayout, multitouchResultImageView, multitouchScrollView,
          testCaseIconImageView, testCaseProgressBar);
    }
    // id holds whatever was assigned last before the break. If the result image is missing,
    // multitouch_result_image_view is reported and the later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
