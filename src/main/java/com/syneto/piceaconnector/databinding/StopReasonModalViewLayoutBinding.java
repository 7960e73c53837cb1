/*
 * Wraps the stop-reason modal layout. The inflate overloads create the view tree from the layout
 * resource and hand its root to bind. bind looks up six required children (an image, two text
 * views, two buttons and a plain view) and stores them in final fields. The private constructor is
 * reached only from bind, after every lookup has succeeded, so a returned binding never holds a
 * null view. A missing child ends with a NullPointerException naming the first absent ID, and a
 * root that is not a PBKConstraintLayout fails with ClassCastException.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.pbkuikit.components.PBKButton;
import com.syneto.pbkuikit.components.PBKConstraintLayout;
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.pbkuikit.components.PBKView;
import com.syneto.piceaconnector.R;

/**
 * A view binding class for the {@code stop_reason_modal_view_layout.xml} file.
 * <p>
 * This class contains references to the views defined in the corresponding XML layout file.
 */
public final class StopReasonModalViewLayoutBinding implements ViewBinding {
    
    @NonNull
    private final PBKConstraintLayout rootView;
    
    /**
     * The view representing the icon.
     */
    @NonNull
    public final PBKImageView icon;
    
    /**
     * The TextView for the stop reason description.
     */
    @NonNull
    public final PBKTextView stopReasonDescriptionTextView;
    
    /**
     * The button to quit the stop reason screen.
     */
    @NonNull
    public final PBKButton stopReasonQuitButton;
    
    /**
     * The button to retry the stop reason action.
     */
    @NonNull
    public final PBKButton stopReasonRetryButton;
    
    /**
     * The TextView for the stop reason title.
     */
    @NonNull
    public final PBKTextView stopReasonTitleTextView;
    
    /**
     * The plain view with the {@code view} ID.
     */
    @NonNull
    public final PBKView view;

    /**
     * Arguments are stored as given with no checks, because bind has already rejected any null
     * lookup before calling this.
     */
    private StopReasonModalViewLayoutBinding(@NonNull PBKConstraintLayout rootView,
                                             @NonNull PBKImageView icon,
                                             @NonNull PBKTextView stopReasonDescriptionTextView,
                                             @NonNull PBKButton stopReasonQuitButton,
                                             @NonNull PBKButton stopReasonRetryButton,
                                             @NonNull PBKTextView stopReasonTitleTextView,
                                             @NonNull PBKView view) {
        this.rootView = rootView;
        this.icon = icon;
        this.stopReasonDescriptionTextView = stopReasonDescriptionTextView;
        this.stopReasonQuitButton = stopReasonQuitButton;
        this.stopReasonRetryButton = stopReasonRetryButton;
        this.stopReasonTitleTextView = stopReasonTitleTextView;
        this.view = view;
    }
    
    @NonNull
    @Override
    public PBKConstraintLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static StopReasonModalViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience form for content that is not yet placed in a container: it inflates with no
        // parent and attaches nothing, so the root carries no container layout parameters until
        // the caller adds it somewhere.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static StopReasonModalViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                           @Nullable ViewGroup parent,
                                                           boolean attachToParent) {
        // attachToRoot stays false even when attachToParent is true; parent only supplies fitting
        // layout parameters, and the explicit addView does the attaching before bind runs on the
        // same root. parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.stop_reason_modal_view_layout, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static StopReasonModalViewLayoutBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that it still holds the last ID tried once a
        // break leaves the block.
        int id;
        missingId:
        {
            // Lookups run in a fixed order: icon, description, quit button, retry button, title,
            // view. If both the icon and the title are missing, only the icon's ID is reported,
            // because the first failure breaks out.
            id = R.id.icon;
            PBKImageView icon = ViewBindings.findChildViewById(rootView, id);
            if(icon == null) {
                break missingId;
            }
            
            id = R.id.stop_reason_description_text_view;
            PBKTextView stopReasonDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
            if(stopReasonDescriptionTextView == null) {
                break missingId;
            }
            
            id = R.id.stop_reason_quit_button;
            PBKButton stopReasonQuitButton = ViewBindings.findChildViewById(rootView, id);
            if(stopReasonQuitButton == null) {
                break missingId;
            }
            
            id = R.id.stop_reason_retry_button;
            PBKButton stopReasonRetryButton = ViewBindings.findChildViewById(rootView, id);
            if(stopReasonRetryButton == null) {
                break missingId;
            }
            
            id = R.id.stop_reason_title_text_view;
            PBKTextView stopReasonTitleTextView = ViewBindings.findChildViewById(rootView, id);
            if(stopReasonTitleTextView == null) {
                break missingId;
            }
            
            id = R.id.view;
            PBKView view = ViewBindings.findChildViewById(rootView, id);
            if(view == null) {
                break missingId;
            }
            
            return new StopReasonModalViewLayoutBinding((PBKConstraintLayout) rootView, icon,
                    stopReasonDescriptionTextView, stopReasonQuitButton, stopReasonRetryButton,
                    stopReasonTitleTextView, view);
        }
        // getResourceName turns the numeric ID into its full name, for example
        // "<package>:id/stop_reason_quit_button", so the message says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
