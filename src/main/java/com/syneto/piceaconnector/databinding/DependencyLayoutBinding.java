/*
 * Gives typed access to the three text views of the dependency_layout layout, whose root is a
 * PBKLinearLayout. inflate inflates without attaching, optionally adds the root to the parent,
 * then calls bind. bind looks up license_text, license_type and project_name in that order and
 * throws for the first one missing.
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

public final class DependencyLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKLinearLayout rootView;

  @NonNull
  public final PBKTextView licenseText;

  @NonNull
  public final PBKTextView licenseType;

  @NonNull
  public final PBKTextView projectName;

  private DependencyLayoutBinding(@NonNull PBKLinearLayout rootView,
      @NonNull PBKTextView licenseText, @NonNull PBKTextView licenseType,
      @NonNull PBKTextView projectName) {
    this.rootView = rootView;
    this.licenseText = licenseText;
    this.licenseType = licenseType;
    this.projectName = projectName;
  }

  @Override
  @NonNull
  public PBKLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DependencyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DependencyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value; the parent, when given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.dependency_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DependencyLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    missingId: {
      id = R.id.license_text;
      PBKTextView licenseText = ViewBindings.findChildViewById(rootView, id);
      if (licenseText == null) {
        break missingId;
      }

      id = R.id.license_type;
      PBKTextView licenseType = ViewBindings.findChildViewById(rootView, id);
      if (licenseType == null) {
        break missingId;
      }

      id = R.id.project_name;
      PBKTextView projectName = ViewBindings.findChildViewById(rootView, id);
      if (projectName == null) {
        break missingId;
      }

      // Reached only once all three lookups succeed; a root that is not a PBKLinearLayout fails
      // the cast here.
      return new DependencyLayoutBinding((PBKLinearLayout) rootView, licenseText, licenseType,
          projectName);
    }
    // The numeric id left over from the failed step is turned into its resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
