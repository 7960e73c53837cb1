/*
 * Binds the item_test_case layout, a CardView holding one TextView exposed as childText. inflate
 * builds the card, and bind resolves and checks its single child.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.piceaconnector.R;

public final class ItemTestCaseBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView childText;

  private ItemTestCaseBinding(@NonNull CardView rootView, @NonNull TextView childText) {
    this.rootView = rootView;
    this.childText = childText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTestCaseBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the card is returned detached, and the root's layout params from the
    // layout file are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTestCaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and then adds the card by hand, so root is always the CardView that bind
    // casts. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_test_case, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTestCaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If this lookup returns null, the break leaves id set to R.id.child_text, and the message
      // names that resource.
      id = R.id.child_text;
      TextView childText = ViewBindings.findChildViewById(rootView, id);
      if (childText == null) {
        break missingId;
      }

      // The CardView cast happens only after the child was found, and a root of another class
      // throws ClassCastException.
      return new ItemTestCaseBinding((CardView) rootView, childText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
