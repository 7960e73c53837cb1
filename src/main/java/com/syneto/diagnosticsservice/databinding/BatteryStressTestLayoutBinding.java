/*
 * Holds typed references to the views of the battery stress test layout so callers can reach them
 * without repeated lookups. A caller either inflates the layout through one of the inflate
 * overloads, which both end in bind, or passes an already inflated root straight to bind. bind
 * looks up fifteen child views by id in a fixed order and builds the object only once every lookup
 * succeeds; the root itself must be a CoordinatorLayout. All references are final and set once in
 * the private constructor.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class BatteryStressTestLayoutBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and exposed only through getRoot; every child reference
   * below sits beneath it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final ListView analyzeListView;

  @NonNull
  public final ProgressBar analyzeProgressBar;

  @NonNull
  public final TextView analyzeProgressText;

  @NonNull
  public final ImageView analyzeResultIcon;

  @NonNull
  public final SurfaceView cameraPreview;

  @NonNull
  public final LinearLayout graphFetchContainer;

  @NonNull
  public final ProgressBar graphFetchProgressIcon;

  @NonNull
  public final TextView graphFetchProgressText;

  @NonNull
  public final ImageView graphFetchResultIcon;

  @NonNull
  public final LinearLayout renderLayout;

  @NonNull
  public final ListView stressTestListView;

  @NonNull
  public final ProgressBar stressTestProgressBar;

  @NonNull
  public final TextView stressTestProgressText;

  @NonNull
  public final ImageView stressTestResultIcon;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null;
   * no check is repeated here.
   */
  private BatteryStressTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull ListView analyzeListView,
      @NonNull ProgressBar analyzeProgressBar, @NonNull TextView analyzeProgressText,
      @NonNull ImageView analyzeResultIcon, @NonNull SurfaceView cameraPreview,
      @NonNull LinearLayout graphFetchContainer, @NonNull ProgressBar graphFetchProgressIcon,
      @NonNull TextView graphFetchProgressText, @NonNull ImageView graphFetchResultIcon,
      @NonNull LinearLayout renderLayout, @NonNull ListView stressTestListView,
      @NonNull ProgressBar stressTestProgressBar, @NonNull TextView stressTestProgressText,
      @NonNull ImageView stressTestResultIcon) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.analyzeListView = analyzeListView;
    this.analyzeProgressBar = analyzeProgressBar;
    this.analyzeProgressText = analyzeProgressText;
    this.analyzeResultIcon = analyzeResultIcon;
    this.cameraPreview = cameraPreview;
    this.graphFetchContainer = graphFetchContainer;
    this.graphFetchProgressIcon = graphFetchProgressIcon;
    this.graphFetchProgressText = graphFetchProgressText;
    this.graphFetchResultIcon = graphFetchResultIcon;
    this.renderLayout = renderLayout;
    this.stressTestListView = stressTestListView;
    this.stressTestProgressBar = stressTestProgressBar;
    this.stressTestProgressText = stressTestProgressText;
    this.stressTestResultIcon = stressTestResultIcon;
  }

  /**
   * Returns the same root instance bind received, typed as CoordinatorLayout, which meets the
   * ViewBinding contract with a narrower return type.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * container; use the three-argument form when a parent is available.
   */
  @NonNull
  public static BatteryStressTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BatteryStressTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; parent is still
    // passed so the root's layout parameters are generated from it, and attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.battery_stress_test_layout, parent, false);
    // parent must be non-null whenever attachToParent is true, otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing view throws with the root already added to
    // parent.
    return bind(root);
  }

  /**
   * Each lookup searches the views beneath rootView for one id, and the checks stop at the first
   * null. Example: if the first four views exist but analyze_result_icon does not, id still holds
   * R.id.analyze_result_icon at the break, so the exception names that view even when later ones
   * are missing too.
   */
  @NonNull
  public static BatteryStressTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.action_view_layout;
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.analyze_list_view;
      ListView analyzeListView = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListView == null) {
        break missingId;
      }

      id = R.id.analyze_progress_bar;
      ProgressBar analyzeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (analyzeProgressBar == null) {
        break missingId;
      }

      id = R.id.analyze_progress_text;
      TextView analyzeProgressText = ViewBindings.findChildViewById(rootView, id);
      if (analyzeProgressText == null) {
        break missingId;
      }

      id = R.id.analyze_result_icon;
      ImageView analyzeResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (analyzeResultIcon == null) {
        break missingId;
      }

      id = R.id.camera_preview;
      SurfaceView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.graph_fetch_container;
      LinearLayout graphFetchContainer = ViewBindings.findChildViewById(rootView, id);
      if (graphFetchContainer == null) {
        break missingId;
      }

      id = R.id.graph_fetch_progress_icon;
      ProgressBar graphFetchProgressIcon = ViewBindings.findChildViewById(rootView, id);
      if (graphFetchProgressIcon == null) {
        break missingId;
      }

      id = R.id.graph_fetch_progress_text;
      TextView graphFetchProgressText = ViewBindings.findChildViewById(rootView, id);
      if (graphFetchProgressText == null) {
        break missingId;
      }

      id = R.id.graph_fetch_result_icon;
      ImageView graphFetchResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (graphFetchResultIcon == null) {
        break missingId;
      }

      id = R.id.render_layout;
      LinearLayout renderLayout = ViewBindings.findChildViewById(rootView, id);
      if (renderLayout == null) {
        break missingId;
      }

      id = R.id.stress_test_list_view;
      ListView stressTestListView = ViewBindings.findChildViewById(rootView, id);
      if (stressTestListView == null) {
        break missingId;
      }

      id = R.id.stress_test_progress_bar;
      ProgressBar stressTestProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (stressTestProgressBar == null) {
        break missingId;
      }

      id = R.id.stress_test_progress_text;
      TextView stressTestProgressText = ViewBindings.findChildViewById(rootView, id);
      if (stressTestProgressText == null) {
        break missingId;
      }

      id = R.id.stress_test_result_icon;
      ImageView stressTestResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (stressTestResultIcon == null) {
        break missingId;
      }

      // The cast requires the root itself to be a CoordinatorLayout; any other root type fails
      // here with a ClassCastException, after all fifteen lookups have passed.
      return new BatteryStressTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          analyzeListView, analyzeProgressBar, analyzeProgressText, analyzeResultIcon, cameraPreview,
          graphFetchContainer, graphFetchProgressIcon, graphFetchProgressText, graphFetchResultIcon,
          renderLayout, stressTestListView, stressTestProgressBar, stressTestProgressText,
          stressTestResultIcon);
    }
    // Reached only by a break; getResourceName turns the stored numeric id into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
