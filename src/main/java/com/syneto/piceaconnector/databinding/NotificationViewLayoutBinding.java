/*
 * Binds the notification_view_layout tree, whose linear layout root holds a title text view and a
 * message text view. Either inflate overload ends in bind, which checks that both children exist
 * before it builds the binding, so a returned instance always has non-null fields.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class NotificationViewLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKLinearLayout rootView;

  @NonNull
  public final PBKTextView notificationMessageTextView;

  @NonNull
  public final PBKTextView notificationTitleTextView;

  private NotificationViewLayoutBinding(@NonNull PBKLinearLayout rootView,
      @NonNull PBKTextView notificationMessageTextView,
      @NonNull PBKTextView notificationTitleTextView) {
    this.rootView = rootView;
    this.notificationMessageTextView = notificationMessageTextView;
    this.notificationTitleTextView = notificationTitleTextView;
  }

  @Override
  @NonNull
  public PBKLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no container layout params and is not attached; the
    // caller must add getRoot() to a parent afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The message view is looked up before the title, so when both are absent the exception
      // names notification_message_text_view.
      id = R.id.notification_message_text_view;
      PBKTextView notificationMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationMessageTextView == null) {
        break missingId;
      }

      id = R.id.notification_title_text_view;
      PBKTextView notificationTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitleTextView == null) {
        break missingId;
      }

      // rootView must be a PBKLinearLayout for this cast; otherwise ClassCastException is thrown
      // instead of the missing-view error.
      return new NotificationViewLayoutBinding((PBKLinearLayout) rootView,
          notificationMessageTextView, notificationTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
