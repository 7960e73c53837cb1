/*
 * Binds the otf_issue_resolution_row tree, a relative-layout row holding a title text view and a
 * description text view. bind looks up the two text views by id and throws NullPointerException
 * naming the first one that is absent. The item container field is not searched for; it is taken
 * from the root.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKRelativeLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class OtfIssueResolutionRowBinding implements ViewBinding {
  @NonNull
  private final PBKRelativeLayout rootView;

  @NonNull
  public final PBKTextView issueResolutionDescription;

  @NonNull
  public final PBKRelativeLayout issueResolutionItemContainer;

  @NonNull
  public final PBKTextView issueResolutionTitle;

  private OtfIssueResolutionRowBinding(@NonNull PBKRelativeLayout rootView,
      @NonNull PBKTextView issueResolutionDescription,
      @NonNull PBKRelativeLayout issueResolutionItemContainer,
      @NonNull PBKTextView issueResolutionTitle) {
    this.rootView = rootView;
    this.issueResolutionDescription = issueResolutionDescription;
    this.issueResolutionItemContainer = issueResolutionItemContainer;
    this.issueResolutionTitle = issueResolutionTitle;
  }

  @Override
  @NonNull
  public PBKRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtfIssueResolutionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OtfIssueResolutionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.otf_issue_resolution_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtfIssueResolutionRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches only below the root, so the container, which is the root, could
      // not be found that way and is taken by cast after this lookup.
      id = R.id.issue_resolution_description;
      PBKTextView issueResolutionDescription = ViewBindings.findChildViewById(rootView, id);
      if (issueResolutionDescription == null) {
        break missingId;
      }

      // The item container is the root view itself.
      PBKRelativeLayout issueResolutionItemContainer = (PBKRelativeLayout) rootView;

      id = R.id.issue_resolution_title;
      PBKTextView issueResolutionTitle = ViewBindings.findChildViewById(rootView, id);
      if (issueResolutionTitle == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as issueResolutionItemContainer, so getRoot()
      // and the container field return the same view.
      return new OtfIssueResolutionRowBinding((PBKRelativeLayout) rootView,
          issueResolutionDescription, issueResolutionItemContainer, issueResolutionTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
