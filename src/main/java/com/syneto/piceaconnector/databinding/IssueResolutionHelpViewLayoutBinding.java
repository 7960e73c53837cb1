/*
 * Binds the issue_resolution_help_view_layout layout, whose root is a PBKFrameLayout, and exposes
 * its views as typed final fields. inflate creates the tree and hands it to bind. bind resolves
 * seventeen child ids one at a time, reuses the root itself for one more field, and only then
 * calls the private constructor. IssueResolutionViewLayoutBinding also calls bind on a subtree of
 * its own layout, so this class works both as a standalone binding and as a nested one.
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
import com.syneto.pbkuikit.components.PBKScrollView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

public final class IssueResolutionHelpViewLayoutBinding implements ViewBinding {
  /**
   * Holds the same object as otfIssueResolutionHelpLinearLayout, since bind fills both from the
   * view it was given.
   */
  @NonNull
  private final PBKFrameLayout rootView;

  @NonNull
  public final PBKLinearLayout helpFabLayout;

  /**
   * This view and the next five are each looked up separately. If the layout lacks any one of
   * them, bind throws, even when the other five are present.
   */
  @NonNull
  public final PBKView oftIssueResolutionHelpColorDotCritical;

  @NonNull
  public final PBKView oftIssueResolutionHelpColorDotInformative;

  @NonNull
  public final PBKView oftIssueResolutionHelpColorDotMajor;

  @NonNull
  public final PBKView oftIssueResolutionHelpColorDotMedium;

  @NonNull
  public final PBKView oftIssueResolutionHelpColorDotMinor;

  @NonNull
  public final PBKView oftIssueResolutionHelpColorDotSolution;

  @NonNull
  public final PBKLinearLayout otfIssueResolutionHelpIssueDescriptionLayout;

  @NonNull
  public final PBKTextView otfIssueResolutionHelpIssueDescriptionTextView;

  @NonNull
  public final PBKLinearLayout otfIssueResolutionHelpIssueLayout;

  @NonNull
  public final PBKLinearLayout otfIssueResolutionHelpIssueTitleLayout;

  /**
   * Not looked up as a child. bind casts the root view itself into this field, so it is the very
   * object getRoot() returns, and changes made through either reference act on the same view.
   */
  @NonNull
  public final PBKFrameLayout otfIssueResolutionHelpLinearLayout;

  @NonNull
  public final PBKScrollView otfIssueResolutionHelpScrollView;

  @NonNull
  public final PBKLinearLayout otfIssueResolutionHelpSolutionDescriptionLayout;

  @NonNull
  public final PBKTextView otfIssueResolutionHelpSolutionDescriptionTextView;

  @NonNull
  public final PBKLinearLayout otfIssueResolutionHelpSolutionLayout;

  @NonNull
  public final PBKLinearLayout otfIssueResolutionHelpSolutionTitle;

  /**
   * Looked up last, so its absence is reported only after all sixteen earlier lookups have
   * succeeded.
   */
  @NonNull
  public final PBKTextView textView3;

  /**
   * Private and called only from bind, after every argument has been resolved. No field of a
   * binding is ever null, and the fields are final, so they never change afterwards.
   */
  private IssueResolutionHelpViewLayoutBinding(@NonNull PBKFrameLayout rootView,
      @NonNull PBKLinearLayout helpFabLayout, @NonNull PBKView oftIssueResolutionHelpColorDotCritical,
      @NonNull PBKView oftIssueResolutionHelpColorDotInformative,
      @NonNull PBKView oftIssueResolutionHelpColorDotMajor,
      @NonNull PBKView oftIssueResolutionHelpColorDotMedium,
      @NonNull PBKView oftIssueResolutionHelpColorDotMinor,
      @NonNull PBKView oftIssueResolutionHelpColorDotSolution,
      @NonNull PBKLinearLayout otfIssueResolutionHelpIssueDescriptionLayout,
      @NonNull PBKTextView otfIssueResolutionHelpIssueDescriptionTextView,
      @NonNull PBKLinearLayout otfIssueResolutionHelpIssueLayout,
      @NonNull PBKLinearLayout otfIssueResolutionHelpIssueTitleLayout,
      @NonNull PBKFrameLayout otfIssueResolutionHelpLinearLayout,
      @NonNull PBKScrollView otfIssueResolutionHelpScrollView,
      @NonNull PBKLinearLayout otfIssueResolutionHelpSolutionDescriptionLayout,
      @NonNull PBKTextView otfIssueResolutionHelpSolutionDescriptionTextView,
      @NonNull PBKLinearLayout otfIssueResolutionHelpSolutionLayout,
      @NonNull PBKLinearLayout otfIssueResolutionHelpSolutionTitle,
      @NonNull PBKTextView textView3) {
    this.rootView = rootView;
    this.helpFabLayout = helpFabLayout;
    this.oftIssueResolutionHelpColorDotCritical = oftIssueResolutionHelpColorDotCritical;
    this.oftIssueResolutionHelpColorDotInformative = oftIssueResolutionHelpColorDotInformative;
    this.oftIssueResolutionHelpColorDotMajor = oftIssueResolutionHelpColorDotMajor;
    this.oftIssueResolutionHelpColorDotMedium = oftIssueResolutionHelpColorDotMedium;
    this.oftIssueResolutionHelpColorDotMinor = oftIssueResolutionHelpColorDotMinor;
    this.oftIssueResolutionHelpColorDotSolution = oftIssueResolutionHelpColorDotSolution;
    this.otfIssueResolutionHelpIssueDescriptionLayout = otfIssueResolutionHelpIssueDescriptionLayout;
    this.otfIssueResolutionHelpIssueDescriptionTextView = otfIssueResolutionHelpIssueDescriptionTextView;
    this.otfIssueResolutionHelpIssueLayout = otfIssueResolutionHelpIssueLayout;
    this.otfIssueResolutionHelpIssueTitleLayout = otfIssueResolutionHelpIssueTitleLayout;
    this.otfIssueResolutionHelpLinearLayout = otfIssueResolutionHelpLinearLayout;
    this.otfIssueResolutionHelpScrollView = otfIssueResolutionHelpScrollView;
    this.otfIssueResolutionHelpSolutionDescriptionLayout = otfIssueResolutionHelpSolutionDescriptionLayout;
    this.otfIssueResolutionHelpSolutionDescriptionTextView = otfIssueResolutionHelpSolutionDescriptionTextView;
    this.otfIssueResolutionHelpSolutionLayout = otfIssueResolutionHelpSolutionLayout;
    this.otfIssueResolutionHelpSolutionTitle = otfIssueResolutionHelpSolutionTitle;
    this.textView3 = textView3;
  }

  @Override
  @NonNull
  public PBKFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IssueResolutionHelpViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives no parent, so the frame root comes back detached and without parent layout params; the
    // caller adds getRoot() where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IssueResolutionHelpViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that root is the layout's own top view, which bind casts.
    // Attaching is done by hand afterwards, and it needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.issue_resolution_help_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IssueResolutionHelpViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup. On a break it holds the id of the first view that was
    // not found, and the code after the block turns it into a name.
    missingId: {
      id = R.id.help_fab_layout;
      // ViewBindings.findChildViewById searches the views below rootView, not rootView itself.
      // That is why the root-level field is filled further down by a cast instead of a lookup.
      PBKLinearLayout helpFabLayout = ViewBindings.findChildViewById(rootView, id);
      if (helpFabLayout == null) {
        break missingId;
      }

      id = R.id.oft_issue_resolution_help_color_dot_critical;
      PBKView oftIssueResolutionHelpColorDotCritical = ViewBindings.findChildViewById(rootView, id);
      if (oftIssueResolutionHelpColorDotCritical == null) {
        break missingId;
      }

      id = R.id.oft_issue_resolution_help_color_dot_informative;
      PBKView oftIssueResolutionHelpColorDotInformative = ViewBindings.findChildViewById(rootView, id);
      if (oftIssueResolutionHelpColorDotInformative == null) {
        break missingId;
      }

      id = R.id.oft_issue_resolution_help_color_dot_major;
      PBKView oftIssueResolutionHelpColorDotMajor = ViewBindings.findChildViewById(rootView, id);
      if (oftIssueResolutionHelpColorDotMajor == null) {
        break missingId;
      }

      id = R.id.oft_issue_resolution_help_color_dot_medium;
      PBKView oftIssueResolutionHelpColorDotMedium = ViewBindings.findChildViewById(rootView, id);
      if (oftIssueResolutionHelpColorDotMedium == null) {
        break missingId;
      }

      id = R.id.oft_issue_resolution_help_color_dot_minor;
      PBKView oftIssueResolutionHelpColorDotMinor = ViewBindings.findChildViewById(rootView, id);
      if (oftIssueResolutionHelpColorDotMinor == null) {
        break missingId;
      }

      id = R.id.oft_issue_resolution_help_color_dot_solution;
      PBKView oftIssueResolutionHelpColorDotSolution = ViewBindings.findChildViewById(rootView, id);
      if (oftIssueResolutionHelpColorDotSolution == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_issue_description_layout;
      PBKLinearLayout otfIssueResolutionHelpIssueDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpIssueDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_issue_description_text_view;
      PBKTextView otfIssueResolutionHelpIssueDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpIssueDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_issue_layout;
      PBKLinearLayout otfIssueResolutionHelpIssueLayout = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpIssueLayout == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_issue_title_layout;
      PBKLinearLayout otfIssueResolutionHelpIssueTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpIssueTitleLayout == null) {
        break missingId;
      }

      // No id is assigned and nothing can break at this step, so a later failure still reports the
      // id of a real child lookup. The cast throws ClassCastException if the root is not a
      // PBKFrameLayout.
      PBKFrameLayout otfIssueResolutionHelpLinearLayout = (PBKFrameLayout) rootView;

      // Resumes the lookups after the root cast. The order of the remaining checks decides which
      // id is reported when several views are missing at once.
      id = R.id.otf_issue_resolution_help_scrollView;
      PBKScrollView otfIssueResolutionHelpScrollView = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpScrollView == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_solution_description_layout;
      PBKLinearLayout otfIssueResolutionHelpSolutionDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpSolutionDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_solution_description_text_view;
      PBKTextView otfIssueResolutionHelpSolutionDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpSolutionDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_solution_layout;
      PBKLinearLayout otfIssueResolutionHelpSolutionLayout = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpSolutionLayout == null) {
        break missingId;
      }

      id = R.id.otf_issue_resolution_help_solution_title;
      PBKLinearLayout otfIssueResolutionHelpSolutionTitle = ViewBindings.findChildViewById(rootView, id);
      if (otfIssueResolutionHelpSolutionTitle == null) {
        break missingId;
      }

      id = R.id.textView3;
      PBKTextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // The root is cast a second time for rootView. It is the same object already stored in
      // otfIssueResolutionHelpLinearLayout, so both fields alias one view.
      return new IssueResolutionHelpViewLayoutBinding((PBKFrameLayout) rootView,
          helpFabLayout, oftIssueResolutionHelpColorDotCritical,
          oftIssueResolutionHelpColorDotInformative, oftIssueResolutionHelpColorDotMajor,
          oftIssueResolutionHelpColorDotMedium, oftIssueResolutionHelpColorDotMinor,
          oftIssueResolutionHelpColorDotSolution, otfIssueResolutionHelpIssueDescriptionLayout,
          otfIssueResolutionHelpIssueDescriptionTextView, otfIssueResolutionHelpIssueLayout,
          otfIssueResolutionHelpIssueTitleLayout, otfIssueResolutionHelpLinearLayout,
          otfIssueResolutionHelpScrollView, otfIssueResolutionHelpSolutionDescriptionLayout,
          otfIssueResolutionHelpSolutionDescriptionTextView, otfIssueResolutionHelpSolutionLayout,
          otfIssueResolutionHelpSolutionTitle, textView3);
    }
    // Example: if the layout had the first five views but lacked the minor colour-dot view, id
    // would hold R.id.oft_issue_resolution_help_color_dot_minor here. The message would then end
    // with id/oft_issue_resolution_help_color_dot_minor, and no later views would be checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
