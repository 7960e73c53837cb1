/*
 * Binds the reporting status layout, exposing its constraint-layout root plus an image view, a
 * progress bar, retry and skip buttons and a text view as final fields. inflate builds the tree
 * and hands it to bind. bind resolves the five children by ID in order and constructs the binding
 * only when all exist. Any missing child stops binding with a NullPointerException carrying its
 * resource name, so a returned instance has no null fields.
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
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class ReportingStatusViewLayoutBinding implements ViewBinding {
  /**
   * getRoot returns this; its type comes from the cast in bind.
   */
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKImageView reportingStatusImageView;

  @NonNull
  public final PBKProgressbar reportingStatusProgressBar;

  /**
   * Retry and skip are separate required buttons; a layout missing either cannot be bound.
   */
  @NonNull
  public final PBKButton reportingStatusRetryButton;

  @NonNull
  public final PBKButton reportingStatusSkipButton;

  @NonNull
  public final PBKTextView reportingStatusTextView;

  private ReportingStatusViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKImageView reportingStatusImageView,
      @NonNull PBKProgressbar reportingStatusProgressBar,
      @NonNull PBKButton reportingStatusRetryButton,
      @NonNull PBKButton reportingStatusSkipButton, @NonNull PBKTextView reportingStatusTextView) {
    this.rootView = rootView;
    this.reportingStatusImageView = reportingStatusImageView;
    this.reportingStatusProgressBar = reportingStatusProgressBar;
    this.reportingStatusRetryButton = reportingStatusRetryButton;
    this.reportingStatusSkipButton = reportingStatusSkipButton;
    this.reportingStatusTextView = reportingStatusTextView;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportingStatusViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params written for the root are not applied, and the view is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportingStatusViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false. Any attach is done by the addView call, which
    // throws if parent is null.
    View root = inflater.inflate(R.layout.reporting_status_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportingStatusViewLayoutBinding bind(@NonNull View rootView) {
    // On a missing view, id holds its resource ID for the error message.
    int id;
    // The order runs image, progress bar, retry, skip, text. The first lookup that returns null
    // breaks out with id still set to its resource.
    missingId: {
      id = R.id.reporting_status_image_view;
      PBKImageView reportingStatusImageView = ViewBindings.findChildViewById(rootView, id);
      if (reportingStatusImageView == null) {
        break missingId;
      }

      id = R.id.reporting_status_progress_bar;
      PBKProgressbar reportingStatusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (reportingStatusProgressBar == null) {
        break missingId;
      }

      id = R.id.reporting_status_retry_button;
      PBKButton reportingStatusRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (reportingStatusRetryButton == null) {
        break missingId;
      }

      id = R.id.reporting_status_skip_button;
      // Example: with image, progress bar and retry found but skip absent, id equals
      // R.id.reporting_status_skip_button at the break, and the three views found earlier are
      // discarded.
      PBKButton reportingStatusSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (reportingStatusSkipButton == null) {
        break missingId;
      }

      id = R.id.reporting_status_text_view;
      PBKTextView reportingStatusTextView = ViewBindings.findChildViewById(rootView, id);
      if (reportingStatusTextView == null) {
        break missingId;
      }

      return new ReportingStatusViewLayoutBinding((PBKConstraintLayout) rootView,
          reportingStatusImageView, reportingStatusProgressBar, reportingStatusRetryButton,
          reportingStatusSkipButton, reportingStatusTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
