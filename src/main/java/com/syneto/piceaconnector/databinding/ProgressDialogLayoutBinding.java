/*
 * Binds the progress dialog layout, exposing its constraint-layout root, a progress bar, a success
 * icon and a text view as final fields. inflate creates the tree and passes it to bind. bind
 * checks all three children by ID and builds the binding only if every one exists; otherwise it
 * throws a NullPointerException naming the first missing resource.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class ProgressDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKProgressbar dialogProgressBar;

  @NonNull
  public final PBKImageView dialogSuccessIcon;

  @NonNull
  public final PBKTextView progressDialogText;

  private ProgressDialogLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKProgressbar dialogProgressBar, @NonNull PBKImageView dialogSuccessIcon,
      @NonNull PBKTextView progressDialogText) {
    this.rootView = rootView;
    this.dialogProgressBar = dialogProgressBar;
    this.dialogSuccessIcon = dialogSuccessIcon;
    this.progressDialogText = progressDialogText;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent (if given) only shaping layout params. The addView below
    // attaches it on request and fails if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.progress_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource ID for the error message.
    int id;
    // Lookup order is progress bar, success icon, text. The first null breaks out with id naming
    // that view, skipping the constructor.
    missingId: {
      id = R.id.dialog_progress_bar;
      PBKProgressbar dialogProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (dialogProgressBar == null) {
        break missingId;
      }

      id = R.id.dialog_success_icon;
      PBKImageView dialogSuccessIcon = ViewBindings.findChildViewById(rootView, id);
      if (dialogSuccessIcon == null) {
        break missingId;
      }

      id = R.id.progress_dialog_text;
      PBKTextView progressDialogText = ViewBindings.findChildViewById(rootView, id);
      if (progressDialogText == null) {
        break missingId;
      }

      // The root cast requires the inflated top view to be a PBKConstraintLayout.
      return new ProgressDialogLayoutBinding((PBKConstraintLayout) rootView, dialogProgressBar,
          dialogSuccessIcon, progressDialogText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
