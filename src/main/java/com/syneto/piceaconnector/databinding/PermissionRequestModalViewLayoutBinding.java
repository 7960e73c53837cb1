/*
 * Inflates the permission request modal layout, or wraps a view already inflated from it, and
 * exposes the root and six child views as final, typed fields. Both inflate overloads end in bind.
 * bind looks up each required child by resource ID and calls the private constructor only once
 * every lookup has found a view, so a returned instance never holds null. The first missing child
 * stops binding with a NullPointerException that names its resource. Callers read the public
 * fields and place getRoot() wherever the modal is shown.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.pbkuikit.components.PBKViewPager;
import com.syneto.piceaconnector.R;

public final class PermissionRequestModalViewLayoutBinding implements ViewBinding {
  /**
   * Top view of the layout and the value getRoot returns. Its type is PBKConstraintLayout because
   * bind casts the given root to that class, so any other root type fails with a
   * ClassCastException.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKView divider;

  @NonNull
  public final PBKImageView imageView;

  @NonNull
  public final PBKViewPager permissionRequestDescriptionViewPager;

  @NonNull
  public final TabLayout permissionRequestDescriptionViewPagerIndicator;

  @NonNull
  public final PBKButton permissionRequestProceedButton;

  @NonNull
  public final PBKTextView permissionRequestTitleTextView;

  private PermissionRequestModalViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKView divider, @NonNull PBKImageView imageView,
      @NonNull PBKViewPager permissionRequestDescriptionViewPager,
      @NonNull TabLayout permissionRequestDescriptionViewPagerIndicator,
      @NonNull PBKButton permissionRequestProceedButton,
      @NonNull PBKTextView permissionRequestTitleTextView) {
    this.rootView = rootView;
    this.divider = divider;
    this.imageView = imageView;
    this.permissionRequestDescriptionViewPager = permissionRequestDescriptionViewPager;
    this.permissionRequestDescriptionViewPagerIndicator = permissionRequestDescriptionViewPagerIndicator;
    this.permissionRequestProceedButton = permissionRequestProceedButton;
    this.permissionRequestTitleTextView = permissionRequestTitleTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionRequestModalViewLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root, and the
    // view stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionRequestModalViewLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; parent only supplies layout params, and the add happens
    // below. Passing attachToParent true with a null parent therefore throws at addView.
    View root = inflater.inflate(R.layout.permission_request_modal_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionRequestModalViewLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource ID for the error message.
    int id;
    // The labeled block lets every failed lookup leave through a single break, which skips the
    // constructor and lands on the error code. Lookups run in a fixed order, so only the first
    // absent ID is reported.
    missingId: {
      id = R.id.divider;
      // ViewBindings.findChildViewById searches the views beneath rootView, not rootView itself,
      // and returns null when none has the ID.
      PBKView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image_view;
      PBKImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.permission_request_description_view_pager;
      PBKViewPager permissionRequestDescriptionViewPager = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestDescriptionViewPager == null) {
        break missingId;
      }

      id = R.id.permission_request_description_view_pager_indicator;
      TabLayout permissionRequestDescriptionViewPagerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestDescriptionViewPagerIndicator == null) {
        break missingId;
      }

      id = R.id.permission_request_proceed_button;
      PBKButton permissionRequestProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestProceedButton == null) {
        break missingId;
      }

      id = R.id.permission_request_title_text_view;
      PBKTextView permissionRequestTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestTitleTextView == null) {
        break missingId;
      }

      return new PermissionRequestModalViewLayoutBinding((PBKConstraintLayout) rootView, divider,
          imageView, permissionRequestDescriptionViewPager,
          permissionRequestDescriptionViewPagerIndicator, permissionRequestProceedButton,
          permissionRequestTitleTextView);
    }
    // Example: if divider is found but image_view is not, id still equals R.id.image_view here,
    // and getResourceName turns it into a package:id/image_view style name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
