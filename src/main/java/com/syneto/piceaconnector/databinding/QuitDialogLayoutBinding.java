/*
 * Binds the quit dialog layout, holding its constraint-layout root, cancel and quit buttons, a
 * message text view and a plain view in final fields. Inflation passes the tree to bind, which
 * finds all four children by ID and builds the binding only when none is missing. The first gap
 * throws a NullPointerException naming that resource.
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
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

public final class QuitDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKButton cancelButton;

  @NonNull
  public final PBKTextView messageTextView;

  @NonNull
  public final PBKButton quitButton;

  /**
   * Bound from the resource R.id.view. It is required like the other children, so a layout without
   * it fails to bind.
   */
  @NonNull
  public final PBKView view;

  private QuitDialogLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKButton cancelButton, @NonNull PBKTextView messageTextView,
      @NonNull PBKButton quitButton, @NonNull PBKView view) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.messageTextView = messageTextView;
    this.quitButton = quitButton;
    this.view = view;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuitDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuitDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached. When attachToParent is true, the addView below attaches it and requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.quit_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuitDialogLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource ID for the error message.
    int id;
    // The order is cancel, message, quit, view, and a break at any step skips the constructor. For
    // example, a missing quit_button leaves id at R.id.quit_button even though cancel and message
    // were found.
    missingId: {
      id = R.id.cancel_button;
      PBKButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.message_text_view;
      PBKTextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.quit_button;
      PBKButton quitButton = ViewBindings.findChildViewById(rootView, id);
      if (quitButton == null) {
        break missingId;
      }

      id = R.id.view;
      PBKView view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast to PBKConstraintLayout, so any other root type fails here.
      return new QuitDialogLayoutBinding((PBKConstraintLayout) rootView, cancelButton,
          messageTextView, quitButton, view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
