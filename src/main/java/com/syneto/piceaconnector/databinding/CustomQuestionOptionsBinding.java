/*
 * Inflates or wraps the custom_question_options tree and keeps typed references to three required
 * children of its ConstraintLayout root: an image view, a checkbox and a radio button. Both
 * inflate overloads end in bind, which checks the children by id in a fixed order. It either
 * returns a complete binding or throws a NullPointerException naming the first missing id.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKCheckbox;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKRadioButton;
import com.syneto.piceaconnector.R;

public final class CustomQuestionOptionsBinding implements ViewBinding {
  /**
   * Unlike the PBK roots of the other layouts here, this root is the plain androidx
   * ConstraintLayout, and bind casts to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PBKImageView questionOptionIcon;

  @NonNull
  public final PBKCheckbox questionOptionsCheckbox;

  @NonNull
  public final PBKRadioButton questionOptionsRadio;

  private CustomQuestionOptionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull PBKImageView questionOptionIcon, @NonNull PBKCheckbox questionOptionsCheckbox,
      @NonNull PBKRadioButton questionOptionsRadio) {
    this.rootView = rootView;
    this.questionOptionIcon = questionOptionIcon;
    this.questionOptionsCheckbox = questionOptionsCheckbox;
    this.questionOptionsRadio = questionOptionsRadio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomQuestionOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomQuestionOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so a passed parent only shapes layout params, and attachToParent
    // true needs it non-null.
    View root = inflater.inflate(R.layout.custom_question_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomQuestionOptionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.question_option_icon;
      PBKImageView questionOptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (questionOptionIcon == null) {
        break missingId;
      }

      id = R.id.question_options_checkbox;
      PBKCheckbox questionOptionsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (questionOptionsCheckbox == null) {
        break missingId;
      }

      id = R.id.question_options_radio;
      PBKRadioButton questionOptionsRadio = ViewBindings.findChildViewById(rootView, id);
      if (questionOptionsRadio == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; a root that is not a ConstraintLayout fails
      // this cast after the children were found.
      return new CustomQuestionOptionsBinding((ConstraintLayout) rootView, questionOptionIcon,
          questionOptionsCheckbox, questionOptionsRadio);
    }
    // Example: with question_options_radio absent, id is R.id.question_options_radio and the
    // message ends in that id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
