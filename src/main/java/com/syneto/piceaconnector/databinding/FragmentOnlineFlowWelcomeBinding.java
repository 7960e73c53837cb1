/*
 * Collects the views of the fragment_online_flow_welcome layout under a PBKConstraintLayout root:
 * two PBKTextViews, a PBKButton and a plain ListView. Instances are created only by bind, which
 * resolves each id against the given tree in turn. inflate just builds that tree, optionally adds
 * it to a parent, and then calls bind. Fields are final and set once, so a binding stays tied to
 * the tree it was made from.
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

public final class FragmentOnlineFlowWelcomeBinding implements ViewBinding {
  @NonNull
  private final PBKConstraintLayout rootView;

  @NonNull
  public final PBKTextView onlineDescriptionInfo;

  @NonNull
  public final PBKTextView onlineTitleView;

  @NonNull
  public final PBKButton onlineWelcomeProceed;

  @NonNull
  public final ListView welcomeOperationList;

  /**
   * Private, so the only way to get an instance is bind, which has already checked that no
   * argument is null.
   */
  private FragmentOnlineFlowWelcomeBinding(@NonNull PBKConstraintLayout rootView,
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
  public static FragmentOnlineFlowWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnlineFlowWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is split from inflation: here the parent only supplies layout params. addView
    // below runs only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_online_flow_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnlineFlowWelcomeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id".
    int id;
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

      // The lookup is assigned to a framework ListView, so the view found under this id must be a
      // ListView or a subclass, or the assignment throws ClassCastException.
      id = R.id.welcome_operation_list;
      ListView welcomeOperationList = ViewBindings.findChildViewById(rootView, id);
      if (welcomeOperationList == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views.
      return new FragmentOnlineFlowWelcomeBinding((PBKConstraintLayout) rootView,
          onlineDescriptionInfo, onlineTitleView, onlineWelcomeProceed, welcomeOperationList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
