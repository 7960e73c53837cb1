/*
 * Holds the views of the grading_connected_view layout: a PBKConstraintLayout root with an icon
 * PBKImageView, two PBKTextViews and two PBKView children. Control runs from inflate to bind,
 * where each id is looked up beneath the root in a set order. The first absent id ends the search
 * and is named in the thrown NullPointerException. Instances carry no state beyond the six final
 * references fixed at construction.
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
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

public final class GradingConnectedViewBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKImageView gradingConnectedIcon;

  @NonNull
  public final PBKTextView gradingConnectedInstructions;

  @NonNull
  public final PBKTextView gradingConnectedText;

  @NonNull
  public final PBKView gradingGreenLineLeft;

  @NonNull
  public final PBKView gradingGreenLineRight;

  private GradingConnectedViewBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKImageView gradingConnectedIcon,
      @NonNull PBKTextView gradingConnectedInstructions, @NonNull PBKTextView gradingConnectedText,
      @NonNull PBKView gradingGreenLineLeft, @NonNull PBKView gradingGreenLineRight) {
    this.rootView = rootView;
    this.gradingConnectedIcon = gradingConnectedIcon;
    this.gradingConnectedInstructions = gradingConnectedInstructions;
    this.gradingConnectedText = gradingConnectedText;
    this.gradingGreenLineLeft = gradingGreenLineLeft;
    this.gradingGreenLineRight = gradingGreenLineRight;
  }

  /**
   * Returns PBKConstraintLayout rather than View, narrowing the ViewBinding return type so callers
   * can use the root without a cast.
   */
  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GradingConnectedViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GradingConnectedViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root returned here is the layout's own root because attachToRoot is false; attaching
    // through this call would have made inflate return the parent instead.
    View root = inflater.inflate(R.layout.grading_connected_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GradingConnectedViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      id = R.id.grading_connected_icon;
      PBKImageView gradingConnectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (gradingConnectedIcon == null) {
        break missingId;
      }

      id = R.id.grading_connected_instructions;
      PBKTextView gradingConnectedInstructions = ViewBindings.findChildViewById(rootView, id);
      if (gradingConnectedInstructions == null) {
        break missingId;
      }

      id = R.id.grading_connected_text;
      PBKTextView gradingConnectedText = ViewBindings.findChildViewById(rootView, id);
      if (gradingConnectedText == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches below rootView's children, not rootView itself, so
      // only a descendant carrying this id satisfies the lookup.
      id = R.id.grading_green_line_left;
      PBKView gradingGreenLineLeft = ViewBindings.findChildViewById(rootView, id);
      if (gradingGreenLineLeft == null) {
        break missingId;
      }

      id = R.id.grading_green_line_right;
      PBKView gradingGreenLineRight = ViewBindings.findChildViewById(rootView, id);
      if (gradingGreenLineRight == null) {
        break missingId;
      }

      // All five lookups succeeded to get here; a root that is not a PBKConstraintLayout still
      // fails at this cast with ClassCastException.
      return new GradingConnectedViewBinding((PBKConstraintLayout) rootView, gradingConnectedIcon,
          gradingConnectedInstructions, gradingConnectedText, gradingGreenLineLeft,
          gradingGreenLineRight);
    }
    // The message is built from the resource name; when only the last lookup fails, that name ends
    // in id/grading_green_line_right.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
