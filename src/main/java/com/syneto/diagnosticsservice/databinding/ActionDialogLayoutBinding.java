/*
 * Holds typed references to the views of action_dialog_layout, so callers look each view up only
 * once. Both inflate overloads produce the root view and pass it to bind, which fetches every
 * required child by id and builds the instance through the private constructor. bind can also be
 * called directly on a view inflated elsewhere. If any of the nine children is missing, bind
 * throws instead of returning a partly filled binding.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;

public final class ActionDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKButton actionCancel;

  @NonNull
  public final PBKImageView actionImage;

  @NonNull
  public final PBKTextView actionInfo;

  @NonNull
  public final PBKButton actionOk;

  @NonNull
  public final PBKTextView actionTimer;

  @NonNull
  public final PBKTextView actionTitle;

  @NonNull
  public final PBKView actionViewTopLeft;

  @NonNull
  public final PBKView actionViewTopRight;

  @NonNull
  public final PBKView view;

  /**
   * Private, so instances come only from bind, after every reference has been checked as non-null.
   */
  private ActionDialogLayoutBinding(@NonNull PBKConstraintLayout rootView, @NonNull PBKButton actionCancel,
      @NonNull PBKImageView actionImage, @NonNull PBKTextView actionInfo, @NonNull PBKButton actionOk,
      @NonNull PBKTextView actionTimer, @NonNull PBKTextView actionTitle, @NonNull PBKView actionViewTopLeft,
      @NonNull PBKView actionViewTopRight, @NonNull PBKView view) {
    this.rootView = rootView;
    this.actionCancel = actionCancel;
    this.actionImage = actionImage;
    this.actionInfo = actionInfo;
    this.actionOk = actionOk;
    this.actionTimer = actionTimer;
    this.actionTitle = actionTitle;
    this.actionViewTopLeft = actionViewTopLeft;
    this.actionViewTopRight = actionViewTopRight;
    this.view = view;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionDialogLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is passed only so layout params can be computed. attachToRoot is false so that
    // inflate returns the layout's own root, not parent, which is what bind needs. parent must be
    // non-null when attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.action_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionDialogLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Lookups run in a fixed order inside this labeled block, and the first missing view breaks
    // out. For example, if action_ok is absent, the lookups for action_timer and the views after
    // it never run, and the message names action_ok.
    missingId: {
      id = R.id.action_cancel;
      PBKButton actionCancel = ViewBindings.findChildViewById(rootView, id);
      if (actionCancel == null) {
        break missingId;
      }

      id = R.id.action_image;
      PBKImageView actionImage = ViewBindings.findChildViewById(rootView, id);
      if (actionImage == null) {
        break missingId;
      }

      id = R.id.action_info;
      PBKTextView actionInfo = ViewBindings.findChildViewById(rootView, id);
      if (actionInfo == null) {
        break missingId;
      }

      id = R.id.action_ok;
      PBKButton actionOk = ViewBindings.findChildViewById(rootView, id);
      if (actionOk == null) {
        break missingId;
      }

      id = R.id.action_timer;
      PBKTextView actionTimer = ViewBindings.findChildViewById(rootView, id);
      if (actionTimer == null) {
        break missingId;
      }

      id = R.id.action_title;
      PBKTextView actionTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionTitle == null) {
        break missingId;
      }

      id = R.id.action_view_top_left;
      PBKView actionViewTopLeft = ViewBindings.findChildViewById(rootView, id);
      if (actionViewTopLeft == null) {
        break missingId;
      }

      id = R.id.action_view_top_right;
      PBKView actionViewTopRight = ViewBindings.findChildViewById(rootView, id);
      if (actionViewTopRight == null) {
        break missingId;
      }

      id = R.id.view;
      PBKView view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast to PBKConstraintLayout, so binding a view tree whose root has another
      // type throws ClassCastException.
      return new ActionDialogLayoutBinding((PBKConstraintLayout) rootView, actionCancel, actionImage, actionInfo,
          actionOk, actionTimer, actionTitle, actionViewTopLeft, actionViewTopRight, view);
    }
    // getResourceName gives the full package:type/entry name of the id, which makes the exception
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
