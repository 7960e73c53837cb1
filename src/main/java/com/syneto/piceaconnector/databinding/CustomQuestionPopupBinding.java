/*
 * Inflates or binds the custom_question_popup layout and keeps typed references to its
 * PBKConstraintLayout root and its six child views, so callers need no id lookups of their own.
 * Both inflate overloads produce a root view and pass it to bind. bind resolves each child by id
 * in a fixed order. It then either builds the binding through the private constructor or throws,
 * naming the first id it did not find. Every reference is final, so one binding stays tied to the
 * view tree it was made from.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class CustomQuestionPopupBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot typed as PBKConstraintLayout rather than plain View.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKConstraintLayout customScroll;

  @NonNull
  public final View popupView;

  @NonNull
  public final PBKButton questionPopupButton;

  @NonNull
  public final PBKTextView questionPopupDetails;

  @NonNull
  public final PBKImageView questionPopupImage;

  @NonNull
  public final PBKTextView questionPopupTitle;

  private CustomQuestionPopupBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKConstraintLayout customScroll, @NonNull View popupView,
      @NonNull PBKButton questionPopupButton, @NonNull PBKTextView questionPopupDetails,
      @NonNull PBKImageView questionPopupImage, @NonNull PBKTextView questionPopupTitle) {
    this.rootView = rootView;
    this.customScroll = customScroll;
    this.popupView = popupView;
    this.questionPopupButton = questionPopupButton;
    this.questionPopupDetails = questionPopupDetails;
    this.questionPopupImage = questionPopupImage;
    this.questionPopupTitle = questionPopupTitle;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomQuestionPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomQuestionPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes LayoutInflater return the inflated root instead of the parent; the
    // parent, when non-null, only supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.custom_question_popup, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomQuestionPopupBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    // Lookups follow a fixed order, so if popup_view and question_popup_title are both absent,
    // only popup_view is reported.
    missingId: {
      id = R.id.custom_scroll;
      PBKConstraintLayout customScroll = ViewBindings.findChildViewById(rootView, id);
      if (customScroll == null) {
        break missingId;
      }

      id = R.id.popup_view;
      View popupView = ViewBindings.findChildViewById(rootView, id);
      if (popupView == null) {
        break missingId;
      }

      id = R.id.question_popup_button;
      PBKButton questionPopupButton = ViewBindings.findChildViewById(rootView, id);
      if (questionPopupButton == null) {
        break missingId;
      }

      id = R.id.question_popup_details;
      PBKTextView questionPopupDetails = ViewBindings.findChildViewById(rootView, id);
      if (questionPopupDetails == null) {
        break missingId;
      }

      id = R.id.question_popup_image;
      PBKImageView questionPopupImage = ViewBindings.findChildViewById(rootView, id);
      if (questionPopupImage == null) {
        break missingId;
      }

      id = R.id.question_popup_title;
      PBKTextView questionPopupTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionPopupTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a PBKConstraintLayout and is reached only after all six
      // children were found.
      return new CustomQuestionPopupBinding((PBKConstraintLayout) rootView, customScroll,
          popupView, questionPopupButton, questionPopupDetails, questionPopupImage,
          questionPopupTitle);
    }
    // getResourceName turns the saved id into a name of the form <package>:id/custom_scroll for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
