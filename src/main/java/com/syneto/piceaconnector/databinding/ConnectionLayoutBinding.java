/*
 * Inflates or wraps the connection_layout tree, a linear layout root with two image views, a
 * progress bar and a text view beneath it, exposed as typed fields. The inflate overloads hand the
 * new view to bind, which looks up each child by id in the order the fields are declared. It
 * builds the binding only when all four exist. On the first missing id it throws a
 * NullPointerException that names the resource.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class ConnectionLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKLinearLayout rootView;

  /**
   * socketConnectionImageView and socketConnectionStatusImageView share the PBKImageView type, so
   * swapping their ids or constructor arguments would still compile and bind.
   */
  @NonNull
  public final PBKImageView socketConnectionImageView;

  @NonNull
  public final PBKProgressbar socketConnectionProgressBar;

  @NonNull
  public final PBKImageView socketConnectionStatusImageView;

  @NonNull
  public final PBKTextView socketConnectionTextView;

  private ConnectionLayoutBinding(@NonNull PBKLinearLayout rootView,
      @NonNull PBKImageView socketConnectionImageView,
      @NonNull PBKProgressbar socketConnectionProgressBar,
      @NonNull PBKImageView socketConnectionStatusImageView,
      @NonNull PBKTextView socketConnectionTextView) {
    this.rootView = rootView;
    this.socketConnectionImageView = socketConnectionImageView;
    this.socketConnectionProgressBar = socketConnectionProgressBar;
    this.socketConnectionStatusImageView = socketConnectionStatusImageView;
    this.socketConnectionTextView = socketConnectionTextView;
  }

  @Override
  @NonNull
  public PBKLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated view itself is returned; when attachToParent is true
    // the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.connection_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.socket_connection_image_view;
      PBKImageView socketConnectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (socketConnectionImageView == null) {
        break missingId;
      }

      id = R.id.socket_connection_progress_bar;
      // The result is cast to the field's declared type, so a view with this id but another class
      // ends in ClassCastException, not in the missing-view error.
      PBKProgressbar socketConnectionProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (socketConnectionProgressBar == null) {
        break missingId;
      }

      id = R.id.socket_connection_status_image_view;
      PBKImageView socketConnectionStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (socketConnectionStatusImageView == null) {
        break missingId;
      }

      id = R.id.socket_connection_text_view;
      PBKTextView socketConnectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (socketConnectionTextView == null) {
        break missingId;
      }

      return new ConnectionLayoutBinding((PBKLinearLayout) rootView, socketConnectionImageView,
          socketConnectionProgressBar, socketConnectionStatusImageView, socketConnectionTextView);
    }
    // Example: a layout lacking socket_connection_text_view passes the first three checks, leaves
    // id at R.id.socket_connection_text_view, and produces a message ending in that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
