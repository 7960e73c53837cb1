/*
 * Binds a layout made of a single PBKTextView, so the holder keeps only that root and does no
 * child lookups; inflate creates the view and bind wraps it.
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

public final class VerifyInstructionStepItemBinding implements ViewBinding {
  @NonNull
  private final PBKTextView rootView;

  private VerifyInstructionStepItemBinding(@NonNull PBKTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PBKTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyInstructionStepItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyInstructionStepItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.verify_instruction_step_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyInstructionStepItemBinding bind(@NonNull View rootView) {
    // Checked explicitly because no child lookup follows that would fail on a null root. The
    // message names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a PBKTextView. The text is reached only through
    // getRoot().
    return new VerifyInstructionStepItemBinding((PBKTextView) rootView);
  }
}
