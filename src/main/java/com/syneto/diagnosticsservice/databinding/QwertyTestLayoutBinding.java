/*
 * Gives callers typed access to the four required views of the QWERTY test screen under a
 * CoordinatorLayout root. inflate builds the tree from qwerty_test_layout and passes the root to
 * bind. bind finds each view by id in a fixed order and returns an instance only if all are
 * present. If one is missing, it throws with the resource name of the first absent id.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class QwertyTestLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final ImageView qwertyResultImageView;

  @NonNull
  public final TextView qwertyTestCharacterLimit;

  @NonNull
  public final EditText qwertyTestEditText;

  /**
   * Only bind calls this, and only once every lookup has found its view, so the fields are never
   * null.
   */
  private QwertyTestLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull ImageView qwertyResultImageView,
      @NonNull TextView qwertyTestCharacterLimit, @NonNull EditText qwertyTestEditText) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.qwertyResultImageView = qwertyResultImageView;
    this.qwertyTestCharacterLimit = qwertyTestCharacterLimit;
    this.qwertyTestEditText = qwertyTestEditText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QwertyTestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the caller places the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QwertyTestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; attaching happens below and needs a non-null
    // parent when requested.
    View root = inflater.inflate(R.layout.qwerty_test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The checks run in the order below. If both the edit text and the character limit view are
   * absent, the limit view's id is the one reported, because it is checked first.
   */
  @NonNull
  public static QwertyTestLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.action_view_layout;
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.qwerty_result_image_view;
      ImageView qwertyResultImageView = ViewBindings.findChildViewById(rootView, id);
      if (qwertyResultImageView == null) {
        break missingId;
      }

      id = R.id.qwerty_test_character_limit;
      TextView qwertyTestCharacterLimit = ViewBindings.findChildViewById(rootView, id);
      if (qwertyTestCharacterLimit == null) {
        break missingId;
      }

      id = R.id.qwerty_test_edit_text;
      EditText qwertyTestEditText = ViewBindings.findChildViewById(rootView, id);
      if (qwertyTestEditText == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a CoordinatorLayout.
      return new QwertyTestLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
          qwertyResultImageView, qwertyTestCharacterLimit, qwertyTestEditText);
    }
    // id is the value assigned just before the break; getResourceName turns it into the full
    // resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
