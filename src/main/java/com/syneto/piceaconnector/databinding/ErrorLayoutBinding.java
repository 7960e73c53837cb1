/*
 * Holds typed references to the views of the error_layout layout: a PBKFrameLayout root and one
 * PBKTextView child. Both inflate methods create the view tree and pass it to bind. bind looks up
 * the child by id and builds the instance through the private constructor, so every instance has
 * both references set and never changes them.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class ErrorLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKFrameLayout rootView;

  @NonNull
  public final PBKTextView errorTextView;

  private ErrorLayoutBinding(@NonNull PBKFrameLayout rootView,
      @NonNull PBKTextView errorTextView) {
    this.rootView = rootView;
    this.errorTextView = errorTextView;
  }

  @Override
  @NonNull
  public PBKFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ErrorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can give the root the parent's layout params, but
    // attaching is always done here by hand; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.error_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ErrorLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.error_text_view;
      PBKTextView errorTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorTextView == null) {
        break missingId;
      }

      // The cast requires rootView to be a PBKFrameLayout; any other root type throws
      // ClassCastException.
      return new ErrorLayoutBinding((PBKFrameLayout) rootView, errorTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
