/*
 * Wraps the diagnostics_base_layout resource: a CoordinatorLayout root with a FrameLayout
 * container and an included selections layout. bind checks both children and hands the selections
 * view to ResultSelectionLayoutBinding.bind. That nested binding is built and validated as part of
 * this one, so a missing view inside the included layout also fails here. getRoot returns the
 * root, which is also exposed as baseCoordinatorLayout.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;

/**
 * Binding classes for the diagnostic base layout. A useful way to collect and access views
 * that you'll need later.
 */
public final class DiagnosticsBaseLayoutBinding implements ViewBinding {
    @NonNull private final CoordinatorLayout rootView;

    /**
     * The same object as rootView, taken from a cast in bind.
     */
    @NonNull public final CoordinatorLayout baseCoordinatorLayout;

    @NonNull public final FrameLayout baseFrameLayout;

    /**
     * Holds a nested binding, not a view, so callers reach the included layout's views through
     * this field's own fields.
     */
    @NonNull public final ResultSelectionLayoutBinding selectionsLayout;

    private DiagnosticsBaseLayoutBinding(
        @NonNull CoordinatorLayout rootView,
        @NonNull CoordinatorLayout baseCoordinatorLayout,
        @NonNull FrameLayout baseFrameLayout,
        @NonNull ResultSelectionLayoutBinding selectionsLayout) {
        this.rootView = rootView;
        this.baseCoordinatorLayout = baseCoordinatorLayout;
        this.baseFrameLayout = baseFrameLayout;
        this.selectionsLayout = selectionsLayout;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiagnosticsBaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the returned root is this layout's CoordinatorLayout,
     * and adds it to parent only on request. parent must be non-null in that case.
     */
    @NonNull
    public static DiagnosticsBaseLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.diagnostics_base_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DiagnosticsBaseLayoutBinding bind(@NonNull View rootView) {
        // Casting first means a wrong root type fails with ClassCastException before any child
        // lookup.
        CoordinatorLayout baseCoordinatorLayout = (CoordinatorLayout) rootView;

        int id = R.id.base_frame_layout;
        FrameLayout baseFrameLayout = ViewBindings.findChildViewById(rootView, id);
        if (baseFrameLayout == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        id = R.id.selections_layout;
        // Looked up as a plain View because its concrete type is decided by the included layout's
        // root, which the nested bind casts for itself.
        View selectionsLayout = ViewBindings.findChildViewById(rootView, id);
        if (selectionsLayout == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // Delegates to the nested bind with the found view as its root. Any view missing inside
        // the included layout throws from there, with that layout's id in the message.
        ResultSelectionLayoutBinding binding_selectionsLayout = ResultSelectionLayoutBinding.bind(selectionsLayout);

        return new DiagnosticsBaseLayoutBinding((CoordinatorLayout) rootView,
                baseCoordinatorLayout, baseFrameLayout, binding_selectionsLayout);
    }
}
