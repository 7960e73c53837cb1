/*
 * Binds the dgs fragment layout, whose PBKFrameLayout root holds a list view, its title text and a
 * linear layout of test instructions. Callers get an instance either by inflating the layout
 * resource or by passing an existing root to bind. Both paths end in bind, which resolves the
 * three children by id and creates the instance only if all are present. Otherwise it throws with
 * the resource name of the first id it could not resolve.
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
import com.syneto.pbkuikit.components.PBKListView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

/**
 * This class implements the {@link ViewBinding} interface to bind the
 * dgs fragment view.
 */
public final class DgsFragmentBinding implements ViewBinding {
    /**
     * Returned by getRoot and cast from the view given to bind. The layout's root element must
     * therefore be a PBKFrameLayout.
     */
    @NonNull
    private final PBKFrameLayout rootView;

    /**
     * The dgs list view.
     */
    @NonNull
    public final PBKListView dgsListView;

    /**
     * The title of the dgs list view.
     */
    @NonNull
    public final PBKTextView dgsListViewTitle;

    /**
     * The linear layout holding the test instructions.
     */
    @NonNull
    public final PBKLinearLayout dgsTestInstructions;

    /**
     * Private so that every instance has passed the checks in bind. It only copies the four
     * references into final fields.
     */
    private DgsFragmentBinding(@NonNull PBKFrameLayout rootView, @NonNull PBKListView dgsListView,
            @NonNull PBKTextView dgsListViewTitle,
            @NonNull PBKLinearLayout dgsTestInstructions) {
        this.rootView = rootView;
        this.dgsListView = dgsListView;
        this.dgsListViewTitle = dgsListViewTitle;
        this.dgsTestInstructions = dgsTestInstructions;
    }

    @Override
    @NonNull
    public PBKFrameLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attaching, so the returned root has no parent-derived layout
     * params.
     */
    @NonNull
    public static DgsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DgsFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent here only lets LayoutInflater pick layout params for the root. The
        // attach flag is handled on the next lines, and a true flag with a null parent fails when
        // addView is called on it.
        View root = inflater.inflate(R.layout.dgs_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches only the descendants of rootView. A view from some other layout fails at the first
     * id it does not contain.
     */
    @NonNull
    public static DgsFragmentBinding bind(@NonNull View rootView) {
        // Each required child view is looked up in turn; the first missing one is reported.
        int id;
        // Breaking out of this labeled block jumps to the error reporting, carrying the failed id
        // in id. Falling through to its end is not possible, because the block ends in a return.
        missingId:
        {
            // Lookups run in order: list view, then title, then instructions. If both the list
            // view and the instructions were absent, only the list view's id would be reported.
            id = R.id.dgs_list_view;
            PBKListView dgsListView = ViewBindings.findChildViewById(rootView, id);
            if (dgsListView == null) {
                break missingId;
            }

            id = R.id.dgs_list_view_title;
            PBKTextView dgsListViewTitle = ViewBindings.findChildViewById(rootView, id);
            if (dgsListViewTitle == null) {
                break missingId;
            }

            id = R.id.dgs_test_instructions;
            PBKLinearLayout dgsTestInstructions = ViewBindings.findChildViewById(rootView, id);
            if (dgsTestInstructions == null) {
                break missingId;
            }

            return new DgsFragmentBinding((PBKFrameLayout) rootView, dgsListView, dgsListViewTitle,
                    dgsTestInstructions);
        }
        // The numeric id is converted to its resource name so the exception text is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
