/*
 * Inflates or wraps the completion_view_layout tree and exposes seventeen required descendants as
 * typed final fields. These include text views, linear layouts, buttons, an image, a scroll view
 * and a Material text input pair. Both inflate overloads end in bind, which resolves each id in
 * turn with ViewBindings.findChildViewById and stops at the first miss. A binding therefore exists
 * only when every view was found, and its fields never change afterwards. A missing view instead
 * raises a NullPointerException whose message carries the resource name of that id.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKScrollView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class CompletionViewLayoutBinding implements ViewBinding {
  /**
   * The constraint layout returned by getRoot; bind searches only beneath it, so it is never one
   * of the seventeen child fields.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  /**
   * The Material TextInputLayout found under completion_email_contailer; the edit text is the
   * separate completionEmailView reference.
   */
  @NonNull
  public final TextInputLayout completionEmailContailer;

  @NonNull
  public final PBKTextView completionEmailDesc;

  @NonNull
  public final PBKTextView completionEmailTitle;

  @NonNull
  public final TextInputEditText completionEmailView;

  /**
   * Differs from completionEmailView only by the trailing s: this one is a PBKLinearLayout, the
   * other a TextInputEditText.
   */
  @NonNull
  public final PBKLinearLayout completionEmailViews;

  @NonNull
  public final PBKTextView completionErrorDetailsTextView;

  @NonNull
  public final PBKLinearLayout completionErrorLayout;

  @NonNull
  public final PBKTextView completionErrorTextView;

  @NonNull
  public final PBKImageView completionImageView;

  @NonNull
  public final PBKLinearLayout completionLoadingLayout;

  @NonNull
  public final PBKTextView completionMessageTextView;

  @NonNull
  public final PBKLinearLayout completionOfferLayout;

  @NonNull
  public final PBKButton completionProceedButton;

  @NonNull
  public final PBKButton completionQuitButton;

  @NonNull
  public final PBKButton completionRetryButton;

  @NonNull
  public final PBKScrollView completionScroll;

  @NonNull
  public final PBKTextView completionTitleTextView;

  private CompletionViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull TextInputLayout completionEmailContailer, @NonNull PBKTextView completionEmailDesc,
      @NonNull PBKTextView completionEmailTitle,
      @NonNull TextInputEditText completionEmailView,
      @NonNull PBKLinearLayout completionEmailViews,
      @NonNull PBKTextView completionErrorDetailsTextView,
      @NonNull PBKLinearLayout completionErrorLayout,
      @NonNull PBKTextView completionErrorTextView, @NonNull PBKImageView completionImageView,
      @NonNull PBKLinearLayout completionLoadingLayout,
      @NonNull PBKTextView completionMessageTextView,
      @NonNull PBKLinearLayout completionOfferLayout,
      @NonNull PBKButton completionProceedButton, @NonNull PBKButton completionQuitButton,
      @NonNull PBKButton completionRetryButton, @NonNull PBKScrollView completionScroll,
      @NonNull PBKTextView completionTitleTextView) {
    // Only bind calls this private constructor, after every lookup has succeeded, so the argument
    // order in bind's return must match this parameter order. Several parameters share the
    // PBKTextView, PBKLinearLayout or PBKButton type, so a misordered call would still compile and
    // silently swap views.
    this.rootView = rootView;
    this.completionEmailContailer = completionEmailContailer;
    this.completionEmailDesc = completionEmailDesc;
    this.completionEmailTitle = completionEmailTitle;
    this.completionEmailView = completionEmailView;
    this.completionEmailViews = completionEmailViews;
    this.completionErrorDetailsTextView = completionErrorDetailsTextView;
    this.completionErrorLayout = completionErrorLayout;
    this.completionErrorTextView = completionErrorTextView;
    this.completionImageView = completionImageView;
    this.completionLoadingLayout = completionLoadingLayout;
    this.completionMessageTextView = completionMessageTextView;
    this.completionOfferLayout = completionOfferLayout;
    this.completionProceedButton = completionProceedButton;
    this.completionQuitButton = completionQuitButton;
    this.completionRetryButton = completionRetryButton;
    this.completionScroll = completionScroll;
    this.completionTitleTextView = completionTitleTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompletionViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form passes a null parent, so the inflated root gets no parent-derived
    // layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompletionViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent the inflater uses it only to build layout params, since attachToRoot
    // is false; adding is left to the next step, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.completion_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompletionViewLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Assigning id before each lookup is what lets the failure path report the right name; a
      // lookup added without its own assignment would report the previous id.
      id = R.id.completion_email_contailer;
      // The found view is cast to the declared type, so a matching id on a view of another class
      // throws ClassCastException here rather than breaking out.
      TextInputLayout completionEmailContailer = ViewBindings.findChildViewById(rootView, id);
      if (completionEmailContailer == null) {
        break missingId;
      }

      id = R.id.completion_email_desc;
      PBKTextView completionEmailDesc = ViewBindings.findChildViewById(rootView, id);
      if (completionEmailDesc == null) {
        break missingId;
      }

      id = R.id.completion_email_title;
      PBKTextView completionEmailTitle = ViewBindings.findChildViewById(rootView, id);
      if (completionEmailTitle == null) {
        break missingId;
      }

      id = R.id.completion_email_view;
      TextInputEditText completionEmailView = ViewBindings.findChildViewById(rootView, id);
      if (completionEmailView == null) {
        break missingId;
      }

      id = R.id.completion_email_views;
      // Looked up separately from completion_email_view; swapping the two ids would fail the cast,
      // since one is a TextInputEditText and the other a PBKLinearLayout.
      PBKLinearLayout completionEmailViews = ViewBindings.findChildViewById(rootView, id);
      if (completionEmailViews == null) {
        break missingId;
      }

      id = R.id.completion_error_details_text_view;
      PBKTextView completionErrorDetailsTextView = ViewBindings.findChildViewById(rootView, id);
      if (completionErrorDetailsTextView == null) {
        break missingId;
      }

      id = R.id.completion_error_layout;
      PBKLinearLayout completionErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (completionErrorLayout == null) {
        break missingId;
      }

      id = R.id.completion_error_text_view;
      PBKTextView completionErrorTextView = ViewBindings.findChildViewById(rootView, id);
      if (completionErrorTextView == null) {
        break missingId;
      }

      id = R.id.completion_image_view;
      PBKImageView completionImageView = ViewBindings.findChildViewById(rootView, id);
      if (completionImageView == null) {
        break missingId;
      }

      id = R.id.completion_loading_layout;
      PBKLinearLayout completionLoadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (completionLoadingLayout == null) {
        break missingId;
      }

      id = R.id.completion_message_text_view;
      PBKTextView completionMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (completionMessageTextView == null) {
        break missingId;
      }

      id = R.id.completion_offer_layout;
      PBKLinearLayout completionOfferLayout = ViewBindings.findChildViewById(rootView, id);
      if (completionOfferLayout == null) {
        break missingId;
      }

      id = R.id.completion_proceed_button;
      PBKButton completionProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (completionProceedButton == null) {
        break missingId;
      }

      id = R.id.completion_quit_button;
      PBKButton completionQuitButton = ViewBindings.findChildViewById(rootView, id);
      if (completionQuitButton == null) {
        break missingId;
      }

      id = R.id.completion_retry_button;
      PBKButton completionRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (completionRetryButton == null) {
        break missingId;
      }

      id = R.id.completion_scroll;
      PBKScrollView completionScroll = ViewBindings.findChildViewById(rootView, id);
      if (completionScroll == null) {
        break missingId;
      }

      id = R.id.completion_title_text_view;
      PBKTextView completionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (completionTitleTextView == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null views; the root is then cast to
      // PBKConstraintLayout, so a root of another type fails here even after every child was
      // found.
      return new CompletionViewLayoutBinding((PBKConstraintLayout) rootView,
          completionEmailContailer, completionEmailDesc, completionEmailTitle, completionEmailView,
          completionEmailViews, completionErrorDetailsTextView, completionErrorLayout,
          completionErrorTextView, completionImageView, completionLoadingLayout,
          completionMessageTextView, completionOfferLayout, completionProceedButton,
          completionQuitButton, completionRetryButton, completionScroll, completionTitleTextView);
    }
    // Example: if only completion_retry_button is absent, the fourteen checks before it pass, id
    // holds R.id.completion_retry_button, and the message names it in package:id/name form;
    // completion_scroll and completion_title_text_view are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
