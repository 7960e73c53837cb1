/*
 * Binds the grading_help_view layout, a PBKConstraintLayout root with three PBKTextView children,
 * so callers get each text view as a field. inflate creates the tree and calls bind. bind resolves
 * the three ids and either constructs the binding or throws.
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
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class GradingHelpViewBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKTextView gradingHelpBody1;

  @NonNull
  public final PBKTextView gradingHelpBody2;

  @NonNull
  public final PBKTextView gradingHelpTitle;

  private GradingHelpViewBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKTextView gradingHelpBody1, @NonNull PBKTextView gradingHelpBody2,
      @NonNull PBKTextView gradingHelpTitle) {
    this.rootView = rootView;
    this.gradingHelpBody1 = gradingHelpBody1;
    this.gradingHelpBody2 = gradingHelpBody2;
    this.gradingHelpTitle = gradingHelpTitle;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GradingHelpViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GradingHelpViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.grading_help_view, parent, false);
    // addView runs after inflation has finished with attachToParent false, so the root is added
    // exactly once; this needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GradingHelpViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
    missingId: {
      // The ids are checked in the order body 1, body 2, title; if both bodies are missing, the
      // message names grading_help_body_1 only.
      id = R.id.grading_help_body_1;
      PBKTextView gradingHelpBody1 = ViewBindings.findChildViewById(rootView, id);
      if (gradingHelpBody1 == null) {
        break missingId;
      }

      id = R.id.grading_help_body_2;
      PBKTextView gradingHelpBody2 = ViewBindings.findChildViewById(rootView, id);
      if (gradingHelpBody2 == null) {
        break missingId;
      }

      id = R.id.grading_help_title;
      PBKTextView gradingHelpTitle = ViewBindings.findChildViewById(rootView, id);
      if (gradingHelpTitle == null) {
        break missingId;
      }

      // All three text views are known to be non-null here; the cast still requires rootView to be
      // a PBKConstraintLayout.
      return new GradingHelpViewBinding((PBKConstraintLayout) rootView, gradingHelpBody1,
          gradingHelpBody2, gradingHelpTitle);
    }
    // getResourceName gives the full package:id/name form, and concat appends it to the fixed
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
