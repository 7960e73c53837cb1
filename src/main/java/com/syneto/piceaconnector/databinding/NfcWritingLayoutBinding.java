/*
 * Binds the nfc_writing_layout view tree: a root constraint layout and seven required children.
 * These are a title, instructions, a result color view, a result image, a result text, and an
 * error details container with its own text view. Either inflate overload ends in bind, which
 * finds every child by id in a fixed order and stops at the first one that is absent. The
 * resulting public fields are final and non-null, so callers work on these views directly instead
 * of searching the tree again.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

public final class NfcWritingLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKLinearLayout nfcWritingErrorDetailsLinearLayout;

  @NonNull
  public final PBKTextView nfcWritingErrorDetailsTextView;

  @NonNull
  public final PBKTextView nfcWritingInstructionsTextView;

  @NonNull
  public final PBKView nfcWritingResultColorView;

  @NonNull
  public final PBKImageView nfcWritingResultImageView;

  @NonNull
  public final PBKTextView nfcWritingResultTextView;

  @NonNull
  public final PBKTextView nfcWritingTitleTextView;

  private NfcWritingLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKLinearLayout nfcWritingErrorDetailsLinearLayout,
      @NonNull PBKTextView nfcWritingErrorDetailsTextView,
      @NonNull PBKTextView nfcWritingInstructionsTextView,
      @NonNull PBKView nfcWritingResultColorView, @NonNull PBKImageView nfcWritingResultImageView,
      @NonNull PBKTextView nfcWritingResultTextView, @NonNull PBKTextView nfcWritingTitleTextView) {
    this.rootView = rootView;
    this.nfcWritingErrorDetailsLinearLayout = nfcWritingErrorDetailsLinearLayout;
    this.nfcWritingErrorDetailsTextView = nfcWritingErrorDetailsTextView;
    this.nfcWritingInstructionsTextView = nfcWritingInstructionsTextView;
    this.nfcWritingResultColorView = nfcWritingResultColorView;
    this.nfcWritingResultImageView = nfcWritingResultImageView;
    this.nfcWritingResultTextView = nfcWritingResultTextView;
    this.nfcWritingTitleTextView = nfcWritingTitleTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NfcWritingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // unattached, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NfcWritingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.nfc_writing_layout, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView, so a parent
    // is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NfcWritingLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set again before every lookup so that after a break it names the missing view. For
    // example, with the first three children present and nfc_writing_result_color_view absent, the
    // error reports that resource and the last three lookups are skipped.
    missingId: {
      id = R.id.nfc_writing_error_details_linear_layout;
      PBKLinearLayout nfcWritingErrorDetailsLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfcWritingErrorDetailsLinearLayout == null) {
        break missingId;
      }

      id = R.id.nfc_writing_error_details_text_view;
      PBKTextView nfcWritingErrorDetailsTextView = ViewBindings.findChildViewById(rootView, id);
      if (nfcWritingErrorDetailsTextView == null) {
        break missingId;
      }

      id = R.id.nfc_writing_instructions_text_view;
      PBKTextView nfcWritingInstructionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (nfcWritingInstructionsTextView == null) {
        break missingId;
      }

      id = R.id.nfc_writing_result_color_view;
      PBKView nfcWritingResultColorView = ViewBindings.findChildViewById(rootView, id);
      if (nfcWritingResultColorView == null) {
        break missingId;
      }

      id = R.id.nfc_writing_result_image_view;
      PBKImageView nfcWritingResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (nfcWritingResultImageView == null) {
        break missingId;
      }

      id = R.id.nfc_writing_result_text_view;
      PBKTextView nfcWritingResultTextView = ViewBindings.findChildViewById(rootView, id);
      if (nfcWritingResultTextView == null) {
        break missingId;
      }

      id = R.id.nfc_writing_title_text_view;
      PBKTextView nfcWritingTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (nfcWritingTitleTextView == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed. The cast requires a PBKConstraintLayout root
      // and throws ClassCastException for any other type.
      return new NfcWritingLayoutBinding((PBKConstraintLayout) rootView,
          nfcWritingErrorDetailsLinearLayout, nfcWritingErrorDetailsTextView,
          nfcWritingInstructionsTextView, nfcWritingResultColorView, nfcWritingResultImageView,
          nfcWritingResultTextView, nfcWritingTitleTextView);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the
    // NullPointerException message names the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
