/*
 * Binds the USB connection layout, a frame-layout root with two image views, a progress bar and a
 * text view, to final typed fields. inflate builds the tree from the layout resource and passes
 * the root to bind, the only path to the private constructor. bind returns a binding only if all
 * four children are found; otherwise it throws a NullPointerException with the missing ID's
 * resource name.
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
import com.syneto.pbkuikit.components.PBKImageView;
import com.syneto.pbkuikit.components.PBKProgressbar;
import com.syneto.pbkuikit.components.PBKTextView;
import com.syneto.piceaconnector.R;

/**
 * A view binding class for the {@code usb_connection_layout.xml} file.
 * <p>
 * This class contains references to the views defined in the corresponding XML layout file.
 */
public final class UsbConnectionLayoutBinding implements ViewBinding {
    
    /**
     * getRoot returns this with its concrete PBKFrameLayout type.
     */
    @NonNull
    private final PBKFrameLayout rootView;
    
    /**
     * ImageView for displaying the socket connection icon.
     */
    @NonNull
    public final PBKImageView socketConnectionImageView;
    
    /**
     * ProgressBar for indicating USB connection progress.
     */
    @NonNull
    public final PBKProgressbar usbConnectionProgressBar;
    
    /**
     * ImageView for displaying the USB connection status icon.
     */
    @NonNull
    public final PBKImageView usbConnectionStatusImageView;
    
    /**
     * TextView for displaying USB connection-related information.
     */
    @NonNull
    public final PBKTextView usbConnectionTextView;

    /**
     * Stores the views as given; bind has already made sure none of them is null.
     */
    private UsbConnectionLayoutBinding(@NonNull PBKFrameLayout rootView,
                                       @NonNull PBKImageView socketConnectionImageView,
                                       @NonNull PBKProgressbar usbConnectionProgressBar,
                                       @NonNull PBKImageView usbConnectionStatusImageView,
                                       @NonNull PBKTextView usbConnectionTextView) {
        this.rootView = rootView;
        this.socketConnectionImageView = socketConnectionImageView;
        this.usbConnectionProgressBar = usbConnectionProgressBar;
        this.usbConnectionStatusImageView = usbConnectionStatusImageView;
        this.usbConnectionTextView = usbConnectionTextView;
    }
    
    @NonNull
    @Override
    public PBKFrameLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static UsbConnectionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attachment, so the caller must add getRoot() to a container itself.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static UsbConnectionLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                                     @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // Inflates against parent only to get compatible layout parameters. The addView below
        // attaches on request and needs a non-null parent.
        View root = inflater.inflate(R.layout.usb_connection_layout, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static UsbConnectionLayoutBinding bind(@NonNull View rootView) {
        int id;
        // id is kept outside the labelled block so that, after a break, it still holds the ID
        // whose lookup returned null.
        missingId:
        {
            // Order matters for reporting: socket image, progress bar, status image, text. If both
            // the progress bar and the text view are absent, only usb_connection_progress_bar
            // appears in the message.
            id = R.id.socket_connection_image_view;
            PBKImageView socketConnectionImageView = ViewBindings.findChildViewById(rootView, id);
            if(socketConnectionImageView == null) {
                break missingId;
            }
            
            id = R.id.usb_connection_progress_bar;
            PBKProgressbar usbConnectionProgressBar = ViewBindings.findChildViewById(rootView, id);
            if(usbConnectionProgressBar == null) {
                break missingId;
            }
            
            id = R.id.usb_connection_status_image_view;
            PBKImageView usbConnectionStatusImageView = ViewBindings.findChildViewById(rootView, id);
            if(usbConnectionStatusImageView == null) {
                break missingId;
            }
            
            id = R.id.usb_connection_text_view;
            PBKTextView usbConnectionTextView = ViewBindings.findChildViewById(rootView, id);
            if(usbConnectionTextView == null) {
                break missingId;
            }
            
            // The cast requires the layout's root element to be a PBKFrameLayout; bind on any
            // other view type throws ClassCastException here, after all four lookups have passed.
            return new UsbConnectionLayoutBinding((PBKFrameLayout) rootView,
                    socketConnectionImageView, usbConnectionProgressBar, usbConnectionStatusImageView,
                    usbConnectionTextView);
        }
        // getResourceName gives the full name, for example
        // "<package>:id/usb_connection_text_view", which is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
