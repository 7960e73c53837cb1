/*
 * Binds the base layout: a PBKCoordinatorLayout root hosting an included connection layout, a
 * frame layout, a version text view and a NotificationView. bind finds each of these by id in that
 * order. It wraps the included view in its own UsbConnectionLayoutBinding, so baseConnectionView
 * exposes that binding rather than a plain view. A NullPointerException naming the first missing
 * id is thrown if any direct lookup fails.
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
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.ui.NotificationView;

public final class BaseLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKCoordinatorLayout rootView;

  /**
   * Holds a binding, not a view: the included layout's widgets are reached through its fields.
   */
  @NonNull
  public final UsbConnectionLayoutBinding baseConnectionView;

  @NonNull
  public final PBKCoordinatorLayout baseCoordinatorLayout;

  @NonNull
  public final PBKFrameLayout baseFrameLayout;

  @NonNull
  public final PBKTextView baseVersionTextView;

  @NonNull
  public final NotificationView notificationView;

  private BaseLayoutBinding(@NonNull PBKCoordinatorLayout rootView,
      @NonNull UsbConnectionLayoutBinding baseConnectionView,
      @NonNull PBKCoordinatorLayout baseCoordinatorLayout,
      @NonNull PBKFrameLayout baseFrameLayout, @NonNull PBKTextView baseVersionTextView,
      @NonNull NotificationView notificationView) {
    this.rootView = rootView;
    this.baseConnectionView = baseConnectionView;
    this.baseCoordinatorLayout = baseCoordinatorLayout;
    this.baseFrameLayout = baseFrameLayout;
    this.baseVersionTextView = baseVersionTextView;
    this.notificationView = notificationView;
  }

  @Override
  @NonNull
  public PBKCoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.base_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.base_connection_view;
      // Looked up as a plain View because the included layout is bound separately on the next
      // line. Only once it is found is it handed to UsbConnectionLayoutBinding.bind, and that
      // call's failures are not caught here.
      View baseConnectionView = ViewBindings.findChildViewById(rootView, id);
      if (baseConnectionView == null) {
        break missingId;
      }
      UsbConnectionLayoutBinding binding_baseConnectionView = UsbConnectionLayoutBinding.bind(baseConnectionView);

      // The coordinator layout is the root itself, so it is cast instead of searched for; the same
      // object is also passed as rootView below.
      PBKCoordinatorLayout baseCoordinatorLayout = (PBKCoordinatorLayout) rootView;

      id = R.id.base_frame_layout;
      PBKFrameLayout baseFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (baseFrameLayout == null) {
        break missingId;
      }

      id = R.id.base_version_text_view;
      PBKTextView baseVersionTextView = ViewBindings.findChildViewById(rootView, id);
      if (baseVersionTextView == null) {
        break missingId;
      }

      id = R.id.notification_view;
      NotificationView notificationView = ViewBindings.findChildViewById(rootView, id);
      if (notificationView == null) {
        break missingId;
      }

      return new BaseLayoutBinding((PBKCoordinatorLayout) rootView, binding_baseConnectionView,
          baseCoordinatorLayout, baseFrameLayout, baseVersionTextView, notificationView);
    }
    // id still holds the last attempted lookup, so the message names the view that failed. For
    // example, it ends with <package>:id/notification_view when only that view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
