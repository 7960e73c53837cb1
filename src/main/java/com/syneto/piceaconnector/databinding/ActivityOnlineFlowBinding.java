/*
 * Wraps the activity_online_flow layout, a ConstraintLayout root with a single TextView, and
 * exposes that TextView as onlineTitle once bind has confirmed it exists.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.piceaconnector.R;

public final class ActivityOnlineFlowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView onlineTitle;

  private ActivityOnlineFlowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView onlineTitle) {
    this.rootView = rootView;
    this.onlineTitle = onlineTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnlineFlowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root lacks container layout params until the caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnlineFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the inflated root. The parent must be non-null when
    // attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.activity_online_flow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnlineFlowBinding bind(@NonNull View rootView) {
    int id;
    // If online_title is absent, the block is left early and the exception names that id through
    // getResourceName.
    missingId: {
      id = R.id.online_title;
      TextView onlineTitle = ViewBindings.findChildViewById(rootView, id);
      if (onlineTitle == null) {
        break missingId;
      }

      return new ActivityOnlineFlowBinding((ConstraintLayout) rootView, onlineTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
