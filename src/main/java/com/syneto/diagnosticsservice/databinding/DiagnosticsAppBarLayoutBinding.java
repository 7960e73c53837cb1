/*
 * Wraps the diagnostics_app_bar_layout resource, whose root is a PBKAppBarLayout containing a
 * PBKDiagnosticsToolbar. inflate inflates without attaching, optionally adds the root to the
 * parent, and calls bind. bind exposes the root both through getRoot and as appBar, and requires
 * exactly one child lookup, for the toolbar.
 */
package com.syneto.diagnosticsservice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.diagnosticsservice.R;
import com.syneto.pbkuikit.components.PBKAppBarLayout;
import com.syneto.pbkuikit.components.PBKDiagnosticsToolbar;

/**
 * Binding classes for the diagnostic app bar layout. A useful way to collect and access views
 * that you'll need later.
 */
public final class DiagnosticsAppBarLayoutBinding implements ViewBinding {
    @NonNull private final PBKAppBarLayout rootView;

    /**
     * The same instance as the private root, obtained in bind by a cast rather than a lookup.
     */
    @NonNull public final PBKAppBarLayout appBar;

    @NonNull public final PBKDiagnosticsToolbar toolbar;

    private DiagnosticsAppBarLayoutBinding(
        @NonNull PBKAppBarLayout rootView,
        @NonNull PBKAppBarLayout appBar,
        @NonNull PBKDiagnosticsToolbar toolbar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public PBKAppBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DiagnosticsAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, or addView throws a
     * NullPointerException.
     */
    @NonNull
    public static DiagnosticsAppBarLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.diagnostics_app_bar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DiagnosticsAppBarLayoutBinding bind(@NonNull View rootView) {
        // The root is the app bar itself, so a root of any other type throws ClassCastException
        // here, before the toolbar lookup runs.
        PBKAppBarLayout appBar = (PBKAppBarLayout) rootView;

        int id = R.id.toolbar;
        // With a single required child, a plain null check replaces the labeled-block jump the
        // larger bindings use.
        PBKDiagnosticsToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
        if (toolbar == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        return new DiagnosticsAppBarLayoutBinding((PBKAppBarLayout) rootView, appBar, toolbar);
    }
}
