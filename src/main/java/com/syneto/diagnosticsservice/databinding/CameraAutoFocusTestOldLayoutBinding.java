/*
 * Binds the camera auto focus test old layout, built on a FrameLayout root that contains an
 * instruction text, a content frame, a help button and a nested selection layout. bind looks those
 * four up by id in order, takes readerLayout to be the root itself, and wraps the nested layout in
 * a ResultSelectionLayoutBinding. A missing view ends in a NullPointerException naming it. The
 * inflate overloads reach bind after an optional manual add to a parent.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;

public final class CameraAutoFocusTestOldLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView cameraAutoFocusInstructionBubble;

  @NonNull
  public final FrameLayout cameraContentFrameLayout;

  @NonNull
  public final FloatingActionButton helpButton;

  /**
   * Same object as rootView, set from the root without an id lookup.
   */
  @NonNull
  public final FrameLayout readerLayout;

  @NonNull
  public final ResultSelectionLayoutBinding selectionsLayout;

  private CameraAutoFocusTestOldLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView cameraAutoFocusInstructionBubble,
      @NonNull FrameLayout cameraContentFrameLayout,
      @NonNull FloatingActionButton helpButton, @NonNull FrameLayout readerLayout,
      @NonNull ResultSelectionLayoutBinding selectionsLayout) {
    this.rootView = rootView;
    this.cameraAutoFocusInstructionBubble = cameraAutoFocusInstructionBubble;
    this.cameraContentFrameLayout = cameraContentFrameLayout;
    this.helpButton = helpButton;
    this.readerLayout = readerLayout;
    this.selectionsLayout = selectionsLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraAutoFocusTestOldLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraAutoFocusTestOldLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; parent only provides layout parameters, and it must be
    // non-null whenever attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.camera_auto_focus_test_old_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups happen in the order instruction bubble, content frame, help button, selections layout.
   * If the content frame is missing, id is R.id.camera_content_frame_layout at the break, and the
   * help button is never searched for.
   */
  @NonNull
  public static CameraAutoFocusTestOldLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.camera_auto_focus_instruction_bubble;
      TextView cameraAutoFocusInstructionBubble = ViewBindings.findChildViewById(rootView, id);
      if (cameraAutoFocusInstructionBubble == null) {
        break missingId;
      }

      id = R.id.camera_content_frame_layout;
      FrameLayout cameraContentFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (cameraContentFrameLayout == null) {
        break missingId;
      }

      id = R.id.help_button;
      FloatingActionButton helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      // Cast instead of lookup, so a root that is not a FrameLayout throws ClassCastException
      // here, before the selections layout is searched.
      FrameLayout readerLayout = (FrameLayout) rootView;

      id = R.id.selections_layout;
      View selectionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectionsLayout == null) {
        break missingId;
      }
      // Only reached once selections_layout was found, so the nested bind always receives a
      // non-null view.
      ResultSelectionLayoutBinding binding_selectionsLayout = ResultSelectionLayoutBinding.bind(selectionsLayout);

      return new CameraAutoFocusTestOldLayoutBinding((FrameLayout) rootView,
          cameraAutoFocusInstructionBubble, cameraContentFrameLayout, helpButton, readerLayout,
          binding_selectionsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
