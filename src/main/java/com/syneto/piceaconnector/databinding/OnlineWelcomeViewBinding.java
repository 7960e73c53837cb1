/*
 * Binds the online_welcome_view tree, whose root is typed as the androidx ConstraintLayout rather
 * than a PBK layout. The root holds two text views, a start button and a PBKListView. Both inflate
 * overloads end in bind, which requires all four children and reports the first missing one by its
 * resource name.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKListView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class OnlineWelcomeViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PBKTextView completionTitleTextIntro;

  @NonNull
  public final PBKTextView completionTitleTextView;

  @NonNull
  public final PBKButton onlineStartButton;

  @NonNull
  public final PBKListView welcomeDiagnosticList;

  private OnlineWelcomeViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull PBKTextView completionTitleTextIntro, @NonNull PBKTextView completionTitleTextView,
      @NonNull PBKButton onlineStartButton, @NonNull PBKListView welcomeDiagnosticList) {
    this.rootView = rootView;
    this.completionTitleTextIntro = completionTitleTextIntro;
    this.completionTitleTextView = completionTitleTextView;
    this.onlineStartButton = onlineStartButton;
    this.welcomeDiagnosticList = welcomeDiagnosticList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineWelcomeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineWelcomeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.online_welcome_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineWelcomeViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order intro text, title text, start button, list. For example, if only
    // welcome_diagnostic_list is absent, the first three succeed and the exception names
    // welcome_diagnostic_list.
    missingId: {
      id = R.id.completion_title_text_intro;
      PBKTextView completionTitleTextIntro = ViewBindings.findChildViewById(rootView, id);
      if (completionTitleTextIntro == null) {
        break missingId;
      }

      id = R.id.completion_title_text_view;
      PBKTextView completionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (completionTitleTextView == null) {
        break missingId;
      }

      id = R.id.online_start_button;
      PBKButton onlineStartButton = ViewBindings.findChildViewById(rootView, id);
      if (onlineStartButton == null) {
        break missingId;
      }

      id = R.id.welcome_diagnostic_list;
      PBKListView welcomeDiagnosticList = ViewBindings.findChildViewById(rootView, id);
      if (welcomeDiagnosticList == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout or a subclass of it; any other root type
      // throws ClassCastException here.
      return new OnlineWelcomeViewBinding((ConstraintLayout) rootView, completionTitleTextIntro,
          completionTitleTextView, onlineStartButton, welcomeDiagnosticList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
