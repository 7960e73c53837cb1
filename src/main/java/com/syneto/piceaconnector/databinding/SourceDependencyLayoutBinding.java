/*
 * Inflates or wraps the source dependency layout and exposes its scroll-view root and one required
 * child, the linear layout with ID dependency_list, as final typed fields. Both inflate overloads
 * end in bind. bind is the only caller of the private constructor, so a binding exists only once
 * that child has been found. Callers may also call bind directly on a view they inflated
 * themselves, as long as its root is a PBKScrollView.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKLinearLayout;
import com.syneto.pbkuikit.components.PBKScrollView;
import com.syneto.piceaconnector.R;

/**
 * A view binding class for the {@code source_dependency_layout.xml} file.
 * <p>
 * This class contains references to the views defined in the corresponding XML layout file.
 */
public final class SourceDependencyLayoutBinding implements ViewBinding {
    
    /**
     * Kept private and handed out through getRoot, which returns the concrete scroll-view type
     * rather than a plain View.
     */
    @NonNull
    private final PBKScrollView rootView;
    
    /**
     * The view representing the dependency list layout.
     */
    @NonNull
    public final PBKLinearLayout dependencyList;

    private SourceDependencyLayoutBinding(@NonNull PBKScrollView rootView,
                                          @NonNull PBKLinearLayout dependencyList) {
        this.rootView = rootView;
        this.dependencyList = dependencyList;
    }
    
    @NonNull
    @Override
    public PBKScrollView getRoot() {
        return rootView;
    }
    
    @NonNull
    public static SourceDependencyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, nothing is attached and the root gets no layout parameters from a
        // container; the caller adds getRoot() itself.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static SourceDependencyLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout parameters that
        // fit parent without adding the root, and the addView below does the attaching; parent
        // must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.source_dependency_layout, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static SourceDependencyLayoutBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out of this labelled block and skips the return, while id still
        // holds the failing ID, so the message names it, for example "Missing required view with
        // ID: <package>:id/dependency_list".
        missingId:
        {
            id = R.id.dependency_list;
            PBKLinearLayout dependencyList = ViewBindings.findChildViewById(rootView, id);
            if(dependencyList == null) {
                break missingId;
            }
            
            // The cast requires the layout's root element to be a PBKScrollView; any other root
            // type throws ClassCastException here.
            return new SourceDependencyLayoutBinding((PBKScrollView) rootView, dependencyList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
