/*
 * Wraps the device_identifier_input_view_layout layout: an edit text, three text views and two
 * buttons under a PBKConstraintLayout root. Callers either inflate it here or pass an existing
 * root to bind. Both routes end in the same ordered lookup, which fills six final fields through
 * the private constructor. If any id is absent the method throws before a binding exists, so a
 * returned instance always has every field set.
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
import com.syneto.pbkuikit.components.PBKEditText;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class DeviceIdentifierInputViewLayoutBinding implements ViewBinding {
  /**
   * Only reachable through getRoot, which narrows the return type to PBKConstraintLayout.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKEditText deviceIdentifierInputEditText;

  @NonNull
  public final PBKTextView deviceIdentifierInputEditTextTitle;

  @NonNull
  public final PBKTextView deviceIdentifierInputInstructionsTextView;

  @NonNull
  public final PBKButton deviceIdentifierInputProceedButton;

  @NonNull
  public final PBKButton deviceIdentifierInputQuitButton;

  @NonNull
  public final PBKTextView deviceIdentifierInputTitleTextView;

  private DeviceIdentifierInputViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKEditText deviceIdentifierInputEditText,
      @NonNull PBKTextView deviceIdentifierInputEditTextTitle,
      @NonNull PBKTextView deviceIdentifierInputInstructionsTextView,
      @NonNull PBKButton deviceIdentifierInputProceedButton,
      @NonNull PBKButton deviceIdentifierInputQuitButton,
      @NonNull PBKTextView deviceIdentifierInputTitleTextView) {
    this.rootView = rootView;
    this.deviceIdentifierInputEditText = deviceIdentifierInputEditText;
    this.deviceIdentifierInputEditTextTitle = deviceIdentifierInputEditTextTitle;
    this.deviceIdentifierInputInstructionsTextView = deviceIdentifierInputInstructionsTextView;
    this.deviceIdentifierInputProceedButton = deviceIdentifierInputProceedButton;
    this.deviceIdentifierInputQuitButton = deviceIdentifierInputQuitButton;
    this.deviceIdentifierInputTitleTextView = deviceIdentifierInputTitleTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceIdentifierInputViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): nothing is attached, and the root has no
    // parent for layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceIdentifierInputViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes LayoutInflater return the inflated root rather than the parent;
    // attachment happens below only when asked for.
    View root = inflater.inflate(R.layout.device_identifier_input_view_layout, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceIdentifierInputViewLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    // The edit text is looked up first and the title text view last; when several ids are absent,
    // the exception names the earliest in this order, e.g. the proceed button before the quit
    // button.
    missingId: {
      id = R.id.device_identifier_input_edit_text;
      PBKEditText deviceIdentifierInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdentifierInputEditText == null) {
        break missingId;
      }

      id = R.id.device_identifier_input_edit_text_title;
      PBKTextView deviceIdentifierInputEditTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdentifierInputEditTextTitle == null) {
        break missingId;
      }

      id = R.id.device_identifier_input_instructions_text_view;
      PBKTextView deviceIdentifierInputInstructionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdentifierInputInstructionsTextView == null) {
        break missingId;
      }

      id = R.id.device_identifier_input_proceed_button;
      PBKButton deviceIdentifierInputProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdentifierInputProceedButton == null) {
        break missingId;
      }

      id = R.id.device_identifier_input_quit_button;
      PBKButton deviceIdentifierInputQuitButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdentifierInputQuitButton == null) {
        break missingId;
      }

      id = R.id.device_identifier_input_title_text_view;
      PBKTextView deviceIdentifierInputTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdentifierInputTitleTextView == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; the cast then requires the root itself to be a
      // PBKConstraintLayout and fails with ClassCastException otherwise.
      return new DeviceIdentifierInputViewLayoutBinding((PBKConstraintLayout) rootView,
          deviceIdentifierInputEditText, deviceIdentifierInputEditTextTitle,
          deviceIdentifierInputInstructionsTextView, deviceIdentifierInputProceedButton,
          deviceIdentifierInputQuitButton, deviceIdentifierInputTitleTextView);
    }
    // id still holds the value from the failed step, so the message carries that child's resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
