/*
 * Binds one row of the dgs test set list. Under a PBKRelativeLayout root, the row holds an expand
 * icon, a set icon, a name, a progress bar, a result text and a result icon. Both inflate
 * overloads build the row from its layout resource and end in bind. Bind resolves each child by id
 * and constructs the instance only when all six are present. If one is absent, bind throws and
 * names the first id that was not found.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKRelativeLayout;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

/**
 * This class implements the {@link ViewBinding} interface to bind the
 * dgs test set row view.
 */
public final class DgsTestSetRowBinding implements ViewBinding {
    /**
     * The row's root view, handed back by getRoot. It comes from casting the view passed to bind,
     * so the layout's top element must be a PBKRelativeLayout.
     */
    @NonNull
    private final PBKRelativeLayout rootView;

    /**
     * The test set expand icon.
     */
    @NonNull
    public final PBKImageView expandIcon;

    /**
     * The test set icon.
     */
    @NonNull
    public final PBKImageView testSetIcon;

    /**
     * The test set name.
     */
    @NonNull
    public final PBKTextView testSetName;

    /**
     * The test set progress bar.
     */
    @NonNull
    public final PBKProgressbar testSetProgress;

    /**
     * The textual test set result indicator.
     */
    @NonNull
    public final PBKTextView testSetResult;

    /**
     * The test set result icon.
     */
    @NonNull
    public final PBKImageView testSetResultIcon;

    /**
     * Private, so the only way to obtain a binding is through bind, after its null checks. It just
     * assigns the six children and the root.
     */
    private DgsTestSetRowBinding(@NonNull PBKRelativeLayout rootView,
            @NonNull PBKImageView expandIcon, @NonNull PBKImageView testSetIcon,
            @NonNull PBKTextView testSetName, @NonNull PBKProgressbar testSetProgress,
            @NonNull PBKTextView testSetResult, @NonNull PBKImageView testSetResultIcon) {
        this.rootView = rootView;
        this.expandIcon = expandIcon;
        this.testSetIcon = testSetIcon;
        this.testSetName = testSetName;
        this.testSetProgress = testSetProgress;
        this.testSetResult = testSetResult;
        this.testSetResultIcon = testSetResultIcon;
    }

    @Override
    @NonNull
    public PBKRelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and leaves the row detached. The caller must add it to a container
     * itself.
     */
    @NonNull
    public static DgsTestSetRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DgsTestSetRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent argument affects only how layout params are created for the row. Attaching is
        // left to the flag check that follows.
        View root = inflater.inflate(R.layout.dgs_test_set_row, parent, false);
        // With attachToParent true the row is added as the parent's last child. That path requires
        // a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Re-finds every child by id beneath rootView, so it can bind a row view created earlier as
     * well as a fresh one.
     */
    @NonNull
    public static DgsTestSetRowBinding bind(@NonNull View rootView) {
        // Each required child view is looked up in turn; the first missing one is reported.
        int id;
        // A break exits this labeled block past the return and into the throw below. id keeps the
        // value of the lookup that failed.
        missingId:
        {
            // The expand icon is resolved through the same R.id.expand_icon constant used by the
            // test case row binding, since resource ids are shared across layouts by name. Because
            // it comes first, its id is reported when several children are missing.
            id = R.id.expand_icon;
            PBKImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
            if (expandIcon == null) {
                break missingId;
            }

            id = R.id.test_set_icon;
            PBKImageView testSetIcon = ViewBindings.findChildViewById(rootView, id);
            if (testSetIcon == null) {
                break missingId;
            }

            id = R.id.test_set_name;
            PBKTextView testSetName = ViewBindings.findChildViewById(rootView, id);
            if (testSetName == null) {
                break missingId;
            }

            // The progress view is typed as PBKProgressbar, so the view found under this id is
            // expected to be that class.
            id = R.id.test_set_progress;
            PBKProgressbar testSetProgress = ViewBindings.findChildViewById(rootView, id);
            if (testSetProgress == null) {
                break missingId;
            }

            id = R.id.test_set_result;
            PBKTextView testSetResult = ViewBindings.findChildViewById(rootView, id);
            if (testSetResult == null) {
                break missingId;
            }

            id = R.id.test_set_result_icon;
            PBKImageView testSetResultIcon = ViewBindings.findChildViewById(rootView, id);
            if (testSetResultIcon == null) {
                break missingId;
            }

            // Runs only after all six lookups have succeeded. A root of another type would fail
            // here with a ClassCastException.
            return new DgsTestSetRowBinding((PBKRelativeLayout) rootView, expandIcon, testSetIcon,
                    testSetName, testSetProgress, testSetResult, testSetResultIcon);
        }
        // Turns the numeric id into its resource name, so the exception names an entry such as
        // id/test_set_result_icon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
