/*
 * Binds the six child views of action_view_layout, three LinearLayouts and three TextViews, to
 * typed fields. inflate builds the hierarchy and hands its root to bind, which resolves every
 * child by id. The binding is constructed only when all six are present; otherwise bind throws and
 * names the missing id. getRoot exposes the root LinearLayout.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;

public final class ActionViewLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionLinearLayout;

  @NonNull
  public final TextView actionTextView;

  @NonNull
  public final LinearLayout additionalInstructionsLinearLayout;

  @NonNull
  public final TextView additionalInstructionsTextView;

  @NonNull
  public final LinearLayout instructionsLinearLayout;

  @NonNull
  public final TextView instructionsTextView;

  /**
   * Private, so a binding exists only after bind has found every view and no field can be null.
   */
  private ActionViewLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionLinearLayout,
      @NonNull TextView actionTextView, @NonNull LinearLayout additionalInstructionsLinearLayout,
      @NonNull TextView additionalInstructionsTextView, @NonNull LinearLayout instructionsLinearLayout,
      @NonNull TextView instructionsTextView) {
    this.rootView = rootView;
    this.actionLinearLayout = actionLinearLayout;
    this.actionTextView = actionTextView;
    this.additionalInstructionsLinearLayout = additionalInstructionsLinearLayout;
    this.additionalInstructionsTextView = additionalInstructionsTextView;
    this.instructionsLinearLayout = instructionsLinearLayout;
    this.instructionsTextView = instructionsTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given a container's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionViewLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root, which bind expects. The
    // manual addView then attaches it, and it requires a non-null parent whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.action_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionViewLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Each failed lookup jumps past the return to the error path, with id still holding that
    // view's id. For example, if additional_instructions_text_view is missing,
    // instructions_linear_layout and instructions_text_view are never looked up.
    missingId: {
      id = R.id.action_linear_layout;
      LinearLayout actionLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLinearLayout == null) {
        break missingId;
      }

      id = R.id.action_text_view;
      TextView actionTextView = ViewBindings.findChildViewById(rootView, id);
      if (actionTextView == null) {
        break missingId;
      }

      id = R.id.additional_instructions_linear_layout;
      LinearLayout additionalInstructionsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (additionalInstructionsLinearLayout == null) {
        break missingId;
      }

      id = R.id.additional_instructions_text_view;
      TextView additionalInstructionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (additionalInstructionsTextView == null) {
        break missingId;
      }

      id = R.id.instructions_linear_layout;
      LinearLayout instructionsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (instructionsLinearLayout == null) {
        break missingId;
      }

      id = R.id.instructions_text_view;
      TextView instructionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (instructionsTextView == null) {
        break missingId;
      }

      // Casting the root to LinearLayout means the layout's top-level element must stay a
      // LinearLayout, or this throws ClassCastException.
      return new ActionViewLayoutBinding((LinearLayout) rootView, actionLinearLayout, actionTextView,
          additionalInstructionsLinearLayout, additionalInstructionsTextView, instructionsLinearLayout,
          instructionsTextView);
    }
    // The resource name of the first missing id becomes the message of the thrown exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
