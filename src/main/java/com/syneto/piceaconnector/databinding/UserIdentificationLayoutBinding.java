/*
 * Connects the user identification screen's layout to typed fields. inflate turns the layout
 * resource into views and hands the root to bind. bind looks up sixteen child views by id and
 * passes them, with the root, to the private constructor. The root also serves as mainView, so
 * that field and rootView hold the same PBKConstraintLayout. The object only holds references;
 * callers read the public fields to set text, listeners and errors. A missing child stops binding
 * with an exception naming its resource, and the constructor is private, so no instance is built
 * with a null field.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKCheckbox;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKEditText;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class UserIdentificationLayoutBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot. mainView exposes the same object.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  /**
   * Same object as rootView: bind casts the root itself instead of searching for a child.
   */
  @NonNull
  public final PBKConstraintLayout mainView;

  @NonNull
  public final PBKTextView useridCountryCodeView;

  @NonNull
  public final Spinner useridCountrySelectionView;

  /**
   * ViewBinding derives field names from layout ids, so this name follows the id
   * userid_email_contailer as it stands; renaming that id renames this field and breaks its
   * callers.
   */
  @NonNull
  public final TextInputLayout useridEmailContailer;

  @NonNull
  public final PBKEditText useridEmailView;

  @NonNull
  public final PBKTextView useridInputTitleTextView;

  @NonNull
  public final PBKCheckbox useridMarketingCheckboxView;

  @NonNull
  public final PBKLinearLayout useridMarketingContainer;

  @NonNull
  public final PBKTextView useridMarketingMessageTextView;

  @NonNull
  public final PBKTextView useridMarketingTitleTextView;

  @NonNull
  public final PBKTextView useridMessageTextView;

  @NonNull
  public final PBKConstraintLayout useridPhoneContainer;

  @NonNull
  public final PBKTextView useridPhoneErrorView;

  /**
   * Declared as the platform EditText rather than PBKEditText like the email field, so only
   * EditText's API is reachable without a cast.
   */
  @NonNull
  public final EditText useridPhoneView;

  @NonNull
  public final PBKButton useridProceedButton;

  @NonNull
  public final PBKButton useridQuitButton;

  @NonNull
  public final PBKTextView useridTitleTextView;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * has returned a view.
   */
  private UserIdentificationLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKConstraintLayout mainView, @NonNull PBKTextView useridCountryCodeView,
      @NonNull Spinner useridCountrySelectionView, @NonNull TextInputLayout useridEmailContailer,
      @NonNull PBKEditText useridEmailView, @NonNull PBKTextView useridInputTitleTextView,
      @NonNull PBKCheckbox useridMarketingCheckboxView,
      @NonNull PBKLinearLayout useridMarketingContainer,
      @NonNull PBKTextView useridMarketingMessageTextView,
      @NonNull PBKTextView useridMarketingTitleTextView, @NonNull PBKTextView useridMessageTextView,
      @NonNull PBKConstraintLayout useridPhoneContainer, @NonNull PBKTextView useridPhoneErrorView,
      @NonNull EditText useridPhoneView, @NonNull PBKButton useridProceedButton,
      @NonNull PBKButton useridQuitButton, @NonNull PBKTextView useridTitleTextView) {
    this.rootView = rootView;
    this.mainView = mainView;
    this.useridCountryCodeView = useridCountryCodeView;
    this.useridCountrySelectionView = useridCountrySelectionView;
    this.useridEmailContailer = useridEmailContailer;
    this.useridEmailView = useridEmailView;
    this.useridInputTitleTextView = useridInputTitleTextView;
    this.useridMarketingCheckboxView = useridMarketingCheckboxView;
    this.useridMarketingContainer = useridMarketingContainer;
    this.useridMarketingMessageTextView = useridMarketingMessageTextView;
    this.useridMarketingTitleTextView = useridMarketingTitleTextView;
    this.useridMessageTextView = useridMessageTextView;
    this.useridPhoneContainer = useridPhoneContainer;
    this.useridPhoneErrorView = useridPhoneErrorView;
    this.useridPhoneView = useridPhoneView;
    this.useridProceedButton = useridProceedButton;
    this.useridQuitButton = useridQuitButton;
    this.useridTitleTextView = useridTitleTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    // Returns the root narrowed to PBKConstraintLayout from ViewBinding's View, so callers need no
    // cast to use it as a content view or to add it to a container.
    return rootView;
  }

  @NonNull
  public static UserIdentificationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent means the root's layout_ attributes produce no LayoutParams; the
    // caller supplies them when adding the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserIdentificationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view separately below. The parent is then
    // used only to build the root's LayoutParams, and inflate returns the layout's root rather
    // than the parent.
    View root = inflater.inflate(R.layout.user_identification_layout, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the view is added, so a missing child throws while the view is already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static UserIdentificationLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this labeled block to the error path after it. Reaching the
    // return means all sixteen children were found.
    missingId: {
      // The root is mainView. This cast throws ClassCastException before any child is searched if
      // the layout's top element is not a PBKConstraintLayout.
      PBKConstraintLayout mainView = (PBKConstraintLayout) rootView;

      id = R.id.userid_country_code_view;
      // findChildViewById searches below the root, not the root itself, and returns null when no
      // view has the id. Its result type is inferred from the variable, so a view of another class
      // fails here with ClassCastException instead of returning null.
      PBKTextView useridCountryCodeView = ViewBindings.findChildViewById(rootView, id);
      if (useridCountryCodeView == null) {
        break missingId;
      }

      id = R.id.userid_country_selection_view;
      Spinner useridCountrySelectionView = ViewBindings.findChildViewById(rootView, id);
      if (useridCountrySelectionView == null) {
        break missingId;
      }

      id = R.id.userid_email_contailer;
      TextInputLayout useridEmailContailer = ViewBindings.findChildViewById(rootView, id);
      if (useridEmailContailer == null) {
        break missingId;
      }

      id = R.id.userid_email_view;
      PBKEditText useridEmailView = ViewBindings.findChildViewById(rootView, id);
      if (useridEmailView == null) {
        break missingId;
      }

      id = R.id.userid_input_title_text_view;
      PBKTextView useridInputTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (useridInputTitleTextView == null) {
        break missingId;
      }

      id = R.id.userid_marketing_checkbox_view;
      PBKCheckbox useridMarketingCheckboxView = ViewBindings.findChildViewById(rootView, id);
      if (useridMarketingCheckboxView == null) {
        break missingId;
      }

      id = R.id.userid_marketing_container;
      PBKLinearLayout useridMarketingContainer = ViewBindings.findChildViewById(rootView, id);
      if (useridMarketingContainer == null) {
        break missingId;
      }

      id = R.id.userid_marketing_message_text_view;
      PBKTextView useridMarketingMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (useridMarketingMessageTextView == null) {
        break missingId;
      }

      id = R.id.userid_marketing_title_text_view;
      PBKTextView useridMarketingTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (useridMarketingTitleTextView == null) {
        break missingId;
      }

      id = R.id.userid_message_text_view;
      PBKTextView useridMessageTextView = ViewBindings.findChildViewById(rootView, id);
      if (useridMessageTextView == null) {
        break missingId;
      }

      id = R.id.userid_phone_container;
      PBKConstraintLayout useridPhoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (useridPhoneContainer == null) {
        break missingId;
      }

      id = R.id.userid_phone_error_view;
      PBKTextView useridPhoneErrorView = ViewBindings.findChildViewById(rootView, id);
      if (useridPhoneErrorView == null) {
        break missingId;
      }

      id = R.id.userid_phone_view;
      EditText useridPhoneView = ViewBindings.findChildViewById(rootView, id);
      if (useridPhoneView == null) {
        break missingId;
      }

      id = R.id.userid_proceed_button;
      PBKButton useridProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (useridProceedButton == null) {
        break missingId;
      }

      id = R.id.userid_quit_button;
      PBKButton useridQuitButton = ViewBindings.findChildViewById(rootView, id);
      if (useridQuitButton == null) {
        break missingId;
      }

      id = R.id.userid_title_text_view;
      PBKTextView useridTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (useridTitleTextView == null) {
        break missingId;
      }

      // The root goes in twice, as rootView and as mainView, so getRoot() and mainView return one
      // object.
      return new UserIdentificationLayoutBinding((PBKConstraintLayout) rootView, mainView,
          useridCountryCodeView, useridCountrySelectionView, useridEmailContailer,
          useridEmailView, useridInputTitleTextView, useridMarketingCheckboxView,
          useridMarketingContainer, useridMarketingMessageTextView, useridMarketingTitleTextView,
          useridMessageTextView, useridPhoneContainer, useridPhoneErrorView, useridPhoneView,
          useridProceedButton, useridQuitButton, useridTitleTextView);
    }
    // Reached only through a break. getResourceName turns the failing id into its full resource
    // name for the message, and throws Resources.NotFoundException if these resources do not know
    // the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported. If both the quit button and the
    // title are absent, the message names userid_quit_button, and the title is never searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
