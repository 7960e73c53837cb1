/*
 * Binds the device model dialog layout: a message text, a title text and a list view under a
 * LinearLayout root. Inflate creates the tree from the layout resource and passes it to bind. Bind
 * looks up the three children in a fixed order and builds the instance only when none is missing.
 * If one is missing, it throws and the message names that child's id.
 */
package com.syneto.piceaconnector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.syneto.piceaconnector.R;

/**
 * This class implements the {@link ViewBinding} interface to bind the
 * device model dialog view.
 */
public final class DeviceModelDialogBinding implements ViewBinding {
    /**
     * The root that getRoot returns. Bind casts the given view to LinearLayout, so the layout's
     * top element must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * the message of the dialog view.
     */
    @NonNull
    public final TextView dialogMessage;

    /**
     * the title of the dialog view.
     */
    @NonNull
    public final TextView dialogTitle;

    /**
     * the list view of the dialog view.
     */
    @NonNull
    public final ListView listView;

    /**
     * Reachable only through bind, once the message, the title and the list view have each been
     * found.
     */
    private DeviceModelDialogBinding(@NonNull LinearLayout rootView,
            @NonNull TextView dialogMessage, @NonNull TextView dialogTitle,
            @NonNull ListView listView) {
        this.rootView = rootView;
        this.dialogMessage = dialogMessage;
        this.dialogTitle = dialogTitle;
        this.listView = listView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeviceModelDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DeviceModelDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used only to create fitting layout params for the root. Attaching happens
        // separately below, and needs a non-null parent when the flag is true.
        View root = inflater.inflate(R.layout.device_model_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeviceModelDialogBinding bind(@NonNull View rootView) {
        // Each required child view is looked up in turn; the first missing one is reported.
        int id;
        // Each break leaves this block with id set to the failed lookup, so the code after the
        // block can report it. A successful run returns from inside the block and never reaches
        // that code.
        missingId:
        {
            id = R.id.dialog_message;
            TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
            if (dialogMessage == null) {
                break missingId;
            }

            id = R.id.dialog_title;
            TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
            if (dialogTitle == null) {
                break missingId;
            }

            id = R.id.list_view;
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // Runs only after all three lookups have succeeded. A root that is not a LinearLayout
            // fails here with a ClassCastException.
            return new DeviceModelDialogBinding((LinearLayout) rootView, dialogMessage, dialogTitle,
                    listView);
        }
        // The resource name gives the package, type and entry of the missing id, for example
        // ending in id/list_view if only the list view were absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
