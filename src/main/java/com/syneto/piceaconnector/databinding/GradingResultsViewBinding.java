/*
 * Wraps the grading_results_view layout so callers reach its six child views through typed final
 * fields instead of repeated lookups. Either inflate overload builds the view tree and passes it
 * to bind. bind resolves every child once and fails fast if any child is absent. bind can also be
 * called directly on a tree that was inflated elsewhere. The binding only holds view references
 * and keeps no other state between calls.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKListView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

public final class GradingResultsViewBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the given view to this type only after all six
   * children are found, so a root of another class throws ClassCastException late, not a
   * missing-view error.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKButton gradingResultContinue;

  @NonNull
  public final PBKImageView gradingResultsImage;

  @NonNull
  public final PBKListView gradingResultsList;

  @NonNull
  public final PBKTextView gradingResultsTitle;

  @NonNull
  public final PBKView gradingResultsViewBottom;

  @NonNull
  public final PBKView gradingResultsViewTop;

  private GradingResultsViewBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKButton gradingResultContinue, @NonNull PBKImageView gradingResultsImage,
      @NonNull PBKListView gradingResultsList, @NonNull PBKTextView gradingResultsTitle,
      @NonNull PBKView gradingResultsViewBottom, @NonNull PBKView gradingResultsViewTop) {
    this.rootView = rootView;
    this.gradingResultContinue = gradingResultContinue;
    this.gradingResultsImage = gradingResultsImage;
    this.gradingResultsList = gradingResultsList;
    this.gradingResultsTitle = gradingResultsTitle;
    this.gradingResultsViewBottom = gradingResultsViewBottom;
    this.gradingResultsViewTop = gradingResultsViewTop;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GradingResultsViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching. The root is inflated without parent layout params and
    // comes back detached, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GradingResultsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, then adds the view by hand. Inflating
    // with true would return parent instead of the layout's own top view, and bind needs that top
    // view. When attachToParent is true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.grading_results_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GradingResultsViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the resource id in id before its lookup. When a lookup returns null and
    // breaks out of the block, id still names the view that was missing. The checks run in a fixed
    // order, so only the first absent view is reported.
    missingId: {
      id = R.id.grading_result_continue;
      PBKButton gradingResultContinue = ViewBindings.findChildViewById(rootView, id);
      if (gradingResultContinue == null) {
        break missingId;
      }

      id = R.id.grading_results_image;
      PBKImageView gradingResultsImage = ViewBindings.findChildViewById(rootView, id);
      if (gradingResultsImage == null) {
        break missingId;
      }

      id = R.id.grading_results_list;
      PBKListView gradingResultsList = ViewBindings.findChildViewById(rootView, id);
      if (gradingResultsList == null) {
        break missingId;
      }

      id = R.id.grading_results_title;
      PBKTextView gradingResultsTitle = ViewBindings.findChildViewById(rootView, id);
      if (gradingResultsTitle == null) {
        break missingId;
      }

      id = R.id.grading_results_view_bottom;
      PBKView gradingResultsViewBottom = ViewBindings.findChildViewById(rootView, id);
      if (gradingResultsViewBottom == null) {
        break missingId;
      }

      id = R.id.grading_results_view_top;
      PBKView gradingResultsViewTop = ViewBindings.findChildViewById(rootView, id);
      if (gradingResultsViewTop == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded, so every field of the new binding is
      // non-null.
      return new GradingResultsViewBinding((PBKConstraintLayout) rootView,
          gradingResultContinue, gradingResultsImage, gradingResultsList, gradingResultsTitle,
          gradingResultsViewBottom, gradingResultsViewTop);
    }
    // Converts the numeric id into its package-qualified resource name, such as
    // com.syneto.piceaconnector:id/grading_results_title, so the exception message names the
    // missing view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
