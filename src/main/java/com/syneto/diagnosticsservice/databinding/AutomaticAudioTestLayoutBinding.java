/*
 * Gives typed access to the ten child views of automatic_audio_test_layout, whose root is a
 * CoordinatorLayout: an ActionView, two ProgressBars, two ImageViews, two TextViews, two
 * LinearLayouts and a ScrollView. inflate builds the hierarchy and passes its root to bind. bind
 * looks up each child in a fixed order and either returns a complete binding or throws, naming the
 * first id it could not find. The instance keeps no other state and only hands out the references
 * it was built with.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class AutomaticAudioTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Unlike the other fields, this is typed with the project's ActionView class, so the layout must
   * declare that custom view under action_view_layout.
   */
  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final TextView automaticAudioChannelTextView;

  @NonNull
  public final LinearLayout automaticAudioLinearLayout;

  /**
   * Two separate progress bars are bound; the lookup order only decides which id is reported when
   * both are missing.
   */
  @NonNull
  public final ProgressBar automaticAudioOutputProgressBar;

  @NonNull
  public final ProgressBar automaticAudioProgressBar;

  @NonNull
  public final TextView automaticAudioProgressTextView;

  @NonNull
  public final ImageView automaticAudioResultImageView;

  @NonNull
  public final ScrollView automaticAudioScrollView;

  @NonNull
  public final LinearLayout automaticAudioTextLayout;

  @NonNull
  public final ImageView testCaseIconImageView;

  /**
   * Private, so construction goes through bind, which guarantees that every argument is non-null.
   */
  private AutomaticAudioTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull TextView automaticAudioChannelTextView,
      @NonNull LinearLayout automaticAudioLinearLayout,
      @NonNull ProgressBar automaticAudioOutputProgressBar, @NonNull ProgressBar automaticAudioProgressBar,
      @NonNull TextView automaticAudioProgressTextView, @NonNull ImageView automaticAudioResultImageView,
      @NonNull ScrollView automaticAudioScrollView, @NonNull LinearLayout automaticAudioTextLayout,
      @NonNull ImageView testCaseIconImageView) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.automaticAudioChannelTextView = automaticAudioChannelTextView;
    this.automaticAudioLinearLayout = automaticAudioLinearLayout;
    this.automaticAudioOutputProgressBar = automaticAudioOutputProgressBar;
    this.automaticAudioProgressBar = automaticAudioProgressBar;
    this.automaticAudioProgressTextView = automaticAudioProgressTextView;
    this.automaticAudioResultImageView = automaticAudioResultImageView;
    this.automaticAudioScrollView = automaticAudioScrollView;
    this.automaticAudioTextLayout = automaticAudioTextLayout;
    this.testCaseIconImageView = testCaseIconImageView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutomaticAudioTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutomaticAudioTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the CoordinatorLayout root instead of parent.
    // Attaching is done by addView, which requires parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.automatic_audio_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutomaticAudioTestLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    // Lookups stop at the first missing view, and id is left set to it. For example, a missing
    // automatic_audio_scroll_view means automatic_audio_textLayout and test_case_icon_image_view
    // are never fetched, and the error names the scroll view.
    missingId: {
      id = R.id.action_view_layout;
      // The generic result of findChildViewById is assigned to ActionView, so a view of another
      // type under this id throws ClassCastException here instead of producing null.
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.automatic_audio_channel_text_view;
      TextView automaticAudioChannelTextView = ViewBindings.findChildViewById(rootView, id);
      if (automaticAudioChannelTextView == null) {
        break missingId;
      }

      id = R.id.automatic_audio_linear_layout;
      LinearLayout automaticAudioLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (automaticAudioLinearLayout == null) {
        break missingId;
      }

      id = R.id.automatic_audio_output_progress_bar;
      ProgressBar automaticAudioOutputProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (automaticAudioOutputProgressBar == null) {
        break missingId;
      }

      id = R.id.automatic_audio_progress_bar;
      ProgressBar automaticAudioProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (automaticAudioProgressBar == null) {
        break missingId;
      }

      id = R.id.automatic_audio_progress_text_view;
      TextView automaticAudioProgressTextView = ViewBindings.findChildViewById(rootView, id);
      if (automaticAudioProgressTextView == null) {
        break missingId;
      }

      id = R.id.automatic_audio_result_image_view;
      ImageView automaticAudioResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (automaticAudioResultImageView == null) {
        break missingId;
      }

      id = R.id.automatic_audio_scroll_view;
      ScrollView automaticAudioScrollView = ViewBindings.findChildViewById(rootView, id);
      if (automaticAudioScrollView == null) {
        break missingId;
      }

      // This resource id mixes camelCase into its name, so a rename in the layout must keep
      // exactly automatic_audio_textLayout or this lookup fails.
      id = R.id.automatic_audio_textLayout;
      LinearLayout automaticAudioTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (automaticAudioTextLayout == null) {
        break missingId;
      }

      id = R.id.test_case_icon_image_view;
      ImageView testCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseIconImageView == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout, so the layout's top-level element must remain a
      // CoordinatorLayout.
      return new AutomaticAudioTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          automaticAudioChannelTextView, automaticAudioLinearLayout, automaticAudioOutputProgressBar,
          automaticAudioProgressBar, automaticAudioProgressTextView, automaticAudioResultImageView,
          automaticAudioScrollView, automaticAudioTextLayout, testCaseIconImageView);
    }
    // getResourceName gives the full package:type/entry name of the missing id for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
