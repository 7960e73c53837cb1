/*
 * Binds the online_tradein_ongoing_layout tree: a root constraint layout holding a nested
 * constraint layout, an image view named as an evaluation spinner and two text views. bind runs
 * after either inflate overload and looks up each child by id in order. It builds the binding only
 * once all four are found; otherwise it throws NullPointerException with the missing resource
 * name.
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

public final class OnlineTradeinOngoingLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  /**
   * This is a separate object from rootView: a nested PBKConstraintLayout found by the
   * constraintLayout id among the root's descendants.
   */
  @NonNull
  public final PBKConstraintLayout constraintLayout;

  @NonNull
  public final PBKImageView evaluationOngoingSpinner;

  @NonNull
  public final PBKTextView textView2;

  @NonNull
  public final PBKTextView textView4;

  private OnlineTradeinOngoingLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKConstraintLayout constraintLayout, @NonNull PBKImageView evaluationOngoingSpinner,
      @NonNull PBKTextView textView2, @NonNull PBKTextView textView4) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.evaluationOngoingSpinner = evaluationOngoingSpinner;
    this.textView2 = textView2;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineTradeinOngoingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineTradeinOngoingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.online_tradein_ongoing_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineTradeinOngoingLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches only below rootView, so the root cannot satisfy this lookup
      // even though it has the same type as this child.
      id = R.id.constraintLayout;
      PBKConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.evaluation_ongoing_spinner;
      PBKImageView evaluationOngoingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (evaluationOngoingSpinner == null) {
        break missingId;
      }

      id = R.id.textView2;
      PBKTextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView4;
      PBKTextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      // The first argument is the root cast to PBKConstraintLayout and the second is the nested
      // layout found above. Both have the same type, so swapping them would compile but bind the
      // wrong views.
      return new OnlineTradeinOngoingLayoutBinding((PBKConstraintLayout) rootView, constraintLayout,
          evaluationOngoingSpinner, textView2, textView4);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
