/*
 * Binds the device_fragment layout, a PBKFrameLayout root with eleven children: text views, two
 * PBKRelativeLayout containers, a PBKProgressbar and a PBKLinearLayout. Each inflate overload
 * produces a root view and hands it to bind. bind resolves the eleven ids one by one and
 * constructs the binding only when all of them exist. The private constructor copies the found
 * views into final public fields, so callers read them directly and a binding never points at a
 * different tree.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKRelativeLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class DeviceFragmentBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot with the concrete PBKFrameLayout type instead of plain
   * View.
   */
  @NonNull
  private final PBKFrameLayout rootView;

  @NonNull
  public final PBKTextView cellularTypeTextView;

  /**
   * deviceImei2Layout and deviceImei2TextView are separate required lookups, so the layout must
   * declare both ids; the same holds for the meid pair below.
   */
  @NonNull
  public final PBKRelativeLayout deviceImei2Layout;

  @NonNull
  public final PBKTextView deviceImei2TextView;

  @NonNull
  public final PBKTextView deviceImeiTextView;

  @NonNull
  public final PBKRelativeLayout deviceMeidLayout;

  @NonNull
  public final PBKTextView deviceMeidTextView;

  @NonNull
  public final PBKTextView deviceSerialTextView;

  @NonNull
  public final PBKTextView modelCodeTextView;

  @NonNull
  public final PBKProgressbar updateProgressBar;

  @NonNull
  public final PBKLinearLayout updateView;

  @NonNull
  public final PBKTextView wrongModelTextView;

  private DeviceFragmentBinding(@NonNull PBKFrameLayout rootView,
      @NonNull PBKTextView cellularTypeTextView, @NonNull PBKRelativeLayout deviceImei2Layout,
      @NonNull PBKTextView deviceImei2TextView, @NonNull PBKTextView deviceImeiTextView,
      @NonNull PBKRelativeLayout deviceMeidLayout, @NonNull PBKTextView deviceMeidTextView,
      @NonNull PBKTextView deviceSerialTextView, @NonNull PBKTextView modelCodeTextView,
      @NonNull PBKProgressbar updateProgressBar, @NonNull PBKLinearLayout updateView,
      @NonNull PBKTextView wrongModelTextView) {
    this.rootView = rootView;
    this.cellularTypeTextView = cellularTypeTextView;
    this.deviceImei2Layout = deviceImei2Layout;
    this.deviceImei2TextView = deviceImei2TextView;
    this.deviceImeiTextView = deviceImeiTextView;
    this.deviceMeidLayout = deviceMeidLayout;
    this.deviceMeidTextView = deviceMeidTextView;
    this.deviceSerialTextView = deviceSerialTextView;
    this.modelCodeTextView = modelCodeTextView;
    this.updateProgressBar = updateProgressBar;
    this.updateView = updateView;
    this.wrongModelTextView = wrongModelTextView;
  }

  @Override
  @NonNull
  public PBKFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflation: null parent and no attach, so the root's layout_
    // attributes have no parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false, so the call returns the fragment root itself;
    // attaching is then a separate, optional step.
    View root = inflater.inflate(R.layout.device_fragment, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceFragmentBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    // Eleven lookups run in declaration order; if device_meid_layout and update_view are both
    // absent, only device_meid_layout is reported, because the block stops at the first null.
    missingId: {
      id = R.id.cellular_type_text_view;
      PBKTextView cellularTypeTextView = ViewBindings.findChildViewById(rootView, id);
      if (cellularTypeTextView == null) {
        break missingId;
      }

      id = R.id.device_imei2_layout;
      PBKRelativeLayout deviceImei2Layout = ViewBindings.findChildViewById(rootView, id);
      if (deviceImei2Layout == null) {
        break missingId;
      }

      id = R.id.device_imei2_text_view;
      PBKTextView deviceImei2TextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImei2TextView == null) {
        break missingId;
      }

      id = R.id.device_imei_text_view;
      PBKTextView deviceImeiTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImeiTextView == null) {
        break missingId;
      }

      id = R.id.device_meid_layout;
      PBKRelativeLayout deviceMeidLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceMeidLayout == null) {
        break missingId;
      }

      id = R.id.device_meid_text_view;
      PBKTextView deviceMeidTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceMeidTextView == null) {
        break missingId;
      }

      id = R.id.device_serial_text_view;
      PBKTextView deviceSerialTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceSerialTextView == null) {
        break missingId;
      }

      id = R.id.model_code_text_view;
      PBKTextView modelCodeTextView = ViewBindings.findChildViewById(rootView, id);
      if (modelCodeTextView == null) {
        break missingId;
      }

      id = R.id.update_progress_bar;
      PBKProgressbar updateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      id = R.id.update_view;
      PBKLinearLayout updateView = ViewBindings.findChildViewById(rootView, id);
      if (updateView == null) {
        break missingId;
      }

      id = R.id.wrong_model_text_view;
      PBKTextView wrongModelTextView = ViewBindings.findChildViewById(rootView, id);
      if (wrongModelTextView == null) {
        break missingId;
      }

      // The cast to PBKFrameLayout comes last, so a wrong root type surfaces as ClassCastException
      // only after every child id was found.
      return new DeviceFragmentBinding((PBKFrameLayout) rootView, cellularTypeTextView,
          deviceImei2Layout, deviceImei2TextView, deviceImeiTextView, deviceMeidLayout,
          deviceMeidTextView, deviceSerialTextView, modelCodeTextView, updateProgressBar,
          updateView, wrongModelTextView);
    }
    // getResourceName maps the saved id to a name of the form <package>:id/<entry>, so the message
    // names the first missing child rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
