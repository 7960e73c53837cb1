/*
 * Binds the instructions layout: a PBKRelativeLayout root containing a retry area with its text, a
 * description text and a PBKLinearLayout for the steps. inflate turns the layout into views and
 * passes the root to bind. bind looks up the four children in a fixed order and builds the holder
 * through the private constructor. A missing child ends binding with an exception naming its
 * resource. The holder keeps references only; callers work on the views through its public fields.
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
import com.syneto.pbkuikit.components.PBKRelativeLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class VerifyInstructionsViewLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKRelativeLayout rootView;

  @NonNull
  public final PBKLinearLayout retryViewLayout;

  @NonNull
  public final PBKTextView retryViewText;

  @NonNull
  public final PBKTextView verifyInstructionDescription;

  @NonNull
  public final PBKLinearLayout verifyInstructionSteps;

  /**
   * Private and called only after all four lookups have returned views, so each field is non-null.
   */
  private VerifyInstructionsViewLayoutBinding(@NonNull PBKRelativeLayout rootView,
      @NonNull PBKLinearLayout retryViewLayout, @NonNull PBKTextView retryViewText,
      @NonNull PBKTextView verifyInstructionDescription,
      @NonNull PBKLinearLayout verifyInstructionSteps) {
    this.rootView = rootView;
    this.retryViewLayout = retryViewLayout;
    this.retryViewText = retryViewText;
    this.verifyInstructionDescription = verifyInstructionDescription;
    this.verifyInstructionSteps = verifyInstructionSteps;
  }

  @Override
  @NonNull
  public PBKRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyInstructionsViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyInstructionsViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the call returns the layout's own root. The parent, which must
    // be non-null when attachToParent is true, receives it through addView.
    View root = inflater.inflate(R.layout.verify_instructions_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyInstructionsViewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order is retry layout, retry text, description, then steps. The first one that
    // returns null is reported, so with both texts missing the message names retry_view_text.
    missingId: {
      id = R.id.retry_view_layout;
      PBKLinearLayout retryViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryViewLayout == null) {
        break missingId;
      }

      id = R.id.retry_view_text;
      PBKTextView retryViewText = ViewBindings.findChildViewById(rootView, id);
      if (retryViewText == null) {
        break missingId;
      }

      id = R.id.verify_instruction_description;
      PBKTextView verifyInstructionDescription = ViewBindings.findChildViewById(rootView, id);
      if (verifyInstructionDescription == null) {
        break missingId;
      }

      id = R.id.verify_instruction_steps;
      PBKLinearLayout verifyInstructionSteps = ViewBindings.findChildViewById(rootView, id);
      if (verifyInstructionSteps == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top element is not a PBKRelativeLayout. This
      // happens only once every child has been found.
      return new VerifyInstructionsViewLayoutBinding((PBKRelativeLayout) rootView,
          retryViewLayout, retryViewText, verifyInstructionDescription, verifyInstructionSteps);
    }
    // Converts the failing id to its resource name for the message. getResourceName throws
    // Resources.NotFoundException if it cannot resolve the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
