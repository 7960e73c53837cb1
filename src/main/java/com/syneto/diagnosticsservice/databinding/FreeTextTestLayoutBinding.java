/*
 * Gives typed access to the views of the free_text_test_layout resource. The inflate overloads
 * inflate that layout and pass its root to bind. bind looks up six children by id in a fixed order
 * and wraps the result-selection child in its own ResultSelectionLayoutBinding. It builds the
 * instance only when every lookup succeeds; otherwise it throws with the name of the first missing
 * id. getRoot returns the CoordinatorLayout root.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class FreeTextTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final ImageView freeTextResultImageView;

  /**
   * Holds a nested binding rather than the raw view: bind first finds the view with id
   * free_text_result_selection_layout, then hands it to ResultSelectionLayoutBinding.bind.
   */
  @NonNull
  public final ResultSelectionLayoutBinding freeTextResultSelectionLayout;

  @NonNull
  public final TextView freeTextTestCharacterLimit;

  @NonNull
  public final EditText freeTextTestEditText;

  @NonNull
  public final ImageView testCaseIconImageView;

  private FreeTextTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull ImageView freeTextResultImageView,
      @NonNull ResultSelectionLayoutBinding freeTextResultSelectionLayout,
      @NonNull TextView freeTextTestCharacterLimit, @NonNull EditText freeTextTestEditText,
      @NonNull ImageView testCaseIconImageView) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.freeTextResultImageView = freeTextResultImageView;
    this.freeTextResultSelectionLayout = freeTextResultSelectionLayout;
    this.freeTextTestCharacterLimit = freeTextTestCharacterLimit;
    this.freeTextTestEditText = freeTextTestEditText;
    this.testCaseIconImageView = testCaseIconImageView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeTextTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FreeTextTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, not parent; parent, when
    // given, only supplies layout params. The addView below requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.free_text_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreeTextTestLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the first unfound id in it and skips every
    // later lookup. With free_text_test_edit_text missing, the first three views and the nested
    // binding are built, the message names that id, and test_case_icon_image_view is never
    // searched.
    missingId: {
      id = R.id.action_view_layout;
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.free_text_result_image_view;
      ImageView freeTextResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (freeTextResultImageView == null) {
        break missingId;
      }

      id = R.id.free_text_result_selection_layout;
      View freeTextResultSelectionLayout = ViewBindings.findChildViewById(rootView, id);
      if (freeTextResultSelectionLayout == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so the nested binding is created even when a later
      // required view turns out to be missing and this method throws.
      ResultSelectionLayoutBinding binding_freeTextResultSelectionLayout = ResultSelectionLayoutBinding.bind(freeTextResultSelectionLayout);

      id = R.id.free_text_test_character_limit;
      TextView freeTextTestCharacterLimit = ViewBindings.findChildViewById(rootView, id);
      if (freeTextTestCharacterLimit == null) {
        break missingId;
      }

      id = R.id.free_text_test_edit_text;
      EditText freeTextTestEditText = ViewBindings.findChildViewById(rootView, id);
      if (freeTextTestEditText == null) {
        break missingId;
      }

      id = R.id.test_case_icon_image_view;
      ImageView testCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseIconImageView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CoordinatorLayout and is reached only after all
      // six lookups succeed.
      return new FreeTextTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          freeTextResultImageView, binding_freeTextResultSelectionLayout, freeTextTestCharacterLimit,
          freeTextTestEditText, testCaseIconImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
