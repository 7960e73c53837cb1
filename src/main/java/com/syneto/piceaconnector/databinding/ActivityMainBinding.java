/*
 * Wraps the activity_main layout: a nested frame layout, two image views, three text views and a
 * button under a PBKFrameLayout root. Both inflate methods create the tree and delegate to bind.
 * bind resolves each child by id, stops at the first absent one, and otherwise builds the binding
 * through the private constructor. Callers pass getRoot to the screen and reach the children
 * through the public fields.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final PBKFrameLayout rootView;

  @NonNull
  public final PBKFrameLayout crCodeAnimationFrame;

  /**
   * Typed as a plain TextView, unlike its neighbours, so the layout may use any TextView subclass
   * here, and callers get only TextView methods without a cast.
   */
  @NonNull
  public final TextView enterPinCodeButton;

  @NonNull
  public final PBKImageView qrCodeImageView;

  @NonNull
  public final PBKImageView qrCodeReadingImageView;

  @NonNull
  public final PBKTextView qrCodeTitleText;

  @NonNull
  public final PBKButton scanQrCodeButton;

  @NonNull
  public final PBKTextView versionTextView;

  private ActivityMainBinding(@NonNull PBKFrameLayout rootView,
      @NonNull PBKFrameLayout crCodeAnimationFrame, @NonNull TextView enterPinCodeButton,
      @NonNull PBKImageView qrCodeImageView, @NonNull PBKImageView qrCodeReadingImageView,
      @NonNull PBKTextView qrCodeTitleText, @NonNull PBKButton scanQrCodeButton,
      @NonNull PBKTextView versionTextView) {
    this.rootView = rootView;
    this.crCodeAnimationFrame = crCodeAnimationFrame;
    this.enterPinCodeButton = enterPinCodeButton;
    this.qrCodeImageView = qrCodeImageView;
    this.qrCodeReadingImageView = qrCodeReadingImageView;
    this.qrCodeTitleText = qrCodeTitleText;
    this.scanQrCodeButton = scanQrCodeButton;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public PBKFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching, so the root has no container layout
    // params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the new root that bind needs. Attaching is
    // done by addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes id before searching, so a break leaves the id of the first view not found.
    // With cr_code_animation_frame and version_text_view both absent, the message names
    // cr_code_animation_frame.
    missingId: {
      id = R.id.cr_code_animation_frame;
      PBKFrameLayout crCodeAnimationFrame = ViewBindings.findChildViewById(rootView, id);
      if (crCodeAnimationFrame == null) {
        break missingId;
      }

      id = R.id.enter_pin_code_button;
      TextView enterPinCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (enterPinCodeButton == null) {
        break missingId;
      }

      id = R.id.qr_code_image_view;
      PBKImageView qrCodeImageView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeImageView == null) {
        break missingId;
      }

      id = R.id.qr_code_reading_image_view;
      PBKImageView qrCodeReadingImageView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeReadingImageView == null) {
        break missingId;
      }

      id = R.id.qr_code_title_text;
      PBKTextView qrCodeTitleText = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeTitleText == null) {
        break missingId;
      }

      id = R.id.scan_qr_code_button;
      PBKButton scanQrCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (scanQrCodeButton == null) {
        break missingId;
      }

      id = R.id.version_text_view;
      PBKTextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the given view is not a PBKFrameLayout.
      return new ActivityMainBinding((PBKFrameLayout) rootView, crCodeAnimationFrame,
          enterPinCodeButton, qrCodeImageView, qrCodeReadingImageView, qrCodeTitleText,
          scanQrCodeButton, versionTextView);
    }
    // getResourceName gives the id's full resource name, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
