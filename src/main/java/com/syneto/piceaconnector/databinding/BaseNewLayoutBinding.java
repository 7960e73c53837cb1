/*
 * Inflates or wraps the base_new_layout view tree and keeps typed references to its required
 * views. Both inflate overloads end in bind, which looks up each child by id in a fixed order. It
 * either builds the binding or throws, naming the first id it could not find. The connection view
 * is wrapped in its own UsbConnectionLayoutBinding, and the root is also stored as
 * baseCoordinatorLayout.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKCoordinatorLayout;
import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.ui.NotificationView;

public final class BaseNewLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the same root object for baseCoordinatorLayout, so the two
   * fields are one view.
   */
  @NonNull
  private final PBKCoordinatorLayout rootView;

  /**
   * A nested binding over the child with id base_connection_view rather than a view; its inner
   * views are reached through it.
   */
  @NonNull
  public final UsbConnectionLayoutBinding baseConnectionView;

  @NonNull
  public final PBKCoordinatorLayout baseCoordinatorLayout;

  @NonNull
  public final PBKFrameLayout baseFrameLayout;

  @NonNull
  public final NotificationView notificationView;

  private BaseNewLayoutBinding(@NonNull PBKCoordinatorLayout rootView,
      @NonNull UsbConnectionLayoutBinding baseConnectionView,
      @NonNull PBKCoordinatorLayout baseCoordinatorLayout,
      @NonNull PBKFrameLayout baseFrameLayout, @NonNull NotificationView notificationView) {
    this.rootView = rootView;
    this.baseConnectionView = baseConnectionView;
    this.baseCoordinatorLayout = baseCoordinatorLayout;
    this.baseFrameLayout = baseFrameLayout;
    this.notificationView = notificationView;
  }

  @Override
  @NonNull
  public PBKCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseNewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseNewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflated view itself is returned, and a non-null parent only
    // supplies its layout params; when attachToParent is true the parent must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.base_new_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseNewLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.base_connection_view;
      View baseConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (baseConnectionView == null) {
        break missingId;
      }
      UsbConnectionLayoutBinding binding_baseConnectionView = UsbConnectionLayoutBinding.bind(baseConnectionView);

      // No lookup is made here because the root is the coordinator layout; a root of another type
      // fails this cast after the connection view is found but before the frame check.
      PBKCoordinatorLayout baseCoordinatorLayout = (PBKCoordinatorLayout) rootView;

      id = R.id.base_frame_layout;
      PBKFrameLayout baseFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseFrameLayout == null) {
        break missingId;
      }

      id = R.id.notification_view;
      NotificationView notificationView = ViewBindings.findChildViewById(rootView, id);
      if (notificationView == null) {
        break missingId;
      }

      return new BaseNewLayoutBinding((PBKCoordinatorLayout) rootView, binding_baseConnectionView,
          baseCoordinatorLayout, baseFrameLayout, notificationView);
    }
    // Example: if base_frame_layout is absent, id still holds R.id.base_frame_layout, and
    // getResourceName turns it into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
