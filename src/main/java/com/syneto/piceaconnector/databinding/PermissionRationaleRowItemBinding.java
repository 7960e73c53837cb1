/*
 * Binds the permission_rationale_row_item tree: a linear layout root with one required text view.
 * With only one child to find, bind checks it directly without a labeled block and throws
 * NullPointerException with the resource name when it is absent.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class PermissionRationaleRowItemBinding implements ViewBinding {
  @NonNull
  private final PBKLinearLayout rootView;

  @NonNull
  public final PBKTextView permissionRationaleTextView;

  private PermissionRationaleRowItemBinding(@NonNull PBKLinearLayout rootView,
      @NonNull PBKTextView permissionRationaleTextView) {
    this.rootView = rootView;
    this.permissionRationaleTextView = permissionRationaleTextView;
  }

  @Override
  @NonNull
  public PBKLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionRationaleRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the row root gets no container layout params and is not
    // attached to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionRationaleRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.permission_rationale_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PermissionRationaleRowItemBinding bind(@NonNull View rootView) {
    int id = R.id.permission_rationale_text_view;
    PBKTextView permissionRationaleTextView = ViewBindings.findChildViewById(rootView, id);
    if (permissionRationaleTextView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a PBKLinearLayout; any other root type throws ClassCastException here
    // rather than the missing-view error.
    return new PermissionRationaleRowItemBinding((PBKLinearLayout) rootView,
        permissionRationaleTextView);
  }
}
