/*
 * Binds the update dialog layout, exposing its constraint-layout root and six required children as
 * final typed fields: a divider, an image, two text views and two buttons. inflate creates the
 * tree and delegates to bind. bind finds each child by ID in a fixed order and constructs the
 * binding only when none is missing; otherwise it throws a NullPointerException naming the first
 * missing ID.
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
 * A view binding class for the {@code update_dialog_layout.xml} file.
 * <p>
 * This class contains references to the views defined in the corresponding XML layout file.
 */
public final class UpdateDialogLayoutBinding implements ViewBinding {
    
    /**
     * Private, and exposed through getRoot, which returns the concrete PBKConstraintLayout rather
     * than a plain View.
     */
    @NonNull
    private final PBKConstraintLayout rootView;
    
    /**
     * The divider.
     */
    @NonNull
    public final PBKView divider;
    
    /**
     * The ImageView for displaying the update dialog image.
     */
    @NonNull
    public final PBKImageView imageView;
    
    /**
     * The TextView for displaying the update dialog message.
     */
    @NonNull
    public final PBKTextView messageTextView;
    
    /**
     * The button to skip the update.
     */
    @NonNull
    public final PBKButton skipButton;
    
    /**
     * The TextView for the update dialog title.
     */
    @NonNull
    public final PBKTextView titleTextView;
    
    /**
     * The button to update the application.
     */
    @NonNull
    public final PBKButton updateButton;

    /**
     * Private so that instances only come from bind, where every argument has already been checked
     * for null.
     */
    private UpdateDialogLayoutBinding(@NonNull PBKConstraintLayout rootView,
                                      @NonNull PBKView divider, @NonNull PBKImageView imageView,
                                      @NonNull PBKTextView messageTextView,
                                      @NonNull PBKButton skipButton,
                                      @NonNull PBKTextView titleTextView,
                                      @NonNull PBKButton updateButton) {
        this.rootView = rootView;
        this.divider = divider;
        this.imageView = imageView;
        this.messageTextView = messageTextView;
        this.skipButton = skipButton;
        this.titleTextView = titleTextView;
        this.updateButton = updateButton;
    }
    
    @NonNull
    @Override
    public PBKConstraintLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static UpdateDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): no container, no attachment and no
        // container layout parameters.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static UpdateDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        // parent is used only for layout parameters, and addView attaches on request, so parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.update_dialog_layout, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static UpdateDialogLayoutBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks to the throw with id still set to the failing ID. Lookups run
        // divider, image, message, skip, title, update, so a layout missing both buttons reports
        // skip_button.
        missingId:
        {
            id = R.id.divider;
            PBKView divider = ViewBindings.findChildViewById(rootView, id);
            if(divider == null) {
                break missingId;
            }
            
            id = R.id.image_view;
            // The generic lookup is cast to the declared type on assignment; a view with this ID
            // but of another type fails with ClassCastException before the null check.
            PBKImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if(imageView == null) {
                break missingId;
            }
            
            id = R.id.message_text_view;
            PBKTextView messageTextView = ViewBindings.findChildViewById(rootView, id);
            if(messageTextView == null) {
                break missingId;
            }
            
            id = R.id.skip_button;
            PBKButton skipButton = ViewBindings.findChildViewById(rootView, id);
            if(skipButton == null) {
                break missingId;
            }
            
            id = R.id.title_text_view;
            PBKTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
            if(titleTextView == null) {
                break missingId;
            }
            
            id = R.id.update_button;
            PBKButton updateButton = ViewBindings.findChildViewById(rootView, id);
            if(updateButton == null) {
                break missingId;
            }
            
            return new UpdateDialogLayoutBinding((PBKConstraintLayout) rootView, divider, imageView,
                    messageTextView, skipButton, titleTextView, updateButton);
        }
        // getResourceName maps the number back to a name such as "<package>:id/skip_button" for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
