/*
 * Binds the online_flow_welcome_view tree: a root constraint layout with a title, a description, a
 * proceed button and a plain ListView. Either inflate overload feeds bind, which finds the four
 * children in the order they are declared. It throws NullPointerException naming the first child
 * it cannot find, so on success every public field is non-null.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

public final class OnlineFlowWelcomeViewBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKTextView onlineDescriptionInfo;

  @NonNull
  public final PBKTextView onlineTitleView;

  @NonNull
  public final PBKButton onlineWelcomeProceed;

  /**
   * This is a framework ListView rather than a PBK component. A view with this id but of another
   * type fails the assignment in bind with ClassCastException.
   */
  @NonNull
  public final ListView welcomeOperationList;

  private OnlineFlowWelcomeViewBinding(@NonNull PBKConstraintLayout rootView,
      @NonNull PBKTextView onlineDescriptionInfo, @NonNull PBKTextView onlineTitleView,
      @NonNull PBKButton onlineWelcomeProceed, @NonNull ListView welcomeOperationList) {
    this.rootView = rootView;
    this.onlineDescriptionInfo = onlineDescriptionInfo;
    this.onlineTitleView = onlineTitleView;
    this.onlineWelcomeProceed = onlineWelcomeProceed;
    this.welcomeOperationList = welcomeOperationList;
  }

  @Override
  @NonNull
  public PBKConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineFlowWelcomeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineFlowWelcomeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root. Attaching
    // happens separately below, so attachToParent alone decides it.
    View root = inflater.inflate(R.layout.online_flow_welcome_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineFlowWelcomeViewBinding bind(@NonNull View rootView) {
    int id;
    // A break from any failed check leaves id set to that check's resource. For example, a missing
    // online_welcome_proceed skips the welcome_operation_list lookup and is the view the message
    // names.
    missingId: {
      id = R.id.online_description_info;
      PBKTextView onlineDescriptionInfo = ViewBindings.findChildViewById(rootView, id);
      if (onlineDescriptionInfo == null) {
        break missingId;
      }

      id = R.id.online_title_view;
      PBKTextView onlineTitleView = ViewBindings.findChildViewById(rootView, id);
      if (onlineTitleView == null) {
        break missingId;
      }

      id = R.id.online_welcome_proceed;
      PBKButton onlineWelcomeProceed = ViewBindings.findChildViewById(rootView, id);
      if (onlineWelcomeProceed == null) {
        break missingId;
      }

      id = R.id.welcome_operation_list;
      ListView welcomeOperationList = ViewBindings.findChildViewById(rootView, id);
      if (welcomeOperationList == null) {
        break missingId;
      }

      return new OnlineFlowWelcomeViewBinding((PBKConstraintLayout) rootView, onlineDescriptionInfo,
          onlineTitleView, onlineWelcomeProceed, welcomeOperationList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
