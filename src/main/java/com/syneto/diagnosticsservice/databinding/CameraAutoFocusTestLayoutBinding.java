/*
 * Binds the camera auto focus test layout, whose ConstraintLayout root holds an instruction text,
 * a help button, a camera preview and a nested selection layout. bind finds the first three and
 * the nested layout by id, reuses the root itself as readerLayout, and wraps the nested layout in
 * a ResultSelectionLayoutBinding before building the object. The inflate overloads inflate without
 * attaching, optionally add the root to a parent, and then call bind.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;

public final class CameraAutoFocusTestLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraAutoFocusInstructionBubble;

  @NonNull
  public final FloatingActionButton helpButton;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final ConstraintLayout readerLayout;

  /**
   * A nested binding rather than a view, built by ResultSelectionLayoutBinding.bind from the view
   * with id selections_layout.
   */
  @NonNull
  public final ResultSelectionLayoutBinding selectionsLayout;

  private CameraAutoFocusTestLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraAutoFocusInstructionBubble,
      @NonNull FloatingActionButton helpButton, @NonNull PreviewView previewView,
      @NonNull ConstraintLayout readerLayout,
      @NonNull ResultSelectionLayoutBinding selectionsLayout) {
    this.rootView = rootView;
    this.cameraAutoFocusInstructionBubble = cameraAutoFocusInstructionBubble;
    this.helpButton = helpButton;
    this.previewView = previewView;
    this.readerLayout = readerLayout;
    this.selectionsLayout = selectionsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraAutoFocusTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraAutoFocusTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; parent, when given, supplies layout parameters, and a
    // non-null parent is required when attachToParent is true because addView is called on it.
    View root = inflater.inflate(R.layout.camera_auto_focus_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraAutoFocusTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.camera_auto_focus_instruction_bubble;
      TextView cameraAutoFocusInstructionBubble = ViewBindings.findChildViewById(rootView, id);
      if (cameraAutoFocusInstructionBubble == null) {
        break missingId;
      }

      id = R.id.help_button;
      FloatingActionButton helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.preview_view;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // readerLayout is the root itself, so it needs no id lookup or null check and refers to the
      // same object getRoot returns.
      ConstraintLayout readerLayout = (ConstraintLayout) rootView;

      id = R.id.selections_layout;
      // Found as a plain View and null-checked here; only then is it handed to
      // ResultSelectionLayoutBinding.bind.
      View selectionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectionsLayout == null) {
        break missingId;
      }
      ResultSelectionLayoutBinding binding_selectionsLayout = ResultSelectionLayoutBinding.bind(selectionsLayout);

      return new CameraAutoFocusTestLayoutBinding((ConstraintLayout) rootView,
          cameraAutoFocusInstructionBubble, helpButton, previewView, readerLayout,
          binding_selectionsLayout);
    }
    // Reached only through a break, with id set to the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
