/*
 * Binds the exit_view_layout tree into one object with final public fields: a PBKLinearLayout
 * root, a message PBKTextView and a proceed PBKButton. Callers either inflate a new tree, which
 * ends in bind, or call bind on a tree that already exists. Both paths throw an exception rather
 * than return a partly filled binding.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class ExitViewLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKLinearLayout rootView;

  @NonNull
  public final PBKTextView exitMessageTextView;

  @NonNull
  public final PBKButton exitProceedButton;

  private ExitViewLayoutBinding(@NonNull PBKLinearLayout rootView,
      @NonNull PBKTextView exitMessageTextView, @NonNull PBKButton exitProceedButton) {
    this.rootView = rootView;
    this.exitMessageTextView = exitMessageTextView;
    this.exitProceedButton = exitProceedButton;
  }

  @Override
  @NonNull
  public PBKLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExitViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent layout params to give the root, and the result is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExitViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.exit_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExitViewLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss, so when both views are absent only
      // exit_message_text_view is named in the message.
      id = R.id.exit_message_text_view;
      PBKTextView exitMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (exitMessageTextView == null) {
        break missingId;
      }

      id = R.id.exit_proceed_button;
      PBKButton exitProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (exitProceedButton == null) {
        break missingId;
      }

      return new ExitViewLayoutBinding((PBKLinearLayout) rootView, exitMessageTextView,
          exitProceedButton);
    }
    // getResourceName turns the int id into a full name such as package:id/exit_proceed_button,
    // which makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
