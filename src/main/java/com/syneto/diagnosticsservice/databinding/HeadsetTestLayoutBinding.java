/*
 * Gives typed access to the twenty-eight views of the headset_test_layout resource below its
 * CoordinatorLayout root. The inflate overloads inflate that layout and pass the root to bind.
 * bind looks the views up by id one after another in declaration order and constructs the instance
 * only if all are found; the first missing id stops the search and is reported in a
 * NullPointerException. The public final fields are set once by the private constructor. The
 * action view and test case icon ids are the same ones the flash and free-text bindings look up.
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

public final class HeadsetTestLayoutBinding implements ViewBinding {
  /**
   * Kept private; callers reach it through getRoot, which returns this same CoordinatorLayout on
   * every call.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  /**
   * Container found by headset_button_count_selection_linear_layout. The five TextViews that
   * follow use ids headset_button_count_tv0 through tv4, numbered from zero, unlike the button
   * slots below, which run from 1 to 4.
   */
  @NonNull
  public final LinearLayout headsetButtonCountSelectionLinearLayout;

  @NonNull
  public final TextView headsetButtonCountTv0;

  @NonNull
  public final TextView headsetButtonCountTv1;

  @NonNull
  public final TextView headsetButtonCountTv2;

  @NonNull
  public final TextView headsetButtonCountTv3;

  @NonNull
  public final TextView headsetButtonCountTv4;

  /**
   * Second container. The twelve fields after it form four groups of status icon, progress bar and
   * text view, one group per slot numbered 1 to 4.
   */
  @NonNull
  public final LinearLayout headsetButtonTestingLinearLayout;

  /**
   * The ids for these groups mix spellings: status_icon is snake case, while status_progressBar
   * and textView keep camel case. An id in the layout must match that exact spelling or bind
   * throws for it.
   */
  @NonNull
  public final ImageView headsetHeadsetBtn1StatusIcon;

  @NonNull
  public final ProgressBar headsetHeadsetBtn1StatusProgressBar;

  @NonNull
  public final TextView headsetHeadsetBtn1TextView;

  @NonNull
  public final ImageView headsetHeadsetBtn2StatusIcon;

  @NonNull
  public final ProgressBar headsetHeadsetBtn2StatusProgressBar;

  @NonNull
  public final TextView headsetHeadsetBtn2TextView;

  @NonNull
  public final ImageView headsetHeadsetBtn3StatusIcon;

  @NonNull
  public final ProgressBar headsetHeadsetBtn3StatusProgressBar;

  @NonNull
  public final TextView headsetHeadsetBtn3TextView;

  @NonNull
  public final ImageView headsetHeadsetBtn4StatusIcon;

  @NonNull
  public final ProgressBar headsetHeadsetBtn4StatusProgressBar;

  @NonNull
  public final TextView headsetHeadsetBtn4TextView;

  /**
   * The remaining headset views use ids with a single headset_ prefix rather than the doubled
   * headset_headset_ prefix of the slot views.
   */
  @NonNull
  public final LinearLayout headsetLinearLayout;

  @NonNull
  public final LinearLayout headsetMicrophoneLinearLayout;

  /**
   * Its id is spelled headset_microphone_progressbar in lower case, unlike the camel-case
   * status_progressBar ids of the slots.
   */
  @NonNull
  public final ProgressBar headsetMicrophoneProgressbar;

  @NonNull
  public final TextView headsetPeakCountTextView;

  @NonNull
  public final ScrollView headsetScrollView;

  /**
   * The last three fields use test_case_ ids with no headset prefix; test_case_icon_image_view is
   * also required by the flash and free-text bindings.
   */
  @NonNull
  public final ImageView testCaseIconImageView;

  @NonNull
  public final ProgressBar testCaseProgressBar;

  @NonNull
  public final ImageView testCaseResultImageView;

  /**
   * Private, so an instance exists only after bind has found each of the twenty-eight child views.
   * Parameters follow field declaration order and must stay aligned with the fields and with the
   * call in bind when a view is added or removed.
   */
  private HeadsetTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout,
      @NonNull LinearLayout headsetButtonCountSelectionLinearLayout,
      @NonNull TextView headsetButtonCountTv0, @NonNull TextView headsetButtonCountTv1,
      @NonNull TextView headsetButtonCountTv2, @NonNull TextView headsetButtonCountTv3,
      @NonNull TextView headsetButtonCountTv4,
      @NonNull LinearLayout headsetButtonTestingLinearLayout,
      @NonNull ImageView headsetHeadsetBtn1StatusIcon,
      @NonNull ProgressBar headsetHeadsetBtn1StatusProgressBar,
      @NonNull TextView headsetHeadsetBtn1TextView,
      @NonNull ImageView headsetHeadsetBtn2StatusIcon,
      @NonNull ProgressBar headsetHeadsetBtn2StatusProgressBar,
      @NonNull TextView headsetHeadsetBtn2TextView,
      @NonNull ImageView headsetHeadsetBtn3StatusIcon,
      @NonNull ProgressBar headsetHeadsetBtn3StatusProgressBar,
      @NonNull TextView headsetHeadsetBtn3TextView,
      @NonNull ImageView headsetHeadsetBtn4StatusIcon,
      @NonNull ProgressBar headsetHeadsetBtn4StatusProgressBar,
      @NonNull TextView headsetHeadsetBtn4TextView, @NonNull LinearLayout headsetLinearLayout,
      @NonNull LinearLayout headsetMicrophoneLinearLayout,
      @NonNull ProgressBar headsetMicrophoneProgressbar,
      @NonNull TextView headsetPeakCountTextView, @NonNull ScrollView headsetScrollView,
      @NonNull ImageView testCaseIconImageView, @NonNull ProgressBar testCaseProgressBar,
      @NonNull ImageView testCaseResultImageView) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.headsetButtonCountSelectionLinearLayout = headsetButtonCountSelectionLinearLayout;
    this.headsetButtonCountTv0 = headsetButtonCountTv0;
    this.headsetButtonCountTv1 = headsetButtonCountTv1;
    this.headsetButtonCountTv2 = headsetButtonCountTv2;
    this.headsetButtonCountTv3 = headsetButtonCountTv3;
    this.headsetButtonCountTv4 = headsetButtonCountTv4;
    this.headsetButtonTestingLinearLayout = headsetButtonTestingLinearLayout;
    this.headsetHeadsetBtn1StatusIcon = headsetHeadsetBtn1StatusIcon;
    this.headsetHeadsetBtn1StatusProgressBar = headsetHeadsetBtn1StatusProgressBar;
    this.headsetHeadsetBtn1TextView = headsetHeadsetBtn1TextView;
    this.headsetHeadsetBtn2StatusIcon = headsetHeadsetBtn2StatusIcon;
    this.headsetHeadsetBtn2StatusProgressBar = headsetHeadsetBtn2StatusProgressBar;
    this.headsetHeadsetBtn2TextView = headsetHeadsetBtn2TextView;
    this.headsetHeadsetBtn3StatusIcon = headsetHeadsetBtn3StatusIcon;
    this.headsetHeadsetBtn3StatusProgressBar = headsetHeadsetBtn3StatusProgressBar;
    this.headsetHeadsetBtn3TextView = headsetHeadsetBtn3TextView;
    this.headsetHeadsetBtn4StatusIcon = headsetHeadsetBtn4StatusIcon;
    this.headsetHeadsetBtn4StatusProgressBar = headsetHeadsetBtn4StatusProgressBar;
    this.headsetHeadsetBtn4TextView = headsetHeadsetBtn4TextView;
    this.headsetLinearLayout = headsetLinearLayout;
    this.headsetMicrophoneLinearLayout = headsetMicrophoneLinearLayout;
    this.headsetMicrophoneProgressbar = headsetMicrophoneProgressbar;
    this.headsetPeakCountTextView = headsetPeakCountTextView;
    this.headsetScrollView = headsetScrollView;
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
  public static HeadsetTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeadsetTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns this layout's own root; parent, if given, only
    // supplies layout params. Attaching is left to the addView below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.headset_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing id throws with the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static HeadsetTestLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching and breaks on null, so after a break id names the
    // first view not found and later lookups are skipped. For example, if
    // headset_headset_btn2_status_icon is absent, the first eleven lookups succeed, id ends as
    // that id, and the remaining sixteen never run.
    missingId: {
      id = R.id.action_view_layout;
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      // Lookups run in field declaration order. Adding a view means adding a lookup here, plus a
      // constructor parameter and an argument in the matching position.
      id = R.id.headset_button_count_selection_linear_layout;
      LinearLayout headsetButtonCountSelectionLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (headsetButtonCountSelectionLinearLayout == null) {
        break missingId;
      }

      id = R.id.headset_button_count_tv0;
      TextView headsetButtonCountTv0 = ViewBindings.findChildViewById(rootView, id);
      if (headsetButtonCountTv0 == null) {
        break missingId;
      }

      id = R.id.headset_button_count_tv1;
      TextView headsetButtonCountTv1 = ViewBindings.findChildViewById(rootView, id);
      if (headsetButtonCountTv1 == null) {
        break missingId;
      }

      id = R.id.headset_button_count_tv2;
      TextView headsetButtonCountTv2 = ViewBindings.findChildViewById(rootView, id);
      if (headsetButtonCountTv2 == null) {
        break missingId;
      }

      id = R.id.headset_button_count_tv3;
      TextView headsetButtonCountTv3 = ViewBindings.findChildViewById(rootView, id);
      if (headsetButtonCountTv3 == null) {
        break missingId;
      }

      id = R.id.headset_button_count_tv4;
      TextView headsetButtonCountTv4 = ViewBindings.findChildViewById(rootView, id);
      if (headsetButtonCountTv4 == null) {
        break missingId;
      }

      id = R.id.headset_button_testing_linear_layout;
      LinearLayout headsetButtonTestingLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (headsetButtonTestingLinearLayout == null) {
        break missingId;
      }

      // Slot lookups go status icon, progress bar, then text view, for slots 1 through 4. Each of
      // these twelve ends the method if its view is missing.
      id = R.id.headset_headset_btn1_status_icon;
      ImageView headsetHeadsetBtn1StatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn1StatusIcon == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn1_status_progressBar;
      ProgressBar headsetHeadsetBtn1StatusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn1StatusProgressBar == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn1_textView;
      TextView headsetHeadsetBtn1TextView = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn1TextView == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn2_status_icon;
      ImageView headsetHeadsetBtn2StatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn2StatusIcon == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn2_status_progressBar;
      ProgressBar headsetHeadsetBtn2StatusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn2StatusProgressBar == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn2_textView;
      TextView headsetHeadsetBtn2TextView = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn2TextView == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn3_status_icon;
      ImageView headsetHeadsetBtn3StatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn3StatusIcon == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn3_status_progressBar;
      ProgressBar headsetHeadsetBtn3StatusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn3StatusProgressBar == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn3_textView;
      TextView headsetHeadsetBtn3TextView = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn3TextView == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn4_status_icon;
      ImageView headsetHeadsetBtn4StatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn4StatusIcon == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn4_status_progressBar;
      ProgressBar headsetHeadsetBtn4StatusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn4StatusProgressBar == null) {
        break missingId;
      }

      id = R.id.headset_headset_btn4_textView;
      TextView headsetHeadsetBtn4TextView = ViewBindings.findChildViewById(rootView, id);
      if (headsetHeadsetBtn4TextView == null) {
        break missingId;
      }

      // From here the lookups leave the slot groups: the three headset containers and views, the
      // scroll view, then the shared test_case_ ids.
      id = R.id.headset_linear_layout;
      LinearLayout headsetLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (headsetLinearLayout == null) {
        break missingId;
      }

      id = R.id.headset_microphone_linear_layout;
      LinearLayout headsetMicrophoneLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (headsetMicrophoneLinearLayout == null) {
        break missingId;
      }

      id = R.id.headset_microphone_progressbar;
      ProgressBar headsetMicrophoneProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (headsetMicrophoneProgressbar == null) {
        break missingId;
      }

      id = R.id.headset_peak_count_text_view;
      TextView headsetPeakCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (headsetPeakCountTextView == null) {
        break missingId;
      }

      id = R.id.headset_scroll_view;
      ScrollView headsetScrollView = ViewBindings.findChildViewById(rootView, id);
      if (headsetScrollView == null) {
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

      // Last lookup; the instance is built only when it succeeds.
      id = R.id.test_case_result_image_view;
      ImageView testCaseResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (testCaseResultImageView == null) {
        break missingId;
      }

      // The cast needs the layout root to be a CoordinatorLayout and runs only after all
      // twenty-eight lookups pass. A different root type gives a ClassCastException, not the
      // missing-view exception.
      return new HeadsetTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          headsetButtonCountSelectionLinearLayout, headsetButtonCountTv0, headsetButtonCountTv1,
          headsetButtonCountTv2, headsetButtonCountTv3, headsetButtonCountTv4,
          headsetButtonTestingLinearLayout, headsetHeadsetBtn1StatusIcon,
          headsetHeadsetBtn1StatusProgressBar, headsetHeadsetBtn1TextView,
          headsetHeadsetBtn2StatusIcon, headsetHeadsetBtn2StatusProgressBar,
          headsetHeadsetBtn2TextView, headsetHeadsetBtn3StatusIcon,
          headsetHeadsetBtn3StatusProgressBar, headsetHeadsetBtn3TextView,
          headsetHeadsetBtn4StatusIcon, headsetHeadsetBtn4StatusProgressBar,
          headsetHeadsetBtn4TextView, headsetLinearLayout, headsetMicrophoneLinearLayout,
          headsetMicrophoneProgressbar, headsetPeakCountTextView, headsetScrollView,
          testCaseIconImageView, testCaseProgressBar, testCaseResultImageView);
    }
    // getResourceName turns the numeric id held in id into its package:type/name string, so the
    // message shows the name used in the layout rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
