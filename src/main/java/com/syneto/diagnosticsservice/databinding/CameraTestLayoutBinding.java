/*
 * Binds the camera test layout: two floating action buttons, an instruction text, a camera
 * preview, a result image and a nested selection layout, all under a CoordinatorLayout root. bind
 * looks each one up by id in a fixed order, reuses the root as cameraCoordinatorLayout, and wraps
 * the selection layout in a ResultSelectionLayoutBinding. The first absent view ends binding with
 * a NullPointerException naming its resource. The inflate overloads inflate without attaching,
 * optionally add the root to a parent, and then call bind.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;

public final class CameraTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton btnHelp;

  @NonNull
  public final FloatingActionButton btnTakepicture;

  /**
   * Refers to the root itself rather than to a separately found child.
   */
  @NonNull
  public final CoordinatorLayout cameraCoordinatorLayout;

  @NonNull
  public final TextView cameraInstructionBubble;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final ImageView resultImageView;

  @NonNull
  public final ResultSelectionLayoutBinding selectionsLayout;

  /**
   * Private; bind is the only caller and supplies every argument already null-checked.
   */
  private CameraTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton btnHelp, @NonNull FloatingActionButton btnTakepicture,
      @NonNull CoordinatorLayout cameraCoordinatorLayout,
      @NonNull TextView cameraInstructionBubble, @NonNull PreviewView cameraPreview,
      @NonNull ImageView resultImageView,
      @NonNull ResultSelectionLayoutBinding selectionsLayout) {
    this.rootView = rootView;
    this.btnHelp = btnHelp;
    this.btnTakepicture = btnTakepicture;
    this.cameraCoordinatorLayout = cameraCoordinatorLayout;
    this.cameraInstructionBubble = cameraInstructionBubble;
    this.cameraPreview = cameraPreview;
    this.resultImageView = resultImageView;
    this.selectionsLayout = selectionsLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call; when attachToParent is true the root is added
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.camera_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first lookup to return null decides the message. If btn_takepicture is missing, id still
   * equals R.id.btn_takepicture when the block is left, and later views such as camera_preview are
   * never looked up.
   */
  @NonNull
  public static CameraTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_help;
      FloatingActionButton btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnHelp == null) {
        break missingId;
      }

      id = R.id.btn_takepicture;
      FloatingActionButton btnTakepicture = ViewBindings.findChildViewById(rootView, id);
      if (btnTakepicture == null) {
        break missingId;
      }

      // This cast is the first check on the root type, so a root that is not a CoordinatorLayout
      // throws ClassCastException here, after both buttons have been found.
      CoordinatorLayout cameraCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.camera_instruction_bubble;
      TextView cameraInstructionBubble = ViewBindings.findChildViewById(rootView, id);
      if (cameraInstructionBubble == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.result_image_view;
      ImageView resultImageView = ViewBindings.findChildViewById(rootView, id);
      if (resultImageView == null) {
        break missingId;
      }

      id = R.id.selections_layout;
      // Null-checked before the nested bind, so a missing selection layout is reported by this
      // method with its own id.
      View selectionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectionsLayout == null) {
        break missingId;
      }
      ResultSelectionLayoutBinding binding_selectionsLayout = ResultSelectionLayoutBinding.bind(selectionsLayout);

      return new CameraTestLayoutBinding((CoordinatorLayout) rootView, btnHelp, btnTakepicture,
          cameraCoordinatorLayout, cameraInstructionBubble, cameraPreview, resultImageView,
          binding_selectionsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
