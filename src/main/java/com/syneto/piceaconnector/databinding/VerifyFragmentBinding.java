/*
 * Binds the verify fragment layout, whose PBKFrameLayout root contains a list view and its title
 * text. inflate produces the root view and bind finds both children by id, then passes them to the
 * private constructor. The first missing child ends binding with an exception naming it. Callers
 * reach the list and title through the public fields.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.components.PBKListView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class VerifyFragmentBinding implements ViewBinding {
  @NonNull
  private final PBKFrameLayout rootView;

  @NonNull
  public final PBKListView verifyListView;

  @NonNull
  public final PBKTextView verifyListViewTitle;

  private VerifyFragmentBinding(@NonNull PBKFrameLayout rootView,
      @NonNull PBKListView verifyListView, @NonNull PBKTextView verifyListViewTitle) {
    this.rootView = rootView;
    this.verifyListView = verifyListView;
    this.verifyListViewTitle = verifyListViewTitle;
  }

  @Override
  @NonNull
  public PBKFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides LayoutParams here. When attachToParent is true it must not be null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.verify_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out to the error path with id naming the view. The list view is
    // searched first, so it is the one reported when both are missing.
    missingId: {
      id = R.id.verify_list_view;
      PBKListView verifyListView = ViewBindings.findChildViewById(rootView, id);
      if (verifyListView == null) {
        break missingId;
      }

      id = R.id.verify_list_view_title;
      PBKTextView verifyListViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (verifyListViewTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top element is not a
      // PBKFrameLayout. That check happens only after both children were found.
      return new VerifyFragmentBinding((PBKFrameLayout) rootView, verifyListView,
          verifyListViewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
