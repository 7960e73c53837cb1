/*
 * Binds the item_test_group layout, whose root is itself a TextView. No child lookup is needed, so
 * this binding never reports a missing id.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.syneto.piceaconnector.R;

public final class ItemTestGroupBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Holds the same object as the root, under a second name.
   */
  @NonNull
  public final TextView itemGroupName;

  private ItemTestGroupBinding(@NonNull TextView rootView, @NonNull TextView itemGroupName) {
    this.rootView = rootView;
    this.itemGroupName = itemGroupName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTestGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTestGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the TextView itself is returned and can be cast in bind.
    View root = inflater.inflate(R.layout.item_test_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTestGroupBinding bind(@NonNull View rootView) {
    // An explicit null check takes the place of a lookup failure. With no children to find, this
    // is the only NullPointerException bind raises.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a TextView. Both constructor arguments
    // are this one view.
    TextView itemGroupName = (TextView) rootView;

    return new ItemTestGroupBinding((TextView) rootView, itemGroupName);
  }
}
