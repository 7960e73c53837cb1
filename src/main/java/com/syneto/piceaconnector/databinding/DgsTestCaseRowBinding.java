/*
 * Binds one row layout of the dgs test case list. Under a PBKRelativeLayout root, the row holds an
 * expand icon, a type icon, a name, a progress bar, a result text and a result icon. Inflate
 * creates the row from its layout resource and passes it to bind. Bind resolves all six children
 * by id before building the instance. A row with any of them missing causes an exception naming
 * the first absent id, so every public field of a returned instance holds a view.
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
 * dgs test case row view.
 */
public final class DgsTestCaseRowBinding implements ViewBinding {
    /**
     * The row's top view, returned by getRoot. Bind casts the given view to PBKRelativeLayout, so
     * the row layout's root must have that type.
     */
    @NonNull
    private final PBKRelativeLayout rootView;

    /**
     * The test case expand icon.
     */
    @NonNull
    public final PBKImageView expandIcon;

    /**
     * The test case icon.
     */
    @NonNull
    public final PBKImageView testCaseIcon;

    /**
     * The test case name.
     */
    @NonNull
    public final PBKTextView testCaseName;

    /**
     * The test case progress bar.
     */
    @NonNull
    public final PBKProgressbar testCaseProgress;

    /**
     * The textual test case result indicator.
     */
    @NonNull
    public final PBKTextView testCaseResult;

    /**
     * The test case result icon.
     */
    @NonNull
    public final PBKImageView testCaseResultIcon;

    /**
     * Only bind calls this, with six children it has already checked for null. The fields are
     * final, so a binding stays tied to the same views for its whole life.
     */
    private DgsTestCaseRowBinding(@NonNull PBKRelativeLayout rootView,
            @NonNull PBKImageView expandIcon, @NonNull PBKImageView testCaseIcon,
            @NonNull PBKTextView testCaseName, @NonNull PBKProgressbar testCaseProgress,
            @NonNull PBKTextView testCaseResult, @NonNull PBKImageView testCaseResultIcon) {
        this.rootView = rootView;
        this.expandIcon = expandIcon;
        this.testCaseIcon = testCaseIcon;
        this.testCaseName = testCaseName;
        this.testCaseProgress = testCaseProgress;
        this.testCaseResult = testCaseResult;
        this.testCaseResultIcon = testCaseResultIcon;
    }

    @Override
    @NonNull
    public PBKRelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form with a null parent and attachToParent false. The row is returned detached
     * and without parent-derived layout params.
     */
    @NonNull
    public static DgsTestCaseRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DgsTestCaseRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Supplying the parent lets the inflater size the row's layout params for that container,
        // while attachToRoot false keeps it from being added during inflation.
        View root = inflater.inflate(R.layout.dgs_test_case_row, parent, false);
        // Only when the caller asks is the row appended to the parent. A true flag needs a
        // non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also works on a row view that was inflated earlier, because it re-finds the children by id
     * on each call. It looks below rootView, not at rootView itself.
     */
    @NonNull
    public static DgsTestCaseRowBinding bind(@NonNull View rootView) {
        // Each required child view is looked up in turn; the first missing one is reported.
        int id;
        // Leaving this block by break skips the return and reaches the exception code. id still
        // holds the id of the lookup that broke out.
        missingId:
        {
            // The expand icon is checked first, so if several children are absent its id is the
            // one reported. For example, if both the expand icon and the progress bar were
            // missing, the message would name only expand_icon.
            id = R.id.expand_icon;
            PBKImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
            if (expandIcon == null) {
                break missingId;
            }

            id = R.id.test_case_icon;
            PBKImageView testCaseIcon = ViewBindings.findChildViewById(rootView, id);
            if (testCaseIcon == null) {
                break missingId;
            }

            id = R.id.test_case_name;
            PBKTextView testCaseName = ViewBindings.findChildViewById(rootView, id);
            if (testCaseName == null) {
                break missingId;
            }

            // The progress child must resolve to a PBKProgressbar. The lookup result is assigned
            // straight to that type.
            id = R.id.test_case_progress;
            PBKProgressbar testCaseProgress = ViewBindings.findChildViewById(rootView, id);
            if (testCaseProgress == null) {
                break missingId;
            }

            id = R.id.test_case_result;
            PBKTextView testCaseResult = ViewBindings.findChildViewById(rootView, id);
            if (testCaseResult == null) {
                break missingId;
            }

            id = R.id.test_case_result_icon;
            PBKImageView testCaseResultIcon = ViewBindings.findChildViewById(rootView, id);
            if (testCaseResultIcon == null) {
                break missingId;
            }

            // Reached only when all six lookups returned views. The cast of rootView happens here,
            // after the child checks.
            return new DgsTestCaseRowBinding((PBKRelativeLayout) rootView, expandIcon, testCaseIcon,
                    testCaseName, testCaseProgress, testCaseResult, testCaseResultIcon);
        }
        // Converts the stored id into its resource name, so the message reads like an
        // id/test_case_name entry instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown rather than returning null, so callers of bind never receive a partly filled
        // binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
