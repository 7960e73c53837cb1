/*
 * Inflates or wraps the completion_map_view_layout tree and keeps typed references to four
 * required children: a card, a button, a text view and an image view. Both inflate overloads
 * funnel into bind, which checks the children by id one at a time and stops at the first missing
 * one. Either every field is set and non-null, or construction fails with a NullPointerException
 * naming the resource, so holders of an instance need no null checks on these fields.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class CompletionMapViewLayoutBinding implements ViewBinding {
  /**
   * The constraint layout returned by getRoot; findChildViewById searches only below it, so it is
   * never one of the child fields.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final CardView completionMapCardError;

  @NonNull
  public final PBKButton completionMapDoneButton;

  @NonNull
  public final PBKTextView completionMapErrorLocationDetails;

  @NonNull
  public final ImageView completionMapErrorLocationImage;

  private CompletionMapViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull CardView completionMapCardError, @NonNull PBKButton completionMapDoneButton,
      @NonNull PBKTextView completionMapErrorLocationDetails,
      @NonNull ImageView completionMapErrorLocationImage) {
    this.rootView = rootView;
    this.completionMapCardError = completionMapCardError;
    this.completionMapDoneButton = completionMapDoneButton;
    this.completionMapErrorLocationDetails = completionMapErrorLocationDetails;
    this.completionMapErrorLocationImage = completionMapErrorLocationImage;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompletionMapViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompletionMapViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated view is returned rather than the parent; a given
    // parent still shapes its layout params, and attachToParent true needs that parent to be
    // non-null.
    View root = inflater.inflate(R.layout.completion_map_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompletionMapViewLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.completion_map_card_error;
      // The found view is cast to the declared type, so a view with the right id but another class
      // throws ClassCastException instead of breaking out.
      CardView completionMapCardError = ViewBindings.findChildViewById(rootView, id);
      if (completionMapCardError == null) {
        break missingId;
      }

      id = R.id.completion_map_done_button;
      PBKButton completionMapDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (completionMapDoneButton == null) {
        break missingId;
      }

      id = R.id.completion_map_error_location_details;
      PBKTextView completionMapErrorLocationDetails = ViewBindings.findChildViewById(rootView, id);
      if (completionMapErrorLocationDetails == null) {
        break missingId;
      }

      id = R.id.completion_map_error_location_image;
      ImageView completionMapErrorLocationImage = ViewBindings.findChildViewById(rootView, id);
      if (completionMapErrorLocationImage == null) {
        break missingId;
      }

      return new CompletionMapViewLayoutBinding((PBKConstraintLayout) rootView,
          completionMapCardError, completionMapDoneButton, completionMapErrorLocationDetails,
          completionMapErrorLocationImage);
    }
    // Example: with completion_map_done_button absent, the card check passes, id is left at
    // R.id.completion_map_done_button, and the message ends in that entry's name in
    // package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
