/*
 * Wraps the activity_online layout: an androidx Toolbar, a frame layout and four views of custom
 * classes under a PBKConstraintLayout root. The inflate methods build the tree and pass it to
 * bind. bind confirms each child by id in a set order and then calls the private constructor, so
 * every public field is non-null once a binding exists. The layout's element types must match the
 * field classes, or bind fails with ClassCastException rather than returning a binding.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.ui.IssueResolutionView;
import com.syneto.piceaconnector.ui.VerifyInstructionsWebView;
import com.syneto.piceaconnector.workflow.base.views.DeviceInfoHeaderView;
import com.syneto.piceaconnector.workflow.retailWorkFlow.views.OnlineTradeinOngoingView;

public final class ActivityOnlineBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKFrameLayout contentFrameLayout;

  @NonNull
  public final DeviceInfoHeaderView deviceInfoHeaderView;

  @NonNull
  public final IssueResolutionView issueResolutionLayout;

  /**
   * The appcompat Toolbar, not the platform one; the layout element must be this class for the
   * assignment in bind to succeed.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final OnlineTradeinOngoingView tradeinOngoingIndicator;

  @NonNull
  public final VerifyInstructionsWebView verifyInstructionsLayout;

  private ActivityOnlineBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKFrameLayout contentFrameLayout,
      @NonNull DeviceInfoHeaderView deviceInfoHeaderView,
      @NonNull IssueResolutionView issueResolutionLayout, @NonNull Toolbar toolbar,
      @NonNull OnlineTradeinOngoingView tradeinOngoingIndicator,
      @NonNull VerifyInstructionsWebView verifyInstructionsLayout) {
    this.rootView = rootView;
    this.contentFrameLayout = contentFrameLayout;
    this.deviceInfoHeaderView = deviceInfoHeaderView;
    this.issueResolutionLayout = issueResolutionLayout;
    this.toolbar = toolbar;
    this.tradeinOngoingIndicator = tradeinOngoingIndicator;
    this.verifyInstructionsLayout = verifyInstructionsLayout;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnlineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOnlineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params. attachToRoot false keeps the return value
    // as the new root, and attaching is left to addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_online, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnlineBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so leaving the block early gives the exception the first
    // missing view. With both toolbar and verify_instructions_layout absent, it names toolbar.
    missingId: {
      id = R.id.content_frame_layout;
      PBKFrameLayout contentFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentFrameLayout == null) {
        break missingId;
      }

      id = R.id.device_info_header_view;
      DeviceInfoHeaderView deviceInfoHeaderView = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoHeaderView == null) {
        break missingId;
      }

      id = R.id.issue_resolution_layout;
      IssueResolutionView issueResolutionLayout = ViewBindings.findChildViewById(rootView, id);
      if (issueResolutionLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tradein_ongoing_indicator;
      // A view of the wrong class under this id throws ClassCastException at this assignment, not
      // the NullPointerException that reports a missing id.
      OnlineTradeinOngoingView tradeinOngoingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tradeinOngoingIndicator == null) {
        break missingId;
      }

      id = R.id.verify_instructions_layout;
      VerifyInstructionsWebView verifyInstructionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (verifyInstructionsLayout == null) {
        break missingId;
      }

      // The root is cast to PBKConstraintLayout; a root of another type throws ClassCastException.
      return new ActivityOnlineBinding((PBKConstraintLayout) rootView, contentFrameLayout,
          deviceInfoHeaderView, issueResolutionLayout, toolbar, tradeinOngoingIndicator,
          verifyInstructionsLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
