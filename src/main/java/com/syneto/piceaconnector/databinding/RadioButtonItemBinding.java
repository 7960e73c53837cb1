/*
 * Wraps a layout whose root is itself a PBKRadioButton, with no child views to look up.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syneto.pbkuikit.components.PBKRadioButton;
import com.syneto.piceaconnector.R;

public final class RadioButtonItemBinding implements ViewBinding {
  @NonNull
  private final PBKRadioButton rootView;

  private RadioButtonItemBinding(@NonNull PBKRadioButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PBKRadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioButtonItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioButtonItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; addView attaches it on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.radio_button_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioButtonItemBinding bind(@NonNull View rootView) {
    // The only check bind makes: a null root throws with the message rootView, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with a ClassCastException if the given view is not a PBKRadioButton.
    return new RadioButtonItemBinding((PBKRadioButton) rootView);
  }
}
