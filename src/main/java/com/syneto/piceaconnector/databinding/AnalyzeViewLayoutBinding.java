/*
 * Binds the analyze screen layout: inflate expands R.layout.analyze_view_layout, and bind fetches
 * the list view and the proceed and quit buttons by id. bind fails with a NullPointerException
 * naming the first id not found. The resulting object holds those three views plus the
 * PBKConstraintLayout root, all non-null.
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
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.workflow.base.views.AnalyzeListView;

public final class AnalyzeViewLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final AnalyzeListView analyzeListView;

  @NonNull
  public final PBKButton analyzeProceedButton;

  @NonNull
  public final PBKButton analyzeQuitButton;

  private AnalyzeViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull AnalyzeListView analyzeListView, @NonNull PBKButton analyzeProceedButton,
      @NonNull PBKButton analyzeQuitButton) {
    this.rootView = rootView;
    this.analyzeListView = analyzeListView;
    this.analyzeProceedButton = analyzeProceedButton;
    this.analyzeQuitButton = analyzeQuitButton;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnalyzeViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnalyzeViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout root rather than parent because attachToRoot is false.
    // Attaching, if requested, happens afterwards through parent.addView, which needs parent to be
    // non-null.
    View root = inflater.inflate(R.layout.analyze_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnalyzeViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so a break leaves the missing id for the error
    // path. The order is list view, then proceed button, then quit button.
    missingId: {
      id = R.id.analyze_list_view;
      AnalyzeListView analyzeListView = ViewBindings.findChildViewById(rootView, id);
      if (analyzeListView == null) {
        break missingId;
      }

      id = R.id.analyze_proceed_button;
      PBKButton analyzeProceedButton = ViewBindings.findChildViewById(rootView, id);
      if (analyzeProceedButton == null) {
        break missingId;
      }

      id = R.id.analyze_quit_button;
      PBKButton analyzeQuitButton = ViewBindings.findChildViewById(rootView, id);
      if (analyzeQuitButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a PBKConstraintLayout.
      return new AnalyzeViewLayoutBinding((PBKConstraintLayout) rootView, analyzeListView,
          analyzeProceedButton, analyzeQuitButton);
    }
    // Reports the missing view by its resource name rather than its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
