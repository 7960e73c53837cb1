/*
 * Wraps the check_box_item layout, whose root is itself the checkbox, so the binding keeps no
 * child references and getRoot is the only view it exposes.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syneto.pbkuikit.components.PBKCheckbox;
import com.syneto.piceaconnector.R;

public final class CheckBoxItemBinding implements ViewBinding {
  @NonNull
  private final PBKCheckbox rootView;

  private CheckBoxItemBinding(@NonNull PBKCheckbox rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PBKCheckbox getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckBoxItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckBoxItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.check_box_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckBoxItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout is a single view, so no ids are looked up; a root of another type fails this cast
    // with ClassCastException.
    return new CheckBoxItemBinding((PBKCheckbox) rootView);
  }
}
