/*
 * Gives typed access to the views of test_set_layout, whose root is a CoordinatorLayout holding an
 * ActionView, a ListView and a LinearLayout. inflate builds the tree and calls bind. bind finds
 * the three children by id, reuses the root itself as the coordinator field, and throws a
 * NullPointerException naming the first id that is absent.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

public final class TestSetLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ActionView actionViewLayout;

  @NonNull
  public final ListView testCaseList;

  @NonNull
  public final CoordinatorLayout testSetCoordinatorLayout;

  @NonNull
  public final LinearLayout testSetLinearLayout;

  private TestSetLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ActionView actionViewLayout, @NonNull ListView testCaseList,
      @NonNull CoordinatorLayout testSetCoordinatorLayout,
      @NonNull LinearLayout testSetLinearLayout) {
    this.rootView = rootView;
    this.actionViewLayout = actionViewLayout;
    this.testCaseList = testCaseList;
    this.testSetCoordinatorLayout = testSetCoordinatorLayout;
    this.testSetLinearLayout = testSetLinearLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestSetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached and without parent layout params, so the caller must add
    // getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestSetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the returned view the layout root rather than the parent, which
    // is what bind expects to receive.
    View root = inflater.inflate(R.layout.test_set_layout, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent set to true fails here with a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestSetLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.action_view_layout;
      ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionViewLayout == null) {
        break missingId;
      }

      id = R.id.test_case_list;
      ListView testCaseList = ViewBindings.findChildViewById(rootView, id);
      if (testCaseList == null) {
        break missingId;
      }

      // The root is cast instead of being looked up by id, so this field and getRoot() return the
      // same object; a root of another type throws ClassCastException.
      CoordinatorLayout testSetCoordinatorLayout = (CoordinatorLayout) rootView;

      // Checked after test_case_list, so if both of these are missing the message names
      // test_case_list.
      id = R.id.test_set_linear_layout;
      LinearLayout testSetLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (testSetLinearLayout == null) {
        break missingId;
      }

      return new TestSetLayoutBinding((CoordinatorLayout) rootView, actionViewLayout, testCaseList,
          testSetCoordinatorLayout, testSetLinearLayout);
    }
    // id keeps the last value assigned before the break, which is the first view found missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
