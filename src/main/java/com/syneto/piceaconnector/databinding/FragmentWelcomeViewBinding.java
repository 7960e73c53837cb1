/*
 * Binds the fragment_welcome_view layout into one object with a public final field per child; its
 * PBKConstraintLayout root holds an image, three text views and a proceed button. bind is the
 * single point where instances are made. It looks up five ids in a fixed order and, at the first
 * one it cannot find, stops and throws a NullPointerException carrying that id's resource name.
 * The inflate overloads only produce a view tree to feed into bind, so inflating a new tree and
 * binding an existing one go through the same checks.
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

public final class FragmentWelcomeViewBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKImageView welcomeImageView;

  @NonNull
  public final PBKTextView welcomeMessageTextView;

  @NonNull
  public final PBKButton welcomeProceedButton;

  @NonNull
  public final PBKTextView welcomeTermsOfServiceTextView;

  @NonNull
  public final PBKTextView welcomeTitleTextView;

  /**
   * Parameters arrive in the same order that bind resolves them, alphabetical by id name.
   */
  private FragmentWelcomeViewBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKImageView welcomeImageView, @NonNull PBKTextView welcomeMessageTextView,
      @NonNull PBKButton welcomeProceedButton,
      @NonNull PBKTextView welcomeTermsOfServiceTextView,
      @NonNull PBKTextView welcomeTitleTextView) {
    this.rootView = rootView;
    this.welcomeImageView = welcomeImageView;
    this.welcomeMessageTextView = welcomeMessageTextView;
    this.welcomeProceedButton = welcomeProceedButton;
    this.welcomeTermsOfServiceTextView = welcomeTermsOfServiceTextView;
    this.welcomeTitleTextView = welcomeTitleTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWelcomeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWelcomeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since addView below is called on it.
    View root = inflater.inflate(R.layout.fragment_welcome_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWelcomeViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.welcome_image_view;
      PBKImageView welcomeImageView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeImageView == null) {
        break missingId;
      }

      id = R.id.welcome_message_text_view;
      PBKTextView welcomeMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeMessageTextView == null) {
        break missingId;
      }

      id = R.id.welcome_proceed_button;
      PBKButton welcomeProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeProceedButton == null) {
        break missingId;
      }

      // Example: if only welcome_terms_of_service_text_view is absent, the first three lookups
      // succeed and id is then set to that view's id. The break skips both the last lookup and the
      // constructor.
      id = R.id.welcome_terms_of_service_text_view;
      PBKTextView welcomeTermsOfServiceTextView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTermsOfServiceTextView == null) {
        break missingId;
      }

      id = R.id.welcome_title_text_view;
      PBKTextView welcomeTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTitleTextView == null) {
        break missingId;
      }

      return new FragmentWelcomeViewBinding((PBKConstraintLayout) rootView, welcomeImageView,
          welcomeMessageTextView, welcomeProceedButton, welcomeTermsOfServiceTextView,
          welcomeTitleTextView);
    }
    // Reached only through a break, so id always holds the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
