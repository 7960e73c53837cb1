/*
 * Binds one trade-in test case row, a relative-layout root with an icon, a name, a progress bar, a
 * result text and a result icon, to final typed fields. Each inflate overload creates the row from
 * its layout resource and passes the root to bind, the sole caller of the private constructor.
 * bind checks the five children in a fixed order and throws a NullPointerException naming the
 * first missing ID, so a returned binding has every field non-null.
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
 * A view binding class for the {@code tradein_test_case_row.xml} file.
 * <p>
 * This class contains references to the views defined in the corresponding XML layout file.
 */
public final class TradeinTestCaseRowBinding implements ViewBinding {
    
    @NonNull
    private final PBKRelativeLayout rootView;
    
    /**
     * The ImageView for the test case icon.
     */
    @NonNull
    public final PBKImageView testCaseIcon;
    
    /**
     * The TextView for the test case name.
     */
    @NonNull
    public final PBKTextView testCaseName;
    
    /**
     * The ProgressBar for indicating the progress of the test case.
     */
    @NonNull
    public final PBKProgressbar testCaseProgress;
    
    /**
     * The TextView for displaying the result of the test case.
     */
    @NonNull
    public final PBKTextView testCaseResult;
    
    /**
     * The ImageView for displaying the result icon of the test case.
     */
    @NonNull
    public final PBKImageView testCaseResultIcon;

    private TradeinTestCaseRowBinding(@NonNull PBKRelativeLayout rootView,
                                      @NonNull PBKImageView testCaseIcon,
                                      @NonNull PBKTextView testCaseName,
                                      @NonNull PBKProgressbar testCaseProgress,
                                      @NonNull PBKTextView testCaseResult,
                                      @NonNull PBKImageView testCaseResultIcon) {
        this.rootView = rootView;
        this.testCaseIcon = testCaseIcon;
        this.testCaseName = testCaseName;
        this.testCaseProgress = testCaseProgress;
        this.testCaseResult = testCaseResult;
        this.testCaseResultIcon = testCaseResultIcon;
    }
    
    @NonNull
    @Override
    public PBKRelativeLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static TradeinTestCaseRowBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the row is neither attached nor given container layout parameters; the
        // caller is responsible for adding getRoot() to a parent.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static TradeinTestCaseRowBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // Inflating against parent with attachToRoot false keeps the root's layout parameters
        // compatible with parent without adding it. When attachToParent is true, addView does the
        // adding, and parent must be non-null.
        View root = inflater.inflate(R.layout.tradein_test_case_row, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static TradeinTestCaseRowBinding bind(@NonNull View rootView) {
        int id;
        // If a lookup returns null, break skips the remaining lookups and the return, leaving id
        // at that lookup's value. For example, a row lacking both test_case_progress and
        // test_case_result reports only test_case_progress, which is checked third.
        missingId:
        {
            id = R.id.test_case_icon;
            // findChildViewById is generic, so its result is cast to the declared type on
            // assignment; a view with this ID but of another type throws ClassCastException
            // instead of reaching the null check.
            PBKImageView testCaseIcon = ViewBindings.findChildViewById(rootView, id);
            if(testCaseIcon == null) {
                break missingId;
            }
            
            id = R.id.test_case_name;
            PBKTextView testCaseName = ViewBindings.findChildViewById(rootView, id);
            if(testCaseName == null) {
                break missingId;
            }
            
            id = R.id.test_case_progress;
            PBKProgressbar testCaseProgress = ViewBindings.findChildViewById(rootView, id);
            if(testCaseProgress == null) {
                break missingId;
            }
            
            id = R.id.test_case_result;
            PBKTextView testCaseResult = ViewBindings.findChildViewById(rootView, id);
            if(testCaseResult == null) {
                break missingId;
            }
            
            id = R.id.test_case_result_icon;
            PBKImageView testCaseResultIcon = ViewBindings.findChildViewById(rootView, id);
            if(testCaseResultIcon == null) {
                break missingId;
            }
            
            return new TradeinTestCaseRowBinding((PBKRelativeLayout) rootView, testCaseIcon,
                    testCaseName, testCaseProgress, testCaseResult, testCaseResultIcon);
        }
        // The numeric ID is turned into its resource name, so the message reads like "Missing
        // required view with ID: <package>:id/test_case_progress".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
