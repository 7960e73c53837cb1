/*
 * Wraps the activity_all_in_one layout, a ConstraintLayout root holding one WebView, and exposes
 * that WebView as aioView once bind has confirmed it exists.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.piceaconnector.R;

public final class ActivityAllInOneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only child bind looks up; if the layout has no aio_view, bind throws instead of returning
   * a binding.
   */
  @NonNull
  public final WebView aioView;

  private ActivityAllInOneBinding(@NonNull ConstraintLayout rootView, @NonNull WebView aioView) {
    this.rootView = rootView;
    this.aioView = aioView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllInOneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllInOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the new root rather than the parent; attaching goes through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_all_in_one, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllInOneBinding bind(@NonNull View rootView) {
    int id;
    // If aio_view is absent, the block is left with id still holding it, so the exception names
    // aio_view.
    missingId: {
      id = R.id.aio_view;
      WebView aioView = ViewBindings.findChildViewById(rootView, id);
      if (aioView == null) {
        break missingId;
      }

      return new ActivityAllInOneBinding((ConstraintLayout) rootView, aioView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
