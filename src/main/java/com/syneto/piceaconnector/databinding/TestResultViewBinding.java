/*
 * Binds the test result view, a constraint-layout root holding a progress bar and a text view, to
 * final typed fields. inflate builds the view tree and calls bind. bind looks up the two children
 * by ID and either returns a fully populated binding or throws a NullPointerException naming the
 * ID that was not found.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

/**
 * A view binding class for the {@code test_result_view.xml} file.
 * <p>
 * This class contains references to the views defined in the corresponding XML layout file.
 */
public final class TestResultViewBinding implements ViewBinding {
    
    /**
     * Holds the root passed to bind; getRoot returns it with its concrete type.
     */
    @NonNull
    private final PBKConstraintLayout rootView;
    
    /**
     * The ProgressBar for indicating test progress.
     */
    @NonNull
    public final PBKProgressbar testResultProgressBar;
    
    /**
     * The TextView for displaying test results.
     */
    @NonNull
    public final PBKTextView testResultTextView;

    private TestResultViewBinding(@NonNull PBKConstraintLayout rootView,
                                  @NonNull PBKProgressbar testResultProgressBar,
                                  @NonNull PBKTextView testResultTextView) {
        this.rootView = rootView;
        this.testResultProgressBar = testResultProgressBar;
        this.testResultTextView = testResultTextView;
    }
    
    @NonNull
    @Override
    public PBKConstraintLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static TestResultViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static TestResultViewBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // parent only supplies layout parameters here and addView does the attaching, so parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.test_result_view, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static TestResultViewBinding bind(@NonNull View rootView) {
        int id;
        // The progress bar is checked before the text view. When both are missing, the exception
        // names test_result_progress_bar, since the first null breaks out of this block with id
        // still set to that value.
        missingId:
        {
            id = R.id.test_result_progress_bar;
            PBKProgressbar testResultProgressBar = ViewBindings.findChildViewById(rootView, id);
            if(testResultProgressBar == null) {
                break missingId;
            }
            
            id = R.id.test_result_text_view;
            PBKTextView testResultTextView = ViewBindings.findChildViewById(rootView, id);
            if(testResultTextView == null) {
                break missingId;
            }
            
            // Reached only when both lookups returned non-null; the cast requires the root element
            // to be a PBKConstraintLayout.
            return new TestResultViewBinding((PBKConstraintLayout) rootView, testResultProgressBar,
                    testResultTextView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
