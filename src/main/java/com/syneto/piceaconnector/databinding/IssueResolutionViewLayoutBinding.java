/*
 * Binds the issue_resolution_view_layout layout. Its frame root holds an image view, a container,
 * a list, a progress bar, a text view and an included help panel. The help panel is exposed as an
 * IssueResolutionHelpViewLayoutBinding rather than a raw view; that binding is built by calling
 * the other class's bind on the subtree that was found. Callers therefore reach the panel's
 * children through otfIssueResolutionHelpViewLayout. inflate and bind follow the same fail-fast
 * lookup order as the other bindings.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKListView;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class IssueResolutionViewLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKFrameLayout rootView;

  /**
   * Not a child of the root: bind stores the root itself here, so it is the same object as
   * getRoot().
   */
  @NonNull
  public final PBKFrameLayout issueMainView;

  @NonNull
  public final ImageView otfIssueResolutionBatteryPerformanceGraph;

  @NonNull
  public final PBKLinearLayout otfIssueResolutionContainer;

  /**
   * A nested binding whose getRoot() is the subtree found under
   * otf_issue_resolution_help_view_layout. It is built eagerly during this class's bind, not on
   * first use.
   */
  @NonNull
  public final IssueResolutionHelpViewLayoutBinding otfIssueResolutionHelpViewLayout;

  @NonNull
  public final PBKListView otfIssueResolutionViewIssueList;

  @NonNull
  public final PBKProgressbar otfIssueResolutionViewProgressBar;

  @NonNull
  public final PBKTextView otfIssueResolutionViewTextView;

  private IssueResolutionViewLayoutBinding(@NonNull PBKFrameLayout rootView,
      @NonNull PBKFrameLayout issueMainView,
      @NonNull ImageView otfIssueResolutionBatteryPerformanceGraph,
      @NonNull PBKLinearLayout otfIssueResolutionContainer,
      @NonNull IssueResolutionHelpViewLayoutBinding otfIssueResolutionHelpViewLayout,
      @NonNull PBKListView otfIssueResolutionViewIssueList,
      @NonNull PBKProgressbar otfIssueResolutionViewProgressBar,
      @NonNull PBKTextView otfIssueResolutionViewTextView) {
    this.rootView = rootView;
    this.issueMainView = issueMainView;
    this.otfIssueResolutionBatteryPerformanceGraph = otfIssueResolutionBatteryPerformanceGraph;
    this.otfIssueResolutionContainer = otfIssueResolutionContainer;
    this.otfIssueResolutionHelpViewLayout = otfIssueResolutionHelpViewLayout;
    this.otfIssueResolutionViewIssueList = otfIssueResolutionViewIssueList;
    this.otfIssueResolutionViewProgressBar = otfIssueResolutionViewProgressBar;
    this.otfIssueResolutionViewTextView = otfIssueResolutionViewTextView;
  }

  @Override
  @NonNull
  public PBKFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IssueResolutionViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IssueResolutionViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so root is this layout's own top view. When attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.issue_resolution_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IssueResolutionViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any id is assigned. A root of the wrong class throws
      // ClassCastException here, before any child is looked up.
      PBKFrameLayout issueMainView = (PBKFrameLayout) rootView;

      id = R.id.otf_issue_resolution_battery_performance_graph;
      ImageView otfIssueResolutionBatteryPerformanceGraph = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionBatteryPerformanceGraph == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_container;
      PBKLinearLayout otfIssueResolutionContainer = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionContainer == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_view_layout;
      // Found as a plain View because the nested bind casts it to PBKFrameLayout itself.
      View otfIssueResolutionHelpViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpViewLayout == null) {
        break missingId;
      }
      // The nested bind runs before the remaining three lookups and throws on its own if any of
      // its seventeen children is missing. That error names an id inside the help panel, and the
      // list, progress bar and text view are never checked.
      IssueResolutionHelpViewLayoutBinding binding_otfIssueResolutionHelpViewLayout = IssueResolutionHelpViewLayoutBinding.bind(otfIssueResolutionHelpViewLayout);

      id = R.id.otf_issue_resolution_view_issue_list;
      PBKListView otfIssueResolutionViewIssueList = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionViewIssueList == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_view_progress_bar;
      PBKProgressbar otfIssueResolutionViewProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionViewProgressBar == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_view_text_view;
      PBKTextView otfIssueResolutionViewTextView = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionViewTextView == null) {
        break missingId;
      }

      // rootView and issueMainView receive the same object.
      return new IssueResolutionViewLayoutBinding((PBKFrameLayout) rootView, issueMainView,
          otfIssueResolutionBatteryPerformanceGraph, otfIssueResolutionContainer,
          binding_otfIssueResolutionHelpViewLayout, otfIssueResolutionViewIssueList,
          otfIssueResolutionViewProgressBar, otfIssueResolutionViewTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
