/*
 * Wraps the view tree of the mobile_workflow layout: a root constraint layout with three required
 * children, a content frame layout, a device info header and a toolbar. Both inflate methods end
 * in bind, and bind can also be given a tree that is already inflated. bind finds each child once
 * and keeps it in a final field, so later access needs no view searches.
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
import com.syneto.piceaconnector.workflow.base.views.DeviceInfoHeaderView;

public final class MobileWorkflowBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKFrameLayout contentFrameLayout;

  @NonNull
  public final DeviceInfoHeaderView deviceInfoHeaderView;

  @NonNull
  public final Toolbar toolbar;

  private MobileWorkflowBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKFrameLayout contentFrameLayout,
      @NonNull DeviceInfoHeaderView deviceInfoHeaderView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentFrameLayout = contentFrameLayout;
    this.deviceInfoHeaderView = deviceInfoHeaderView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MobileWorkflowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MobileWorkflowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater give the root layout params from
    // parent without adding it. The addView below does the attaching, and attachToParent true with
    // a null parent fails there with NullPointerException.
    View root = inflater.inflate(R.layout.mobile_workflow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MobileWorkflowBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of the labeled block with id still holding the resource that was
    // not found. For example, if content_frame_layout is present but device_info_header_view is
    // not, the message names device_info_header_view and the toolbar is never searched.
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

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a PBKConstraintLayout; any other root type throws
      // ClassCastException here.
      return new MobileWorkflowBinding((PBKConstraintLayout) rootView, contentFrameLayout,
          deviceInfoHeaderView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
