/*
 * Wraps the fragment_connecting layout in one object whose public final fields reach each child
 * without further lookups: a PBKLinearLayout root with two PBKImageView children, a PBKProgressbar
 * and a PBKTextView. inflate creates the tree and hands it to bind. bind checks all four ids in
 * turn and either builds the object through the private constructor or throws, so a live instance
 * always holds four non-null children. getRoot returns the same root that bind received.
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

public final class FragmentConnectingBinding implements ViewBinding {
  @NonNull
  private final PBKLinearLayout rootView;

  @NonNull
  public final PBKImageView socketConnectionImageView;

  @NonNull
  public final PBKProgressbar socketConnectionProgressBar;

  @NonNull
  public final PBKImageView socketConnectionStatusImageView;

  @NonNull
  public final PBKTextView socketConnectionTextView;

  private FragmentConnectingBinding(@NonNull PBKLinearLayout rootView,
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
  public static FragmentConnectingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than the
    // parent, which bind needs for its cast and lookups; attaching, if asked, follows with
    // addView.
    View root = inflater.inflate(R.layout.fragment_connecting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConnectingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.socket_connection_image_view;
      PBKImageView socketConnectionImageView = ViewBindings.findChildViewById(rootView, id);
      if (socketConnectionImageView == null) {
        break missingId;
      }

      // Example: if socket_connection_progress_bar is absent, the image view found above is
      // dropped and id keeps the progress bar's id. The message then reads "Missing required view
      // with ID: " followed by a name ending in id/socket_connection_progress_bar.
      id = R.id.socket_connection_progress_bar;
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

      // rootView must be a PBKLinearLayout; any other root type makes this cast throw
      // ClassCastException even after all four children were found.
      return new FragmentConnectingBinding((PBKLinearLayout) rootView, socketConnectionImageView,
          socketConnectionProgressBar, socketConnectionStatusImageView, socketConnectionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
