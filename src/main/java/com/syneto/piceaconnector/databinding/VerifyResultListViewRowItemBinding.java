/*
 * Binds a result row layout: a PBKConstraintLayout root with two image views and a text view.
 * inflate creates the row and passes its root to bind. bind resolves the three children by id, in
 * the order of the fields, before the private constructor stores them. Any missing child ends
 * binding with an exception naming its resource.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class VerifyResultListViewRowItemBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  /**
   * Field and type share the name PBKImageView because the field name comes from the resource id
   * PBKImageView; renaming that id in the layout renames this field.
   */
  @NonNull
  public final PBKImageView PBKImageView;

  @NonNull
  public final PBKImageView verifyInstructionIndicator;

  @NonNull
  public final PBKTextView verifyResultTextView;

  /**
   * Reached only from bind, once all three lookups have returned views.
   */
  private VerifyResultListViewRowItemBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKImageView PBKImageView, @NonNull PBKImageView verifyInstructionIndicator,
      @NonNull PBKTextView verifyResultTextView) {
    this.rootView = rootView;
    this.PBKImageView = PBKImageView;
    this.verifyInstructionIndicator = verifyInstructionIndicator;
    this.verifyResultTextView = verifyResultTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyResultListViewRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyResultListViewRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach false, so the returned view is the row root. When attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.verify_result_list_view_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyResultListViewRowItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so a break carries the id of the missing view to the error path.
    missingId: {
      id = R.id.PBKImageView;
      // This local hides the field of the same name inside bind. The next declaration still
      // compiles because a name in the type position of a declaration is read as a type.
      PBKImageView PBKImageView = ViewBindings.findChildViewById(rootView, id);
      if (PBKImageView == null) {
        break missingId;
      }

      id = R.id.verify_instruction_indicator;
      PBKImageView verifyInstructionIndicator = ViewBindings.findChildViewById(rootView, id);
      if (verifyInstructionIndicator == null) {
        break missingId;
      }

      id = R.id.verify_result_text_view;
      PBKTextView verifyResultTextView = ViewBindings.findChildViewById(rootView, id);
      if (verifyResultTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if the row's top element is not a PBKConstraintLayout. That
      // check comes after all three children are found.
      return new VerifyResultListViewRowItemBinding((PBKConstraintLayout) rootView, PBKImageView,
          verifyInstructionIndicator, verifyResultTextView);
    }
    // Only the first missing view is reported. If the indicator and text view are both absent, the
    // message names verify_instruction_indicator.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
