/*
 * Binds the app bar layout, whose root is itself the PBKAppBarLayout, together with the toolbar
 * found inside it. bind returns the binding, or throws a NullPointerException naming the toolbar
 * id if that view is absent.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKAppBarLayout;
import com.syneto.pbkuikit.components.PBKToolbar;
import com.syneto.piceaconnector.R;

public final class AppBarLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKAppBarLayout rootView;

  @NonNull
  public final PBKAppBarLayout appBar;

  @NonNull
  public final PBKToolbar toolbar;

  private AppBarLayoutBinding(@NonNull PBKAppBarLayout rootView, @NonNull PBKAppBarLayout appBar,
      @NonNull PBKToolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public PBKAppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.app_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The app bar is the root view itself, so it is cast rather than looked up;
      // findChildViewById searches only below the root and would not find it. appBar and rootView
      // therefore refer to the same object.
      PBKAppBarLayout appBar = (PBKAppBarLayout) rootView;

      // The toolbar is the only required lookup, so its id is the only one the error path can
      // report.
      id = R.id.toolbar;
      PBKToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AppBarLayoutBinding((PBKAppBarLayout) rootView, appBar, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
