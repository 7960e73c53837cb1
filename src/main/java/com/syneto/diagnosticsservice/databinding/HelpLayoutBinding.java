/*
 * Gives callers typed access to the close button and the four text views of the help layout, found
 * once so later code reads fields instead of searching the tree. Either inflate method builds the
 * tree from help_layout and passes its root to bind. bind looks up each required child by id in a
 * fixed order and builds an instance only when all five are found. Otherwise it throws, naming the
 * first id it could not find.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;

public final class HelpLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView helpCloseBtn;

  @NonNull
  public final TextView helpTestCaseAdditionalInfoTextView;

  @NonNull
  public final TextView helpTestCaseTipsTextView;

  @NonNull
  public final TextView helpTestCaseTipsTitleTextView;

  @NonNull
  public final TextView helpTestInstructionsTextView;

  /**
   * Private, so bind is the only way to get an instance, and bind calls this only after every
   * lookup has returned a view; that is what keeps each field non-null.
   */
  private HelpLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView helpCloseBtn,
      @NonNull TextView helpTestCaseAdditionalInfoTextView,
      @NonNull TextView helpTestCaseTipsTextView,
      @NonNull TextView helpTestCaseTipsTitleTextView,
      @NonNull TextView helpTestInstructionsTextView) {
    this.rootView = rootView;
    this.helpCloseBtn = helpCloseBtn;
    this.helpTestCaseAdditionalInfoTextView = helpTestCaseAdditionalInfoTextView;
    this.helpTestCaseTipsTextView = helpTestCaseTipsTextView;
    this.helpTestCaseTipsTitleTextView = helpTestCaseTipsTitleTextView;
    this.helpTestInstructionsTextView = helpTestInstructionsTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HelpLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from one until the caller adds it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HelpLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching is done by hand below. So when attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.help_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HelpLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.help_close_btn;
      ImageView helpCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (helpCloseBtn == null) {
        break missingId;
      }

      id = R.id.help_test_case_additional_info_text_view;
      TextView helpTestCaseAdditionalInfoTextView = ViewBindings.findChildViewById(rootView, id);
      if (helpTestCaseAdditionalInfoTextView == null) {
        break missingId;
      }

      id = R.id.help_test_case_tips_text_view;
      TextView helpTestCaseTipsTextView = ViewBindings.findChildViewById(rootView, id);
      if (helpTestCaseTipsTextView == null) {
        break missingId;
      }

      id = R.id.help_test_case_tips_title_text_view;
      TextView helpTestCaseTipsTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (helpTestCaseTipsTitleTextView == null) {
        break missingId;
      }

      id = R.id.help_test_instructions_text_view;
      TextView helpTestInstructionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (helpTestInstructionsTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout, for example a
      // view from a different layout.
      return new HelpLayoutBinding((LinearLayout) rootView, helpCloseBtn,
          helpTestCaseAdditionalInfoTextView, helpTestCaseTipsTextView,
          helpTestCaseTipsTitleTextView, helpTestInstructionsTextView);
    }
    // id still holds the last value set before the break, and later lookups never ran. If the tips
    // text view is absent, the message names help_test_case_tips_text_view even if the
    // instructions view is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
