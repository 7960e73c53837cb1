/*
 * Binds the check row layout, whose PBKLinearLayout root holds an expand icon, two text views, a
 * progress bar and a status image. inflate creates the views and passes the root to bind. bind
 * resolves the five children by id, uses the root itself as verifyCheckLinearLayout, and builds
 * the holder through the private constructor. Binding fails with an exception that names the first
 * absent child.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class VerifyCheckRowBinding implements ViewBinding {
  @NonNull
  private final PBKLinearLayout rootView;

  @NonNull
  public final PBKImageView expandIcon;

  /**
   * Same object as rootView; bind assigns the root rather than looking up a child.
   */
  @NonNull
  public final PBKLinearLayout verifyCheckLinearLayout;

  @NonNull
  public final PBKTextView verifyCheckPrimaryTextView;

  @NonNull
  public final PBKProgressbar verifyCheckProgressBar;

  @NonNull
  public final PBKTextView verifyCheckSecondaryTextView;

  @NonNull
  public final PBKImageView verifyCheckStatusImageView;

  /**
   * Reached only from bind after every lookup has succeeded, so no field is ever null.
   */
  private VerifyCheckRowBinding(@NonNull PBKLinearLayout rootView,
      @NonNull PBKImageView expandIcon, @NonNull PBKLinearLayout verifyCheckLinearLayout,
      @NonNull PBKTextView verifyCheckPrimaryTextView,
      @NonNull PBKProgressbar verifyCheckProgressBar,
      @NonNull PBKTextView verifyCheckSecondaryTextView,
      @NonNull PBKImageView verifyCheckStatusImageView) {
    this.rootView = rootView;
    this.expandIcon = expandIcon;
    this.verifyCheckLinearLayout = verifyCheckLinearLayout;
    this.verifyCheckPrimaryTextView = verifyCheckPrimaryTextView;
    this.verifyCheckProgressBar = verifyCheckProgressBar;
    this.verifyCheckSecondaryTextView = verifyCheckSecondaryTextView;
    this.verifyCheckStatusImageView = verifyCheckStatusImageView;
  }

  @Override
  @NonNull
  public PBKLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyCheckRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyCheckRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here. The row joins it through addView below when
    // requested, and the parent must be non-null in that case.
    View root = inflater.inflate(R.layout.verify_check_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyCheckRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this block with id naming the missing view.
    missingId: {
      id = R.id.expand_icon;
      PBKImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      // The cast sits between lookups. A missing expand icon is reported first, and a root of the
      // wrong type fails with ClassCastException only after expandIcon is found.
      PBKLinearLayout verifyCheckLinearLayout = (PBKLinearLayout) rootView;

      id = R.id.verify_check_primary_text_view;
      PBKTextView verifyCheckPrimaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (verifyCheckPrimaryTextView == null) {
        break missingId;
      }

      id = R.id.verify_check_progress_bar;
      PBKProgressbar verifyCheckProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (verifyCheckProgressBar == null) {
        break missingId;
      }

      id = R.id.verify_check_secondary_text_view;
      PBKTextView verifyCheckSecondaryTextView = ViewBindings.findChildViewById(rootView, id);
      if (verifyCheckSecondaryTextView == null) {
        break missingId;
      }

      id = R.id.verify_check_status_image_view;
      PBKImageView verifyCheckStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (verifyCheckStatusImageView == null) {
        break missingId;
      }

      // rootView is cast again here. Both casts see the same object, so verifyCheckLinearLayout
      // and getRoot() return one view.
      return new VerifyCheckRowBinding((PBKLinearLayout) rootView, expandIcon,
          verifyCheckLinearLayout, verifyCheckPrimaryTextView, verifyCheckProgressBar,
          verifyCheckSecondaryTextView, verifyCheckStatusImageView);
    }
    // id still holds the last value set. If the progress bar lookup failed, it is
    // verify_check_progress_bar, and that resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
