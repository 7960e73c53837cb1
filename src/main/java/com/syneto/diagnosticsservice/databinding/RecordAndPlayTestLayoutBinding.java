/*
 * Gives callers typed access to the six required views of the record-and-play test screen under a
 * CoordinatorLayout root, including two floating action buttons. inflate builds the tree from
 * record_and_play_test_layout and passes the root to bind. bind looks up each id in a fixed order
 * and builds an instance only after all six are found. Otherwise it throws, naming the first
 * missing id. The fields are final, so the binding keeps the same view objects for its whole life.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class RecordAndPlayTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final FloatingActionButton recordAndPlayPlayButton;

  @NonNull
  public final FloatingActionButton recordAndPlayRecordButton;

  @NonNull
  public final ImageView testCaseIconImageView;

  @NonNull
  public final ProgressBar testCaseProgressBar;

  @NonNull
  public final ImageView testCaseResultImageView;

  /**
   * Private so that bind, which calls it only after every lookup has succeeded, is the only source
   * of instances; no field can be null.
   */
  private RecordAndPlayTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout,
      @NonNull FloatingActionButton recordAndPlayPlayButton,
      @NonNull FloatingActionButton recordAndPlayRecordButton,
      @NonNull ImageView testCaseIconImageView, @NonNull ProgressBar testCaseProgressBar,
      @NonNull ImageView testCaseResultImageView) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.recordAndPlayPlayButton = recordAndPlayPlayButton;
    this.recordAndPlayRecordButton = recordAndPlayRecordButton;
    this.testCaseIconImageView = testCaseIconImageView;
    this.testCaseProgressBar = testCaseProgressBar;
    this.testCaseResultImageView = testCaseResultImageView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordAndPlayTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and leaves the root detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordAndPlayTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand on the next lines, so attachToParent true with a null parent
    // cannot work; the parent passed here only affects the root's layout params.
    View root = inflater.inflate(R.layout.record_and_play_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The same lookup-then-check step repeats for each id in a fixed order, and the first failure
   * stops the rest.
   */
  @NonNull
  public static RecordAndPlayTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.action_view_layout;
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.record_and_play_play_button;
      // Because the result is assigned straight to a FloatingActionButton local, a view with this
      // id of another type fails with ClassCastException here rather than returning null.
      FloatingActionButton recordAndPlayPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (recordAndPlayPlayButton == null) {
        break missingId;
      }

      id = R.id.record_and_play_record_button;
      FloatingActionButton recordAndPlayRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordAndPlayRecordButton == null) {
        break missingId;
      }

      id = R.id.test_case_icon_image_view;
      ImageView testCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseIconImageView == null) {
        break missingId;
      }

      id = R.id.test_case_progress_bar;
      ProgressBar testCaseProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (testCaseProgressBar == null) {
        break missingId;
      }

      id = R.id.test_case_result_image_view;
      ImageView testCaseResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseResultImageView == null) {
        break missingId;
      }

      // Needs the root to be a CoordinatorLayout, or this cast throws ClassCastException.
      return new RecordAndPlayTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          recordAndPlayPlayButton, recordAndPlayRecordButton, testCaseIconImageView,
          testCaseProgressBar, testCaseResultImageView);
    }
    // If only the play button is missing, id is record_and_play_play_button, and the record button
    // and later views were never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
