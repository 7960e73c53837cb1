/*
 * Wraps the common_test_case_layout resource and gives typed access to its views. These include
 * the action view, two separate progress bars, an action TextView, icon and result images, and a
 * scrolling container with a linear content area. inflate inflates without attaching, optionally
 * adds the root to the parent, and calls bind. bind checks each required id in turn and either
 * builds the immutable binding or throws for the first missing one.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.diagnosticsservice.ui.views.ActionView;

/**
 * Binding classes for the diagnostic common test case layout. A useful way to collect and access
 * views that you'll need later.
 */
public final class CommonTestCaseLayoutBinding implements ViewBinding {
    /**
     * Returned by getRoot. Unlike the camera bindings, no public field here also points at the
     * root.
     */
    @NonNull private final CoordinatorLayout rootView;

    @NonNull public final ActionView actionViewLayout;

    /**
     * This and testCaseProgressBar are two distinct ProgressBar views resolved under different
     * ids, so code must pick the right one to show or hide.
     */
    @NonNull public final ProgressBar progressBar;

    /**
     * Typed as a TextView even though its id names it a button, so code attaches click handling to
     * it as a plain view.
     */
    @NonNull public final TextView testCaseActionButton;

    @NonNull public final ImageView testCaseIconImageView;

    @NonNull public final LinearLayout testCaseLinearLayout;

    @NonNull public final ProgressBar testCaseProgressBar;

    @NonNull public final ImageView testCaseResultImageView;

    @NonNull public final ScrollView testCaseScrollView;

    /**
     * The constructor is private; bind is the only path in, and it passes only non-null views.
     */
    private CommonTestCaseLayoutBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull ActionView actionViewLayout,
        @NonNull ProgressBar progressBar,
        @NonNull TextView testCaseActionButton,
        @NonNull ImageView testCaseIconImageView,
        @NonNull LinearLayout testCaseLinearLayout,
        @NonNull ProgressBar testCaseProgressBar,
        @NonNull ImageView testCaseResultImageView,
        @NonNull ScrollView testCaseScrollView) {
        this.rootView = rootView;
        this.actionViewLayout = actionViewLayout;
        this.progressBar = progressBar;
        this.testCaseActionButton = testCaseActionButton;
        this.testCaseIconImageView = testCaseIconImageView;
        this.testCaseLinearLayout = testCaseLinearLayout;
        this.testCaseProgressBar = testCaseProgressBar;
        this.testCaseResultImageView = testCaseResultImageView;
        this.testCaseScrollView = testCaseScrollView;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CommonTestCaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Uses attachToRoot false so the inflater returns this layout's root, then adds it manually
     * when asked. A null parent with attachToParent true makes addView throw a
     * NullPointerException.
     */
    @NonNull
    public static CommonTestCaseLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.common_test_case_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Expects rootView to be this layout's CoordinatorLayout; the cast in the return statement
     * throws ClassCastException for any other type.
     */
    @NonNull
    public static CommonTestCaseLayoutBinding bind(@NonNull View rootView) {
        // Remembers the id currently being resolved, so a break reports the right view name.
        int id;
        // Each failed lookup jumps past the return to the error path. With several views absent,
        // only the first one in this order is named.
        missingId: {
            id = R.id.action_view_layout;
            ActionView actionViewLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionViewLayout == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.test_case_action_button;
            TextView testCaseActionButton = ViewBindings.findChildViewById(rootView, id);
            if (testCaseActionButton == null) {
                break missingId;
            }

            id = R.id.test_case_icon_image_view;
            ImageView testCaseIconImageView = ViewBindings.findChildViewById(rootView, id);
            if (testCaseIconImageView == null) {
                break missingId;
            }

            id = R.id.test_case_linear_layout;
            LinearLayout testCaseLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (testCaseLinearLayout == null) {
                break missingId;
            }

            id = R.id.test_case_progress_bar;
            ProgressBar testCaseProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (testCaseProgressBar == null) {
                break missingId;
            }

            id = R.id.test_case_result_image_view;
            ImageView testCaseResultImageView = ViewBindings.findChildViewById(rootView, id);
            if (testCaseResultImageView == null) {
                break missingId;
            }

            id = R.id.test_case_scroll_view;
            ScrollView testCaseScrollView = ViewBindings.findChildViewById(rootView, id);
            if (testCaseScrollView == null) {
                break missingId;
            }

            // Reached only when all eight lookups have succeeded. The root is cast here, after the
            // lookups, so a wrong root type surfaces only once every id has been found.
            return new CommonTestCaseLayoutBinding((CoordinatorLayout) rootView, actionViewLayout,
                progressBar, testCaseActionButton, testCaseIconImageView, testCaseLinearLayout,
                testCaseProgressBar, testCaseResultImageView, testCaseScrollView);
        }
        // Converts the id to its full resource name, for example
        // "<package>:id/test_case_scroll_view", and throws rather than returning a binding with
        // null fields.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
