/*
 * Binds the item_model_name layout, a LinearLayoutCompat root holding one TextView. Callers read
 * the text view through modelNameItem and the whole layout through getRoot(). inflate builds the
 * tree, and bind checks and stores its single child.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.piceaconnector.R;

public final class ItemModelNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView modelNameItem;

  private ItemModelNameBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView modelNameItem) {
    this.rootView = rootView;
    this.modelNameItem = modelNameItem;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemModelNameBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout comes back detached and its root layout params are not
    // applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemModelNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so root is the layout's own top view. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.item_model_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemModelNameBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only required child. If it is absent, id already holds R.id.model_name_item and the
      // exception names it.
      id = R.id.model_name_item;
      TextView modelNameItem = ViewBindings.findChildViewById(rootView, id);
      if (modelNameItem == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a root that is not a LinearLayoutCompat throws
      // ClassCastException only once the child has been found.
      return new ItemModelNameBinding((LinearLayoutCompat) rootView, modelNameItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
