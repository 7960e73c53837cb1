/*
 * Binds the permission request layout to a set of final fields: a constraint-layout root, three
 * text views, a list view and two buttons. inflate builds the view tree and hands it to bind. bind
 * resolves each child by ID in turn and builds the object through the private constructor only
 * when none is missing. A missing child ends binding with a NullPointerException carrying that
 * child's resource name, so callers never get a partly filled binding. The instance holds no state
 * beyond these references.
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
import com.syneto.pbkuikit.components.PBKListView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class PermissionRequestViewLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. The cast in bind fixes its type, so the layout's top element must be a
   * PBKConstraintLayout.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKTextView permissionRequestNoteTextView;

  @NonNull
  public final PBKListView permissionRequestPermissionsListView;

  /**
   * The proceed and quit buttons sit under separate IDs and both are required, so a layout lacking
   * either cannot be bound.
   */
  @NonNull
  public final PBKButton permissionRequestProceedButton;

  @NonNull
  public final PBKButton permissionRequestQuitButton;

  @NonNull
  public final PBKTextView permissionRequestSubtitlesTextView;

  @NonNull
  public final PBKTextView permissionRequestTitleTextView;

  private PermissionRequestViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKTextView permissionRequestNoteTextView,
      @NonNull PBKListView permissionRequestPermissionsListView,
      @NonNull PBKButton permissionRequestProceedButton,
      @NonNull PBKButton permissionRequestQuitButton,
      @NonNull PBKTextView permissionRequestSubtitlesTextView,
      @NonNull PBKTextView permissionRequestTitleTextView) {
    this.rootView = rootView;
    this.permissionRequestNoteTextView = permissionRequestNoteTextView;
    this.permissionRequestPermissionsListView = permissionRequestPermissionsListView;
    this.permissionRequestProceedButton = permissionRequestProceedButton;
    this.permissionRequestQuitButton = permissionRequestQuitButton;
    this.permissionRequestSubtitlesTextView = permissionRequestSubtitlesTextView;
    this.permissionRequestTitleTextView = permissionRequestTitleTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionRequestViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PermissionRequestViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false third argument keeps the inflater from attaching. When attachToParent is set, the
    // explicit addView does the attach instead, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.permission_request_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing the exception comes with the root already
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static PermissionRequestViewLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource ID for the error message.
    int id;
    // Lookups go note, list, proceed, quit, subtitles, title; a break from any of them skips the
    // constructor call at the end of the block.
    missingId: {
      id = R.id.permission_request_note_text_view;
      PBKTextView permissionRequestNoteTextView = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestNoteTextView == null) {
        break missingId;
      }

      id = R.id.permission_request_permissions_list_view;
      // Example: with the note view present but the list view absent, the break fires with id set
      // to R.id.permission_request_permissions_list_view, and the note view already found is
      // dropped.
      PBKListView permissionRequestPermissionsListView = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestPermissionsListView == null) {
        break missingId;
      }

      id = R.id.permission_request_proceed_button;
      PBKButton permissionRequestProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestProceedButton == null) {
        break missingId;
      }

      id = R.id.permission_request_quit_button;
      PBKButton permissionRequestQuitButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestQuitButton == null) {
        break missingId;
      }

      id = R.id.permission_request_subtitles_text_view;
      PBKTextView permissionRequestSubtitlesTextView = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestSubtitlesTextView == null) {
        break missingId;
      }

      id = R.id.permission_request_title_text_view;
      PBKTextView permissionRequestTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestTitleTextView == null) {
        break missingId;
      }

      return new PermissionRequestViewLayoutBinding((PBKConstraintLayout) rootView,
          permissionRequestNoteTextView, permissionRequestPermissionsListView,
          permissionRequestProceedButton, permissionRequestQuitButton,
          permissionRequestSubtitlesTextView, permissionRequestTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
