/*
 * Binds the device_info_header_layout layout, a PBKLinearLayout root holding a PBKFrameLayout, a
 * progress bar, an image view and four text views. inflate produces the root and delegates to
 * bind. bind fetches the seven children by id in declaration order and builds the binding only
 * when none is missing. The fields are final and set once in the private constructor, so a binding
 * keeps referring to the views of the tree it was made from.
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
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class DeviceInfoHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKLinearLayout rootView;

  @NonNull
  public final PBKFrameLayout deviceImageLinearLayout;

  @NonNull
  public final PBKProgressbar deviceImageProgressBar;

  @NonNull
  public final PBKImageView deviceImageView;

  @NonNull
  public final PBKTextView deviceManufacturerTextView;

  @NonNull
  public final PBKTextView deviceModelNameTextView;

  @NonNull
  public final PBKTextView deviceOsTextView;

  @NonNull
  public final PBKTextView deviceStorageTextView;

  private DeviceInfoHeaderLayoutBinding(@NonNull PBKLinearLayout rootView,
      @NonNull PBKFrameLayout deviceImageLinearLayout,
      @NonNull PBKProgressbar deviceImageProgressBar, @NonNull PBKImageView deviceImageView,
      @NonNull PBKTextView deviceManufacturerTextView,
      @NonNull PBKTextView deviceModelNameTextView, @NonNull PBKTextView deviceOsTextView,
      @NonNull PBKTextView deviceStorageTextView) {
    this.rootView = rootView;
    this.deviceImageLinearLayout = deviceImageLinearLayout;
    this.deviceImageProgressBar = deviceImageProgressBar;
    this.deviceImageView = deviceImageView;
    this.deviceManufacturerTextView = deviceManufacturerTextView;
    this.deviceModelNameTextView = deviceModelNameTextView;
    this.deviceOsTextView = deviceOsTextView;
    this.deviceStorageTextView = deviceStorageTextView;
  }

  @Override
  @NonNull
  public PBKLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceInfoHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the root's layout_ attributes get no parent to be applied
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceInfoHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so the inflated root is what gets bound; the parent, if any, only
    // lends layout params.
    View root = inflater.inflate(R.layout.device_info_header_layout, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceInfoHeaderLayoutBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still set.
    int id;
    // With seven ordered checks, a layout missing both device_os_text_view and
    // device_storage_text_view reports only device_os_text_view.
    missingId: {
      id = R.id.device_image_linear_layout;
      // findChildViewById searches the children of rootView, and its result is cast to the
      // declared type on assignment, so an id on a view of another class throws ClassCastException
      // rather than breaking out.
      PBKFrameLayout deviceImageLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageLinearLayout == null) {
        break missingId;
      }

      id = R.id.device_image_progress_bar;
      PBKProgressbar deviceImageProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageProgressBar == null) {
        break missingId;
      }

      id = R.id.device_image_view;
      PBKImageView deviceImageView = ViewBindings.findChildViewById(rootView, id);
      if (deviceImageView == null) {
        break missingId;
      }

      id = R.id.device_manufacturer_text_view;
      PBKTextView deviceManufacturerTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceManufacturerTextView == null) {
        break missingId;
      }

      id = R.id.device_model_name_text_view;
      PBKTextView deviceModelNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceModelNameTextView == null) {
        break missingId;
      }

      id = R.id.device_os_text_view;
      PBKTextView deviceOsTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceOsTextView == null) {
        break missingId;
      }

      id = R.id.device_storage_text_view;
      PBKTextView deviceStorageTextView = ViewBindings.findChildViewById(rootView, id);
      if (deviceStorageTextView == null) {
        break missingId;
      }

      // The root cast is the last check; a root that is not a PBKLinearLayout fails here, after
      // all seven children were found.
      return new DeviceInfoHeaderLayoutBinding((PBKLinearLayout) rootView,
          deviceImageLinearLayout, deviceImageProgressBar, deviceImageView,
          deviceManufacturerTextView, deviceModelNameTextView, deviceOsTextView,
          deviceStorageTextView);
    }
    // Converts the saved numeric id into its resource name, so the exception identifies which
    // child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
