/*
 * Wraps the country_selection_spinner_item layout, whose root is a single text view; the binding
 * keeps only that root, and both inflate overloads hand the inflated view to bind.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class CountrySelectionSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final PBKTextView rootView;

  private CountrySelectionSpinnerItemBinding(@NonNull PBKTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PBKTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CountrySelectionSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CountrySelectionSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.country_selection_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CountrySelectionSpinnerItemBinding bind(@NonNull View rootView) {
    // The explicit check gives a named NullPointerException; without it a null root would pass the
    // cast below and be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any non-null view that is not a PBKTextView fails here with ClassCastException.
    return new CountrySelectionSpinnerItemBinding((PBKTextView) rootView);
  }
}
