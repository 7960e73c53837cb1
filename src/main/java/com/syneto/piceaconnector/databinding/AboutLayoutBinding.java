/*
 * Binds the about_layout tree to typed fields: one image view, eight text views and a nested
 * constraint layout, under a PBKConstraintLayout root. Both inflate methods build the tree and
 * pass it to bind. bind finds each child, and only after all are found does it call the private
 * constructor. The fields are final and set once, so a binding belongs to a single view tree, and
 * inflating again gives a new binding over new views.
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
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class AboutLayoutBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot, which narrows ViewBinding's return type to the
   * layout's root class.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKImageView aboutImage;

  @NonNull
  public final PBKTextView aboutTitle;

  @NonNull
  public final PBKTextView copyrightTextView;

  @NonNull
  public final PBKTextView descriptionTextView;

  @NonNull
  public final PBKTextView eulaTextView;

  @NonNull
  public final PBKTextView privacyPolicyTextView;

  @NonNull
  public final PBKTextView showDependencies;

  @NonNull
  public final PBKTextView termsOfUseTextView;

  @NonNull
  public final PBKConstraintLayout titleLayout;

  @NonNull
  public final PBKTextView versionTextView;

  private AboutLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKImageView aboutImage, @NonNull PBKTextView aboutTitle,
      @NonNull PBKTextView copyrightTextView, @NonNull PBKTextView descriptionTextView,
      @NonNull PBKTextView eulaTextView, @NonNull PBKTextView privacyPolicyTextView,
      @NonNull PBKTextView showDependencies, @NonNull PBKTextView termsOfUseTextView,
      @NonNull PBKConstraintLayout titleLayout, @NonNull PBKTextView versionTextView) {
    this.rootView = rootView;
    this.aboutImage = aboutImage;
    this.aboutTitle = aboutTitle;
    this.copyrightTextView = copyrightTextView;
    this.descriptionTextView = descriptionTextView;
    this.eulaTextView = eulaTextView;
    this.privacyPolicyTextView = privacyPolicyTextView;
    this.showDependencies = showDependencies;
    this.termsOfUseTextView = termsOfUseTextView;
    this.titleLayout = titleLayout;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Has no parent and does not attach, so the root gets no layout params from a container until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because with true LayoutInflater returns the
    // parent and bind would then search the wrong view. A given parent still supplies layout
    // params, and when attachToParent is true it must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.about_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches, so a break leaves id naming the first view not found.
    // The lookups run in a fixed order, so with both about_title and version_text_view absent the
    // message names about_title.
    missingId: {
      id = R.id.about_image;
      PBKImageView aboutImage = ViewBindings.findChildViewById(rootView, id);
      if (aboutImage == null) {
        break missingId;
      }

      id = R.id.about_title;
      PBKTextView aboutTitle = ViewBindings.findChildViewById(rootView, id);
      if (aboutTitle == null) {
        break missingId;
      }

      id = R.id.copyright_text_view;
      PBKTextView copyrightTextView = ViewBindings.findChildViewById(rootView, id);
      if (copyrightTextView == null) {
        break missingId;
      }

      id = R.id.description_text_view;
      PBKTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.eula_text_view;
      PBKTextView eulaTextView = ViewBindings.findChildViewById(rootView, id);
      if (eulaTextView == null) {
        break missingId;
      }

      id = R.id.privacy_policy_text_view;
      PBKTextView privacyPolicyTextView = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTextView == null) {
        break missingId;
      }

      id = R.id.show_dependencies;
      PBKTextView showDependencies = ViewBindings.findChildViewById(rootView, id);
      if (showDependencies == null) {
        break missingId;
      }

      id = R.id.terms_of_use_text_view;
      PBKTextView termsOfUseTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUseTextView == null) {
        break missingId;
      }

      id = R.id.title_layout;
      PBKConstraintLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.version_text_view;
      PBKTextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a PBKConstraintLayout, as happens when bind
      // is handed the root of another layout.
      return new AboutLayoutBinding((PBKConstraintLayout) rootView, aboutImage, aboutTitle,
          copyrightTextView, descriptionTextView, eulaTextView, privacyPolicyTextView,
          showDependencies, termsOfUseTextView, titleLayout, versionTextView);
    }
    // Reached only by a break. getResourceName turns the numeric id into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
