/*
 * Binds the web instructions layout: a PBKFrameLayout root holding an ErrorView, a PBKProgressbar
 * and a WebView. inflate builds the views and bind finds the three children by id, then passes
 * them with the root to the private constructor. The first child that cannot be found ends binding
 * with an exception naming its resource. The holder stores references only; loading pages and
 * showing progress or errors is left to the code that reads these fields.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKFrameLayout;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.piceaconnector.R;
import com.syneto.piceaconnector.workflow.base.views.ErrorView;

public final class VerifyInstructionsWebViewLayoutBinding implements ViewBinding {
  @NonNull
  private final PBKFrameLayout rootView;

  /**
   * ErrorView is an app class rather than a PBK component. The layout must declare a view of this
   * class under this id, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ErrorView verifyInstructionsErrorView;

  @NonNull
  public final PBKProgressbar verifyInstructionsProgressBar;

  @NonNull
  public final WebView verifyInstructionsWebView;

  /**
   * Private; bind calls it only after each lookup has succeeded.
   */
  private VerifyInstructionsWebViewLayoutBinding(@NonNull PBKFrameLayout rootView,
      @NonNull ErrorView verifyInstructionsErrorView,
      @NonNull PBKProgressbar verifyInstructionsProgressBar,
      @NonNull WebView verifyInstructionsWebView) {
    this.rootView = rootView;
    this.verifyInstructionsErrorView = verifyInstructionsErrorView;
    this.verifyInstructionsProgressBar = verifyInstructionsProgressBar;
    this.verifyInstructionsWebView = verifyInstructionsWebView;
  }

  @Override
  @NonNull
  public PBKFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyInstructionsWebViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyInstructionsWebViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the root's LayoutParams during inflation. Attaching
    // happens through addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.verify_instructions_web_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyInstructionsWebViewLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run error view, progress bar, then web view. A break leaves id on the first one not
    // found.
    missingId: {
      id = R.id.verify_instructions_error_view;
      ErrorView verifyInstructionsErrorView = ViewBindings.findChildViewById(rootView, id);
      if (verifyInstructionsErrorView == null) {
        break missingId;
      }

      id = R.id.verify_instructions_progress_bar;
      PBKProgressbar verifyInstructionsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (verifyInstructionsProgressBar == null) {
        break missingId;
      }

      id = R.id.verify_instructions_web_view;
      WebView verifyInstructionsWebView = ViewBindings.findChildViewById(rootView, id);
      if (verifyInstructionsWebView == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top element is not a
      // PBKFrameLayout.
      return new VerifyInstructionsWebViewLayoutBinding((PBKFrameLayout) rootView,
          verifyInstructionsErrorView, verifyInstructionsProgressBar, verifyInstructionsWebView);
    }
    // Turns the failing id into its resource name. With the web view absent, the message names
    // verify_instructions_web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
