/*
 * Binds the share-log screen layout to typed fields. inflate expands R.layout.activity_share_log
 * and hands its root to bind, which looks up fifteen child views by id. bind then passes those
 * views, with the root, to the private constructor. Every field is final and non-null once an
 * instance exists, so callers read widgets such as emailEditText or bugTypeRadioGroup directly
 * instead of searching for them. bind fails with a NullPointerException naming the first absent
 * id, and the root must be a ScrollView for the final cast to succeed.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.syneto.piceaconnector.R;

public final class ActivityShareLogBinding implements ViewBinding {
  /**
   * Layout root, kept private and exposed only through getRoot, which returns it with its
   * ScrollView type so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RadioButton bugRadioButton;

  @NonNull
  public final RadioGroup bugTypeRadioGroup;

  @NonNull
  public final TextView bugTypeTextView;

  @NonNull
  public final RadioButton crashRadioButton;

  @NonNull
  public final TextInputLayout descriptionTextInputLayout;

  @NonNull
  public final TextInputEditText detailsEditText;

  @NonNull
  public final TextInputEditText deviceModelEditText;

  @NonNull
  public final TextInputLayout deviceModelTextInputLayout;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailTextInputLayout;

  @NonNull
  public final RadioButton incorrectDeviceIdentificationRadioButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputEditText titleEditText;

  @NonNull
  public final TextInputLayout titleTextInputLayout;

  @NonNull
  public final RadioButton uiImprovementRadioButton;

  /**
   * Private, so instances come only from bind after every view has been found; no field can
   * therefore hold null.
   */
  private ActivityShareLogBinding(@NonNull ScrollView rootView, @NonNull RadioButton bugRadioButton,
      @NonNull RadioGroup bugTypeRadioGroup, @NonNull TextView bugTypeTextView,
      @NonNull RadioButton crashRadioButton, @NonNull TextInputLayout descriptionTextInputLayout,
      @NonNull TextInputEditText detailsEditText, @NonNull TextInputEditText deviceModelEditText,
      @NonNull TextInputLayout deviceModelTextInputLayout,
      @NonNull TextInputEditText emailEditText, @NonNull TextInputLayout emailTextInputLayout,
      @NonNull RadioButton incorrectDeviceIdentificationRadioButton,
      @NonNull ProgressBar progressBar, @NonNull TextInputEditText titleEditText,
      @NonNull TextInputLayout titleTextInputLayout,
      @NonNull RadioButton uiImprovementRadioButton) {
    this.rootView = rootView;
    this.bugRadioButton = bugRadioButton;
    this.bugTypeRadioGroup = bugTypeRadioGroup;
    this.bugTypeTextView = bugTypeTextView;
    this.crashRadioButton = crashRadioButton;
    this.descriptionTextInputLayout = descriptionTextInputLayout;
    this.detailsEditText = detailsEditText;
    this.deviceModelEditText = deviceModelEditText;
    this.deviceModelTextInputLayout = deviceModelTextInputLayout;
    this.emailEditText = emailEditText;
    this.emailTextInputLayout = emailTextInputLayout;
    this.incorrectDeviceIdentificationRadioButton = incorrectDeviceIdentificationRadioButton;
    this.progressBar = progressBar;
    this.titleEditText = titleEditText;
    this.titleTextInputLayout = titleTextInputLayout;
    this.uiImprovementRadioButton = uiImprovementRadioButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, so no layout params are derived from a
   * container and the caller must add the root somewhere itself.
   */
  @NonNull
  public static ActivityShareLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShareLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflater returns the layout's own root
    // rather than parent. parent is still passed so the root receives layout params generated from
    // it.
    View root = inflater.inflate(R.layout.activity_share_log, parent, false);
    // Attaching needs a non-null parent; attachToParent true with parent null fails with a
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShareLogBinding bind(@NonNull View rootView) {
    // Set just before each lookup, so when the block is left early, id holds the first id that was
    // not found.
    int id;
    // Labelled block: each failed lookup breaks out to the error path below and skips the
    // constructor. Falling out of the block's end never happens because its last statement
    // returns.
    missingId: {
      id = R.id.bug_radio_button;
      // findChildViewById searches below rootView, so the root's own id is not matched here.
      // Lookups run in field order and stop at the first null.
      RadioButton bugRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (bugRadioButton == null) {
        break missingId;
      }

      id = R.id.bug_type_radio_group;
      RadioGroup bugTypeRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (bugTypeRadioGroup == null) {
        break missingId;
      }

      id = R.id.bug_type_text_view;
      TextView bugTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (bugTypeTextView == null) {
        break missingId;
      }

      id = R.id.crash_radio_button;
      RadioButton crashRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (crashRadioButton == null) {
        break missingId;
      }

      id = R.id.description_text_input_layout;
      TextInputLayout descriptionTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextInputLayout == null) {
        break missingId;
      }

      id = R.id.details_edit_text;
      TextInputEditText detailsEditText = ViewBindings.findChildViewById(rootView, id);
      if (detailsEditText == null) {
        break missingId;
      }

      id = R.id.device_model_edit_text;
      TextInputEditText deviceModelEditText = ViewBindings.findChildViewById(rootView, id);
      if (deviceModelEditText == null) {
        break missingId;
      }

      id = R.id.device_model_text_input_layout;
      TextInputLayout deviceModelTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceModelTextInputLayout == null) {
        break missingId;
      }

      id = R.id.email_edit_text;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.email_text_input_layout;
      TextInputLayout emailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.incorrect_device_identification_radio_button;
      RadioButton incorrectDeviceIdentificationRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (incorrectDeviceIdentificationRadioButton == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title_edit_text;
      TextInputEditText titleEditText = ViewBindings.findChildViewById(rootView, id);
      if (titleEditText == null) {
        break missingId;
      }

      id = R.id.title_text_input_layout;
      TextInputLayout titleTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleTextInputLayout == null) {
        break missingId;
      }

      id = R.id.ui_improvement_radio_button;
      RadioButton uiImprovementRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (uiImprovementRadioButton == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast requires the root to be a
      // ScrollView and throws ClassCastException otherwise.
      return new ActivityShareLogBinding((ScrollView) rootView, bugRadioButton, bugTypeRadioGroup,
          bugTypeTextView, crashRadioButton, descriptionTextInputLayout, detailsEditText,
          deviceModelEditText, deviceModelTextInputLayout, emailEditText, emailTextInputLayout,
          incorrectDeviceIdentificationRadioButton, progressBar, titleEditText,
          titleTextInputLayout, uiImprovementRadioButton);
    }
    // Turns the numeric id into its resource name so the message identifies the view. For example,
    // if the email field was the first one missing, the message ends with
    // <package>:id/email_edit_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
